/*
 * Creates the engine's parts in onCreate on a black FrameLayout root. The pack index and the
 * global data are loaded before anything reads them, and when tDebugConfig.saveload2 is set the
 * side save/load buttons are added, sized to the whole display. Global data is written back on
 * every pause. Key presses go into tKey for other parts to poll, and the back key closes an open
 * slot list before it falls through to the default Activity behaviour.
 */
package jp.garrerix.shogun;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * The Activity that Android starts: it creates the engine's parts, joins them and shows the
 * save/load buttons.
 */
public class Avg extends Activity {
    /**
     * Its imeienc holds this device's ANDROID_ID; the tests show that id coming back as the first
     * string of every saved slot.
     */
    Settings settings;
    TDebugConfig tDebugConfig;
    TLanguage tLanguage;
    TDownloadFilesBeta tDownloadFilesBeta;
    TStorageBeta tStorageBeta;
    GlobalData globaldata;
    LocalData localdata;
    TSaveLoad tSaveLoad;
    TKey tKey;
    TTitleMenu ttitlemenu;
    TCanvasDelta tCanvasDelta;
    TSelect tSelect;
    TScript tScript;
    TMovie2 tmovie2 = null;
    /**
     * Stays null when saveload2 is false, which is why onBackPressed checks it before use.
     */
    TSaveLoadEx tSaveLoadEx;
    Typeface typeface;
    Typeface typefaceSys;
    /**
     * Taken from FLAG_DEBUGGABLE at start; the tests set it directly to switch global data to
     * unmasked writing and missing images to a dialog.
     */
    boolean debugFlag;

    /**
     * Zero until something calls setPhase; the tests read it to tell whether a load ran.
     */
    int phase;
    boolean skipFlag;
    boolean autoFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        setContentView(root);
        // Read once and given to both Settings and TSaveLoadEx, so the slot files and the button
        // panel use the same id.
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        settings = new Settings();
        settings.imeienc = androidId;
        tDebugConfig = new TDebugConfig();
        tLanguage = new TLanguage(this);
        tDownloadFilesBeta = new TDownloadFilesBeta(this);
        tStorageBeta = new TStorageBeta(this, null, null);
        // The pack index must exist before loadGlobalData or any text, image or script lookup
        // runs.
        tStorageBeta.initializePack();
        globaldata = new GlobalData();
        localdata = new LocalData();
        tSaveLoad = new TSaveLoad();
        tKey = new TKey();
        ttitlemenu = new TTitleMenu();
        tCanvasDelta = new TCanvasDelta();
        tSelect = new TSelect();
        tScript = new TScript();
        typeface = Typeface.DEFAULT;
        typefaceSys = Typeface.DEFAULT;
        debugFlag = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A false result only shows the Toast; start-up goes on, and AvgTest shows flags from the
        // damaged file stay unset.
        if (!tStorageBeta.loadGlobalData()) {
            Toast.makeText(this, "global data is damaged.", Toast.LENGTH_LONG).show();
        }
        if (tDebugConfig.saveload2) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Covers the full display in pixels, and density becomes the panel's magnification, so
            // on density 2 each size is doubled.
            Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            tSaveLoadEx = new TSaveLoadEx(this, root, rect, metrics.density, androidId);
            tSaveLoadEx.showButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here means flags set during play survive the process being killed after the
        // pause.
        tStorageBeta.saveGlobalData();
    }

    @Override
    public void onBackPressed() {
        // An open list is closed first, so the back key never finishes the Activity while slots
        // are on screen.
        if (tSaveLoadEx != null && tSaveLoadEx.isShowList()) {
            tSaveLoadEx.hideListBackKey();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode stays set until TKey.clearKeyCode, and calling super keeps default handling,
        // which is how the back key still reaches onBackPressed.
        tKey.keyCode = keyCode;
        tKey.down = true;
        return super.onKeyDown(keyCode, event);
    }

    void setPhase(int _phase) {
        phase = _phase;
    }

    void setSkipFlag(boolean _flag) {
        skipFlag = _flag;
    }

    void setAutoFlag(boolean _flag) {
        autoFlag = _flag;
    }

    /**
     * Clears the running script's state: the choice hidden, no save message.
     */
    void cleanScript2() {
        tSelect.visible = false;
        tScript.saveMessage = null;
    }

    boolean getMetadataBoolean(String _name, boolean _default) {
        try {
            // A manifest without meta-data gives a null bundle, so _default is returned; with
            // avg.save_id set to false, getMetadataBoolean("avg.save_id", true) returns false.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return (metaData == null) ? _default : metaData.getBoolean(_name, _default);
        } catch (PackageManager.NameNotFoundException e) {
            return _default;
        }
    }
}
