/*
 * Runs Avg under Robolectric with native graphics. start writes one script pack and then checks
 * what start-up leaves: a save folder with .nomedia, the script list, no damage Toast, and four
 * buttons flush right. It then renders the window into target/avg.png. globalData checks the
 * global.save layout written on pause, the read-back at the next start, unmasked writing in debug,
 * and the damage Toast after one byte changes.
 */
package jp.garrerix.shogun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvgTest {
    /**
     * The save folder under the external files dir, where global.save and .nomedia are written.
     */
    private final File save = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "save");

    /** Avg starts, and the README's start command: leaves target/avg.png. */
    @Test
    public void start() throws Exception {
        // The pack holds only intro.src; the expected list also has "start", which comes from
        // outside this pack.
        StorageTest.writePack(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "script.0.pack"),
                "intro.src", new byte[] {1});
        Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
        assertTrue(new File(save, ".nomedia").isFile());
        assertEquals(List.of("intro", "start"), avg.tStorageBeta.getScriptList());
        assertNull(ShadowToast.getLatestToast());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < avg.tSaveLoadEx.getChildCount(); i++) {
            TextView button = (TextView) avg.tSaveLoadEx.getChildAt(i);
            titles.add(button.getText().toString());
            // Each button's right edge equals the panel width, so every button sits flush right.
            assertEquals(avg.tSaveLoadEx.getWidth(), button.getRight());
        }
        assertEquals(List.of("SAVE", "LOAD", "Q-SAVE", "Q-LOAD"), titles);

        View window = avg.getWindow().getDecorView();
        // The bitmap matches the decor view's size, and native graphics mode makes draw produce
        // real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/avg.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Copies bytes from..to-1 and XORs each with 0xA7, undoing the mask on that range only.
     */
    private static byte[] unmask(byte[] b, int from, int to) {
        byte[] r = Arrays.copyOfRange(b, from, to);
        for (int i = 0; i < r.length; i++) {
            r[i] ^= 0xA7;
        }
        return r;
    }

    /** Saved masked with its MD5 when Avg pauses, read back at the next start, a changed byte failing. */
    @Test
    public void globalData() throws Exception {
        ActivityController<Avg> controller = Robolectric.buildActivity(Avg.class).setup();
        controller.get().globaldata.flags.global.set(3);
        controller.get().globaldata.flags.kidoku.set(70);
        // Pausing calls saveGlobalData, so the file exists only after this step.
        controller.pause();
        File global = new File(save, "global.save");
        byte[] b = Files.readAllBytes(global.toPath());
        // Byte 0 is 10 masked, byte 1 unmasks to 16, the MD5 length, bytes 2 to 17 hold that
        // digest, and the rest is the payload it covers.
        assertEquals((byte) (10 ^ 0xA7), b[0]);
        assertEquals(16, unmask(b, 1, 2)[0]);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(unmask(b, 18, b.length)), unmask(b, 2, 18));

        // A second Activity reads the file at start, so both the global and the kidoku flag come
        // back.
        Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
        assertTrue(avg.globaldata.flags.global.get(3));
        assertTrue(avg.globaldata.flags.kidoku.get(70));
        assertNull(ShadowToast.getLatestToast());

        // With debugFlag on, byte 0 is written unmasked as 10, and loadGlobalData still accepts
        // the file.
        avg.debugFlag = true;
        avg.tStorageBeta.saveGlobalData();
        assertEquals(10, Files.readAllBytes(global.toPath())[0]);
        assertTrue(avg.tStorageBeta.loadGlobalData());

        // Flips one bit in the last payload byte of the first, masked file, so the digest no
        // longer matches and the next start shows the Toast with flag 3 unset.
        b[b.length - 1] ^= 1;
        Files.write(global.toPath(), b);
        avg = Robolectric.buildActivity(Avg.class).setup().get();
        assertEquals("global data is damaged.", ShadowToast.getTextOfLatestToast());
        assertFalse(avg.globaldata.flags.global.get(3));
    }
}
