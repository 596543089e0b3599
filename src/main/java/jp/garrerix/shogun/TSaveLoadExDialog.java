/*
 * Builds a full-size blocking layer holding a centered panel with a message and two buttons. The
 * yes button reports tag and the no button tag+1 to the given callback. The dialog does not attach
 * itself, so the caller must add it to a parent and remove it.
 */
package jp.garrerix.shogun;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSaveLoadExDialog extends FrameLayout {
    private static final int TextColor = 0xffffffff;
    private static final int ButtonColor = 0xff7f7f7f;
    private static final int MessageTextSize = 24;
    private static final int ButtonTextSize = 20;

    public TSaveLoadExDialog(Context context, TSaveLoadExButton.Callback callback, Rect rect, float magnification, int bgcolor, int tag, String message, String yesLabel, String noLabel) {
        super(context);
        setLayoutParams(new MakeFLP(rect));
        // Making the layer clickable lets it take touches over its full area, so views underneath
        // get none.
        setClickable(true);
        FrameLayout base = new FrameLayout(context);
        // The panel is the middle third of rect in each direction. A 900x600 rect gives a panel at
        // (300,200) of size 300x200.
        Rect r = new Rect(rect.width() / 3, rect.height() / 3, rect.width() - (rect.width() / 3), rect.height() - (rect.height() / 3));
        base.setLayoutParams(new MakeFLP(r));
        {
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(4, 0xefbfbfbf);
            shape.setCornerRadius(20f);
            shape.setColor(bgcolor);
            base.setBackground(shape);
        }
        addView(base);
        {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageTextSize * magnification);
            textView.setTextColor(TextColor);
            textView.setText(message);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // For that 300x200 panel, the message box starts at (37,25) and is 222x125 pixels,
            // because of integer division by 8.
            base.addView(textView, new MakeFLP(r.width() / 8, r.height() / 8, (r.width() / 8) * 6, (r.height() / 8) * 5));
        }
        {
            Avg avg = (Avg)context;
            Rect rr = new Rect();
            // Buttons are one third of the panel wide and one quarter high, with tops 3/8 of the
            // panel height from the bottom. For 300x200, the yes button spans x 37 to 137 and y
            // 125 to 175.
            rr.left = r.width()/8;
            rr.right = rr.left + r.width()/3;
            rr.top = r.height() - (r.height()/8 * 3);
            rr.bottom = rr.top + r.height()/4;
            TSaveLoadExButton button = new TSaveLoadExButton(context, callback, rr, ButtonColor, tag);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ButtonTextSize * magnification);
            button.setTextColor(TextColor);
            button.setText(yesLabel);
            button.setTypeface(avg.typeface);
            base.addView(button);
            // The no button mirrors the yes button across the panel. Its left edge is width -
            // (37+100) = 163 in the example, and rr is reused because each button builds its own
            // layout params from it.
            rr.left = r.width() - (rr.left + rr.width());
            rr.right = rr.left + r.width()/3;
            rr.top = r.height() - (r.height()/8 * 3);
            rr.bottom = rr.top + r.height()/4;
            button = new TSaveLoadExButton(context, callback, rr, ButtonColor, tag + 1);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ButtonTextSize * magnification);
            button.setTextColor(TextColor);
            button.setText(noLabel);
            button.setTypeface(avg.typeface);
            base.addView(button);
        }
    }
}
