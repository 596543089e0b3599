package jp.garrerix.shogun;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * FrameLayout.LayoutParams of w x h placed at top-left margins x, y.
 */
class MakeFLP extends FrameLayout.LayoutParams {
    MakeFLP(Rect _rect) {
        this(_rect.left, _rect.top, _rect.width(), _rect.height());
    }

    MakeFLP(int _x, int _y, int _w, int _h) {
        super(_w, _h);
        gravity = Gravity.TOP | Gravity.LEFT;
        leftMargin = _x;
        topMargin = _y;
    }
}
