/*
 * Overlay layer that adds itself to the owner layout when constructed. It can show a column of
 * four save/load buttons, or a full-size save or load list with a header and close button. Button
 * taps arrive in exButtonResult and list events in exListResult, both keyed by integer codes.
 * hideList restores the buttons when tDebugConfig.saveload2 is set, and clears the key state. A
 * quick load posts a routine that rebuilds the script, local data and canvas from tSaveLoad.
 */
package jp.garrerix.shogun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TSaveLoadEx extends FrameLayout implements TSaveLoadExButton.Callback, TSaveLoadExList.Callback {
    private final Avg avg;
    private final FrameLayout owner;
    private final Rect rect;
    private final float magnification;
    private final String aid;

    /**
     * The four menu buttons use TagMenu+0 to TagMenu+3 in the order of the titles in showButton.
     * TagClose must stay outside that range.
     */
    static final int TagMenu = 0x00;
    static final int TagClose = 10;

    private static final int SaveBGColor = 0xbf3f0000;
    private static final int LoadBGColor = 0xbf00003f;
    private static final int HeaderHeight = 54;
    private static final int CloseButtonSize = 44;
    private static final String StringHeaderSave = "Save Menu";
    private static final String StringHeaderLoad = "Load Menu";

    private TSaveLoadExList tSaveLoadExList = null;
    /**
     * List scroll position kept between openings of the list within this overlay.
     */
    private int firstPosition = 0;

    @SuppressLint("ClickableViewAccessibility")
    public TSaveLoadEx(Context _context, FrameLayout _owner, Rect _rect, float _magnification, String androidId) {
        super(_context);
        avg = (Avg) _context;
        owner = _owner;
        rect = _rect;
        magnification = _magnification;
        aid = androidId;
        // The constructor sizes the layer to rect and attaches it to the owner at once, so
        // remove() must be called to detach it.
        setLayoutParams(new MakeFLP(rect));
        owner.addView(this);
    }

    void remove(){
        owner.removeView(this);
    }

    public void showButton() {
        final String[] title = { "SAVE", "LOAD", "Q-SAVE", "Q-LOAD" };
        final int[] color = { 0xff7f0000, 0xff00007f, 0xff7f5f00, 0xff005f7f };
        // Buttons are one eighth of the rect wide and high, flush with the right edge, each placed
        // 1.5 button heights below the last. For an 800x480 rect, that gives 100x60 buttons with
        // tops at 0, 90, 180 and 270.
        int w = rect.width()/8;
        int h = rect.height()/8;
        final Rect r = new Rect(rect.width() - w, 0, rect.width(), h);
        for (int i=0; i<4; i++) {
            TSaveLoadExButton button = new TSaveLoadExButton(avg, this, r, color[i], TagMenu + i);
            button.setText(title[i]);
            button.setTypeface(avg.typeface);
            button.setAlpha(0.3f);
            addView(button);
            r.top += (int)(h * 1.5);
            r.bottom += (int)(h * 1.5);
        }
    }

    public void hideButton() {
        removeAllViews();
    }

    // mode: 0 = save, 1 = load
    @SuppressLint("ClickableViewAccessibility")
    private void showList(int mode) {
        // Mode 0 builds the save list with a reddish background and mode 1 the load list with a
        // bluish one. bringToFront keeps the list above its siblings in the owner.
        removeAllViews();
        bringToFront();
        FrameLayout frameLayout = new FrameLayout(avg);
        frameLayout.setBackgroundColor((mode == 0) ? SaveBGColor : LoadBGColor);
        addView(frameLayout, new MakeFLP(0, 0, getWidth(), getHeight()));
        // Header and close button scale with magnification. At 2.0 the header is 108 pixels, the
        // button 88 pixels, and the button top (108-88)/2 = 10.
        int headerHeight = (int)(HeaderHeight * magnification);
        FrameLayout header = new FrameLayout(avg);
        header.setBackgroundColor(0xff000518);
        frameLayout.addView(header, new MakeFLP(0, 0, getWidth(), headerHeight));
        TextView headerTitle = new TextView(avg);
        headerTitle.setText((mode == 0) ? StringHeaderSave : StringHeaderLoad);
        headerTitle.setTextColor(0xffffffff);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight/1.5f);
        headerTitle.setTypeface(avg.typefaceSys);
        headerTitle.setGravity(Gravity.CENTER);
        header.addView(headerTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int buttonSize = (int)(CloseButtonSize * magnification);
        int x = getWidth() - buttonSize - (int)(16*magnification);
        int y = (headerHeight - buttonSize)/2;
        Rect r = new Rect(x, y, x + buttonSize, y + buttonSize);
        TSaveLoadExButton button = new TSaveLoadExButton(avg, this, r, 0xffe0e0e0, TagClose);
        button.setText("\u2169");
        button.setTextColor(0xff000000);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize/1.5f);
        button.setTypeface(avg.typefaceSys);
        header.addView(button);
        tSaveLoadExList = new TSaveLoadExList(avg, this, magnification, mode, aid);
        // Reopening the list scrolls back to the first visible row saved by the last hideList.
        tSaveLoadExList.setSelection(firstPosition);
        frameLayout.addView(tSaveLoadExList, new MakeFLP(0, headerHeight, getWidth(), getHeight()- headerHeight));
    }

    private void hideList() {
        if (tSaveLoadExList != null) {
            // The scroll position must be read before removeAllViews and before the list reference
            // is dropped.
            firstPosition = tSaveLoadExList.getFirstVisiblePosition();
        }
        removeAllViews();
        tSaveLoadExList = null;
        if (avg.tDebugConfig.saveload2) {
            showButton();
        }
        // Clearing the key state keeps input taken while the list was open from reaching the game
        // afterwards.
        avg.tKey.clear();
        avg.tKey.clearKeyCode();
    }

    public void hideListBackKey() {
        hideList();
    }

    public boolean isShowList() {
        return (tSaveLoadExList != null);
    }

    @Override
    public void exButtonResult(int tag) {
        switch (tag) {
            case TagMenu:
                showList(0);
                break;
            case TagMenu + 1:
                showList(1);
                break;
            case TagMenu + 2:
                TSaveLoadExList.qsave(avg);
                Toast.makeText(avg, "quick save.", Toast.LENGTH_SHORT).show();
                break;
            case TagMenu + 3:
                // The list is closed and the quick load routine runs only when qload reports
                // success.
                if (TSaveLoadExList.qload(avg)) {
                    exListResult(1);
                }
                break;
            case TagClose:
                hideList();
                break;
        }
    }

    /* Callback */
    // result: 0 = close, 1 = quick load
    @Override
    public void exListResult(int result) {
        // Both cases are posted to a Handler, so they run after the current callback returns and
        // the list is not torn down while its own callback is still running.
        switch (result) {
            case 0 :
                new Handler().post(this::hideList);
                break;
            case 1 :
                new Handler().post(() -> {
                    hideList();
                    avg.ttitlemenu.hide();
                    avg.cleanScript2();
                    // The restored local data is cloned from tSaveLoad, so later changes to
                    // avg.localdata do not alter the loaded copy.
                    avg.localdata = avg.tSaveLoad.localdata.clone();
                    avg.setPhase(42);
                    avg.tCanvasDelta.clearLayers();
                    avg.tCanvasDelta.setLayer("bg", "black", 0, 0, 1.0f, 0, 255, 0);
                    avg.tCanvasDelta.setWipe("fade", 300);
                    if (avg.tmovie2 != null) {
                        avg.tmovie2.loadRestart();
                    }
                });
                break;
        }
    }

}
