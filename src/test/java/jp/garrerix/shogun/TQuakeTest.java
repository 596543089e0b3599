/*
 * Tests for TQuake's shake offsets. One test calls get at chosen times and checks each offset's
 * sign and bounds and that the shake ends. The other checks that a time of 0 keeps it active until
 * clear().
 */
package jp.garrerix.shogun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TQuakeTest {
    /** Offsets alternate in sign within the amplitudes, one per interval, then (0, 0). */
    @Test
    public void shakesThenStops() {
        TQuake quake = new TQuake();
        quake.set(1000, 2000, 50, 200, 1000);
        TPoint p = quake.get(1050);
        int x = p.x;
        int y = p.y;
        assertTrue(x <= 0 && x > -2000 && y <= 0 && y > -1000);
        // 1099 is still before 1100, in the same interval as 1050, so x must not change.
        assertEquals(x, quake.get(1099).x);
        quake.get(1100);
        assertTrue(x * p.x <= 0 && y * p.y <= 0 && p.x < 2000 && p.y < 1000);
        p = quake.get(1200);
        assertEquals(0, p.x + p.y);
        assertFalse(quake.isAction());
    }

    /** A time of 0 shakes until clear(). */
    @Test
    public void timeZeroShakesUntilClear() {
        TQuake quake = new TQuake();
        quake.set(10, 20, 0, 0, 1000);
        quake.get(1000000);
        assertTrue(quake.isAction());
        quake.clear();
        assertFalse(quake.isAction());
    }
}
