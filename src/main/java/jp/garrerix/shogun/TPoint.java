/*
 * Mutable integer x/y pair, zero by default.
 */
package jp.garrerix.shogun;

class TPoint {
    int x;
    int y;

    TPoint() {
        x = 0;
        y = 0;
    }

    TPoint(int _x, int _y) {
        x = _x;
        y = _y;
    }
}
