/*
 * Drives the save/load panel through Ui helpers that find views by text or type and tap or touch
 * them. Each test starts a fresh Avg with a known title and message, so what a slot stores and
 * what a load restores can be compared. The tests cover saving to a slot, the order of sources for
 * the saved message, loading, closing the list by button or back key, quick save and load, and
 * button highlight colours.
 */
package jp.garrerix.shogun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    private Avg avg;
    private File save;

    @Before
    public void start() {
        // A new Activity per test, so files and state from one test never set up the next.
        avg = Robolectric.buildActivity(Avg.class).setup().get();
        save = new File(avg.getExternalFilesDir(null), "save");
        avg.localdata.script.saveTitle = "Chapter 1";
        avg.localdata.script.message = "Hello";
    }

    private ListView list() {
        // Returns null when no list is showing, which assertButtonsBack relies on.
        return (ListView) Ui.find(avg.tSaveLoadEx, v -> v instanceof ListView);
    }

    private View row(int position) {
        // getChildAt counts only visible rows, so the first visible position is taken off.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private void assertButtonsBack() {
        assertNull(list());
        assertNotNull(Ui.text(avg, "Q-LOAD"));
    }

    /**
     * What every load must leave: no choice and no saved message, the slot's title, localdata a
     * different object from the load buffer, phase 42, no title menu, one "bg" layer of "black",
     * and a "fade" wipe of 300.
     */
    private void assertRestartedFrom(String title) {
        assertFalse(avg.tSelect.visible);
        assertNull(avg.tScript.saveMessage);
        assertEquals(title, avg.localdata.script.saveTitle);
        assertNotSame(avg.tSaveLoad.localdata, avg.localdata);
        assertEquals(42, avg.phase);
        assertFalse(avg.ttitlemenu.visible);
        assertEquals(Map.of("bg", "black"), avg.tCanvasDelta.layers);
        assertEquals("fade", avg.tCanvasDelta.wipe);
        assertEquals(300, avg.tCanvasDelta.wipeTime);
        assertButtonsBack();
    }

    @Test
    public void saveToSlot() {
        // With the message empty and the choice visible, the slot's third string must come from
        // the captions.
        avg.localdata.script.message = "";
        avg.tSelect.visible = true;
        avg.tSelect.captions.addAll(List.of("Go", "Stay"));
        Ui.tap(avg, "SAVE");
        assertNotNull(Ui.text(avg, "Save Menu"));
        assertEquals(20, list().getCount());
        Ui.tap(avg, row(0));
        // NO closes the dialog without writing, so save01.dat must not exist.
        Ui.tap(avg, "NO");
        assertFalse(new File(save, "save01.dat").exists());
        Ui.tap(avg, row(0));
        Ui.tap(avg, "YES");
        // The three strings are the device id, the title and the captions joined with " / ".
        assertArrayEquals(new String[] {avg.settings.imeienc, "Chapter 1", "Go / Stay"},
                avg.tStorageBeta.loadLocalDataStrings("save01.dat"));
        assertButtonsBack();
    }

    /** The saved message: the script's, else the choice's captions, else tScript.saveMessage. */
    @Test
    public void saveMessageFallsBackInOrder() {
        // A non-empty message wins ("Hello"); with it empty and the choice hidden, saveMessage is
        // used ("saved"); once the choice shows, its captions are used ("Go").
        avg.tSelect.captions.add("Go");
        avg.tScript.saveMessage = "saved";
        TSaveLoadExList.qsave(avg);
        assertEquals("Hello", avg.tStorageBeta.loadLocalDataStrings("qsave.dat")[2]);
        avg.localdata.script.message = "";
        TSaveLoadExList.qsave(avg);
        assertEquals("saved", avg.tStorageBeta.loadLocalDataStrings("qsave.dat")[2]);
        avg.tSelect.visible = true;
        TSaveLoadExList.qsave(avg);
        assertEquals("Go", avg.tStorageBeta.loadLocalDataStrings("qsave.dat")[2]);
    }

    @Test
    public void loadSlot() {
        // Slot 2 holds "Chapter 1" and the live title then changes, so a restored "Chapter 1"
        // proves the load ran.
        avg.tStorageBeta.saveLocalData(avg.localdata, "save02.dat");
        avg.localdata.script.saveTitle = "Chapter 2";
        avg.tSelect.visible = true;
        avg.tScript.saveMessage = "running";
        Ui.tap(avg, "LOAD");
        assertNotNull(Ui.text(avg, "Load Menu"));
        assertEquals("No.01  NO DATA", ((TextView) row(0)).getText().toString());
        String row2 = ((TextView) row(1)).getText().toString();
        // A filled row is the number, a yyyy/MM/dd HH:mm timestamp, and then the title and message
        // lines.
        assertTrue(row2, row2.matches("No\\.02  \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\nChapter 1\nHello"));
        // In load mode an empty slot opens no dialog, so no YES button appears.
        Ui.tap(avg, row(0));
        assertNull(Ui.text(avg, "YES"));
        Ui.tap(avg, row(1));
        Ui.tap(avg, "YES");
        assertRestartedFrom("Chapter 1");
    }

    @Test
    public void closeList() {
        Ui.tap(avg, "SAVE");
        // Scrolls to row 5 and lets layout settle before the list is closed.
        list().setSelection(5);
        Ui.idle();
        avg.tKey.down = true;
        // Tapping the close button hides the list and clears tKey.down.
        Ui.tap(avg, "\u2169");
        assertButtonsBack();
        assertFalse(avg.tKey.down);
        Ui.tap(avg, "SAVE");
        // Reopening keeps the earlier scroll position.
        assertEquals(5, list().getFirstVisiblePosition());
        // Back key down is recorded in tKey; on key up the list closes, tKey is cleared and the
        // Activity keeps running.
        avg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_BACK, avg.tKey.keyCode);
        avg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ui.idle();
        assertButtonsBack();
        assertFalse(avg.tKey.down);
        assertEquals(0, avg.tKey.keyCode);
        assertFalse(avg.isFinishing());
    }

    /** Quick save and load, and Q-LOAD with no quick slot. */
    @Test
    public void quickSaveAndLoad() {
        // With no qsave.dat, Q-LOAD does nothing and phase stays 0.
        Ui.tap(avg, "Q-LOAD");
        assertEquals(0, avg.phase);
        Ui.tap(avg, "Q-SAVE");
        assertTrue(new File(save, "qsave.dat").isFile());
        assertEquals("quick save.", ShadowToast.getTextOfLatestToast());
        avg.localdata.script.saveTitle = "Chapter 2";
        Ui.tap(avg, "Q-LOAD");
        assertRestartedFrom("Chapter 1");
    }

    /** A press highlights (clamped), a release off the button sends nothing. */
    @Test
    public void buttons() {
        View button = Ui.text(avg, "Q-SAVE");
        // A press at the corner shows the highlight colour, and a release at the button's height
        // sends no click, so no quick save file is written.
        Ui.touch(avg, button, 0, 0, MotionEvent.ACTION_DOWN);
        assertEquals(0xffbf9f40, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        Ui.touch(avg, button, 0, button.getHeight(), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(0xff7f5f00, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertFalse(new File(save, "qsave.dat").exists());
        Ui.tap(avg, "SAVE");
        View close = Ui.text(avg, "\u2169");
        Ui.touch(avg, close, 0, 0, MotionEvent.ACTION_DOWN);
        // The close button's pressed colour is white.
        assertEquals(0xffffffff, ((GradientDrawable) close.getBackground()).getColor().getDefaultColor());
    }
}
