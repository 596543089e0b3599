/*
 * Test helpers that walk Avg's view tree to find a view, send made-up touch events at its centre,
 * then run Robolectric's main looper so the resulting work finishes before assertions.
 */
package jp.garrerix.shogun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Predicate;

/** Drives Avg's window as a person would: finds views and touches them. */
final class Ui {
    /**
     * Depth-first, pre-order search: returns the view itself if it matches, else the first match
     * among its children in index order, or null if none.
     */
    static View find(View view, Predicate<View> predicate) {
        if (predicate.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), predicate);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by prefix, so "Start" also finds a view reading "Start game". The first TextView in
     * tree order wins, and a miss returns null.
     */
    static View text(Avg avg, String text) {
        return find(avg.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    }

    /** Sends the actions at the view's centre, moved by (dx, dy) but for ACTION_DOWN, then lets the looper run. */
    static void touch(Avg avg, View view, int dx, int dy, int... actions) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Only non-down actions are offset, so a drag can start on the view and end dx, dy
            // away.
            boolean moved = actions[i] != MotionEvent.ACTION_DOWN;
            float x = at[0] + view.getWidth() / 2f + (moved ? dx : 0);
            float y = at[1] + view.getHeight() / 2f + (moved ? dy : 0);
            avg.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, y, 0));
        }
        idle();
    }

    static void tap(Avg avg, View view) {
        touch(avg, view, 0, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    static void tap(Avg avg, String text) {
        tap(avg, text(avg, text));
    }

    static void idle() {
        // Runs tasks due within the next second of looper time, so work posted with delays up to a
        // second also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
