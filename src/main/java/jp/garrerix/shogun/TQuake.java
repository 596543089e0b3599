/*
 * Produces a shaking offset for a time window. set() arms it and get() is polled with the current
 * time. Each interval, get() replaces the shared lastPoint with a random offset on the side
 * opposite the previous one. Once the window has passed, it returns (0,0) and stops.
 */
package jp.garrerix.shogun;

class TQuake {
    int vertical;
    int horizontal;
    int interval;
    long startTime;
    long endTime;
    int lastTime;
    TPoint lastPoint = new TPoint();
    boolean busy;

    public TQuake() {
    }

    public void set(int _vertical, int _horizontal, int _interval, int _time, long nowTime) {
        vertical = _vertical;
        horizontal = _horizontal;
        interval = _interval;
        // An interval of 0 becomes 1, so a new offset needs at least one time unit to pass.
        if (interval == 0) {
            interval = 1;
        }
        startTime = nowTime;
        // If _time is 0, startTime equals endTime and the shake never ends on its own; only
        // clear() stops it.
        endTime = nowTime+_time;
        lastTime = 0;
        busy = true;
    }

    public TPoint get(long nowTime) {
        if (busy) {
            // get always returns the same lastPoint instance, so callers holding it see later
            // changes. After clear(), the last offset is returned unchanged.
            if ((startTime != endTime) && (nowTime >= endTime)) {
                lastPoint.x = 0;
                lastPoint.y = 0;
                busy = false;
            } else {
                int elapsedTime = (int)(nowTime - startTime);
                if (elapsedTime >= lastTime + interval) {
                    // Magnitudes range from 0 up to, but not including, the amplitude for positive
                    // amplitudes.
                    int a = (int)(Math.random() * horizontal);
                    int b = (int)(Math.random() * vertical);
                    // The sign follows the previous point: a non-negative previous x gives a new x
                    // of zero or less, and vice versa. Starting from (0,0), the first offset is up
                    // and left.
                    if (lastPoint.x >= 0) {
                        a *= -1;
                    }
                    if (lastPoint.y >= 0) {
                        b *= -1;
                    }
                    lastPoint.x = a;
                    lastPoint.y = b;
                    lastTime = elapsedTime;
                }
            }
        }
        return lastPoint;
    }

    public void clear() {
        busy = false;
    }

    public boolean isAction() {
        return busy;
    }
}
