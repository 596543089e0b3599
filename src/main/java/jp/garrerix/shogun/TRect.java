/*
 * Rectangle made of an origin point and a size, each owned by the instance through final fields.
 */
package jp.garrerix.shogun;

class TRect {
    final TPoint origin = new TPoint();
    final TSize size = new TSize();

    TRect() {
        origin.x = 0;
        origin.y = 0;
        // The no-argument rectangle has size -1 by -1 rather than zero.
        size.w = -1;
        size.h = -1;
    }

    TRect(int x, int y, int w, int h) {
        origin.x = x;
        origin.y = y;
        size.w = w;
        size.h = h;
    }

    /**
     * Copies the four values into this rectangle's own origin and size, so changing either
     * rectangle leaves the other alone.
     */
    TRect(TRect _rect) {
        origin.x = _rect.origin.x;
        origin.y = _rect.origin.y;
        size.w = _rect.size.w;
        size.h = _rect.size.h;
    }
}
