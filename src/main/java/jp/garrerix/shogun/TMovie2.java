/*
 * A VideoView whose loadRestart plays the current video again from its start.
 */
package jp.garrerix.shogun;

import android.content.Context;
import android.widget.VideoView;

/**
 * The movie layer.
 */
class TMovie2 extends VideoView {
    TMovie2(Context _context) {
        super(_context);
    }

    void loadRestart() {
        seekTo(0);
        start();
    }
}
