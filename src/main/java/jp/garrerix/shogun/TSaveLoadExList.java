/*
 * Shows a fixed list of slots whose rows are built from each slot file's timestamp and stored
 * strings. A tap adds a YES/NO TSaveLoadExDialog over the list in the same parent, with selected
 * remembering the slot. The dialog answers through exButtonResult, which removes it, then saves
 * avg.localdata or loads into avg.tSaveLoad.localdata and reports 0 or 1 through Callback. qsave
 * and qload use one fixed file outside the listed slots.
 */
package jp.garrerix.shogun;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The list of save slots. A tap on a slot asks through a TSaveLoadExDialog, then saves there
 * (mode 0) or loads from it (mode 1) and answers the owner through Callback.
 */
public class TSaveLoadExList extends ListView implements TSaveLoadExButton.Callback {
    /**
     * Twenty rows, backed by the files save01.dat to save20.dat.
     */
    private static final int SlotCount = 20;
    private static final String QuickSaveFilename = "qsave.dat";
    /**
     * Given to the dialog as the YES tag; exButtonResult treats any other tag as no.
     */
    private static final int TagYes = 0;
    private static final int TagNo = 1;
    private static final int TextSize = 16;

    private final Avg avg;
    private final Callback callback;
    private final float magnification;
    private final int mode;
    private final String aid;
    /**
     * Non-null only while a confirmation is on screen.
     */
    private TSaveLoadExDialog dialog = null;
    /**
     * Keeps the tapped row for exButtonResult, which runs later from the dialog.
     */
    private int selected;

    public TSaveLoadExList(Avg _avg, Callback _callback, float _magnification, int _mode, String _aid) {
        super(_avg);
        avg = _avg;
        callback = _callback;
        magnification = _magnification;
        mode = _mode;
        aid = _aid;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SlotCount;
            }

            @Override
            public Object getItem(int position) {
                return getSlotFilename(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row may still show another slot, so every property is set again each
                // time.
                TextView textView = (convertView != null) ? (TextView) convertView : new TextView(avg);
                textView.setTextColor(0xffffffff);
                // Pixel size scaled by magnification: at density 2 the text is 32 px and the
                // padding 16 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize * magnification);
                int padding = (int)(8 * magnification);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(getSlotText(position));
                return textView;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> onSlot(position));
    }

    private static String getSlotFilename(int position) {
        // Position 0 gives save01.dat and position 19 gives save20.dat.
        return String.format(Locale.US, "save%02d.dat", position + 1);
    }

    private String getSlotText(int position) {
        String filename = getSlotFilename(position);
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "No.%02d  ", position + 1));
        // A null timestamp means no file, and the row reads "No.01  NO DATA".
        String time = avg.tStorageBeta.getTimeStampSavePath(filename);
        if (time == null) {
            return sb.append("NO DATA").toString();
        }
        sb.append(time);
        String[] strs = avg.tStorageBeta.loadLocalDataStrings(filename);
        // Starts at 1 because index 0 holds the device id, and null strings add no line.
        for (int i = 1; i < strs.length; i++) {
            if (strs[i] != null) {
                sb.append('\n').append(strs[i]);
            }
        }
        return sb.toString();
    }

    private void onSlot(int position) {
        String filename = getSlotFilename(position);
        // In load mode an empty slot opens no dialog.
        if (mode == 1 && avg.tStorageBeta.getTimeStampSavePath(filename) == null) {
            return;
        }
        selected = position;
        // For position 2 this reads "Save to No.03?" or "Load No.03?".
        String message = String.format(Locale.US, (mode == 0) ? "Save to No.%02d?" : "Load No.%02d?", position + 1);
        // The dialog gets the list's own bounds, so it covers the list.
        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // Dark red for save, dark blue for load.
        dialog = new TSaveLoadExDialog(avg, this, rect, magnification, (mode == 0) ? 0xff3f0000 : 0xff00003f, TagYes, message, "YES", "NO");
        ((FrameLayout) getParent()).addView(dialog);
    }

    @Override
    public void exButtonResult(int tag) {
        ((FrameLayout) getParent()).removeView(dialog);
        dialog = null;
        if (tag != TagYes) {
            return;
        }
        String filename = getSlotFilename(selected);
        if (mode == 0) {
            // A save always reports 0; a load reports 1 only when loadLocalData succeeds, so a
            // failed load sends no callback.
            avg.tStorageBeta.saveLocalData(avg.localdata, filename);
            callback.exListResult(0);
        } else if (avg.tStorageBeta.loadLocalData(avg.tSaveLoad.localdata, filename)) {
            callback.exListResult(1);
        }
    }

    /**
     * Quick save uses qsave.dat, which is not one of the twenty rows.
     */
    static void qsave(Avg avg) {
        avg.tStorageBeta.saveLocalData(avg.localdata, QuickSaveFilename);
    }

    static boolean qload(Avg avg) {
        return avg.tStorageBeta.loadLocalData(avg.tSaveLoad.localdata, QuickSaveFilename);
    }

    interface Callback {
        void exListResult(int result);
    }
}
