/*
 * Rounded, colored text button that reports its tag to a Callback when tapped. Only pointer id 0
 * is tracked. Pressing lightens the color, dragging outside the bounds clears the highlight, and
 * lifting fires the callback only if still highlighted, so dragging off cancels the tap.
 */
package jp.garrerix.shogun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class TSaveLoadExButton extends TextView {
    private final Callback callback;
    private final int color;
    private final int tag;
    private final GradientDrawable shape;
    /**
     * True while the highlight is shown; onTouchEvent fires the callback on release only when this
     * is set.
     */
    private boolean isFocus;

    public TSaveLoadExButton(Context context, Callback _callback, Rect rect, int _color, int _tag) {
        super(context);
        callback = _callback;
        color = _color;
        tag = _tag;
        setLayoutParams(new MakeFLP(rect.left, rect.top, rect.width(), rect.height()));
        // Default text size is a quarter of the button height; callers may override it afterwards.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, rect.height()/4f);
        setGravity(Gravity.CENTER);
        shape = new GradientDrawable();
        shape.setCornerRadius(10f);
        shape.setColor(color);
        setBackground(shape);
        // initialize is an empty hook called from the constructor. Subclass overrides run before
        // the subclass's own field initializers.
        initialize(rect);
        resetFocus();
    }

    protected void setFocus() {
        // Adds 0x40 to each of red, green and blue, caps any overflowing channel at 0xff, and
        // keeps alpha. For example, 0xff7f0000 becomes 0xffbf4040 and 0xffe0e0e0 becomes
        // 0xffffffff.
        int r = color & 0x00ff0000;
        int g = color & 0x0000ff00;
        int b = color & 0x000000ff;
        r += 0x00400000;
        g += 0x00004000;
        b += 0x00000040;
        // saturate each channel on overflow
        r = ((r & ~0x00ff0000) == 0) ? r : 0x00ff0000;
        g = ((g & ~0x0000ff00) == 0) ? g : 0x0000ff00;
        b = ((b & ~0x000000ff) == 0) ? b : 0x000000ff;
        shape.setColor((color & 0xff000000) | r | g | b);
        isFocus = true;
    }

    protected void resetFocus() {
        shape.setColor(color);
        isFocus = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch(action) {
            case MotionEvent.ACTION_DOWN :
                if (id == 0) {
                    setFocus();
                }
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_POINTER_UP :
                // POINTER_UP with id 0 handles the first finger lifting while other fingers stay
                // down.
                if (id == 0) {
                    if (isFocus) {
                        onTouch(tag);
                    }
                    resetFocus();
                }
                break;
            case MotionEvent.ACTION_MOVE :
                // Moving back inside the bounds restores the highlight, so a drag out and back in
                // still fires on release.
                if (id == 0) {
                    int x = (int)event.getX(id);
                    int y = (int)event.getY(id);
                    if ((x >= 0) && (x < getWidth()) && (y >= 0) && (y < getHeight())) {
                        setFocus();
                    } else {
                        resetFocus();
                    }
                }
                break;
            default:
                // Other actions for pointer 0 go to TextView. Everything else, including events
                // for other pointers, is consumed by the true below.
                if (id == 0) {
                    return super.onTouchEvent(event);
                }
                break;
        }
        return true;
    }
    /* Callback */
    interface Callback {
        /**
         * Receives the tag given to the button's constructor.
         */
        void exButtonResult(int tag);
    }

    /* Callback */
    protected void onTouch(int _tag) {
        // A null callback makes taps do nothing.
        if (callback != null) {
            callback.exButtonResult(_tag);
        }
    }

    protected void initialize(Rect rect) {
    }

}
