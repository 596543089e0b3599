package jp.garrerix.shogun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvgTest {
    /** Job 1, and the README's start command: leaves target/avg.png. */
    @Test
    public void start() throws Exception {
        Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
        File save = new File(avg.getExternalFilesDir(null), "save");
        assertTrue(new File(save, ".nomedia").isFile());
        assertNull(ShadowToast.getLatestToast());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < avg.tSaveLoadEx.getChildCount(); i++) {
            TextView button = (TextView) avg.tSaveLoadEx.getChildAt(i);
            titles.add(button.getText().toString());
            assertEquals(avg.tSaveLoadEx.getWidth(), button.getRight());
        }
        assertEquals(List.of("SAVE", "LOAD", "Q-SAVE", "Q-LOAD"), titles);

        View window = avg.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/avg.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
