package jp.garrerix.shogun;

/**
 * Integer 2D size. The default constructor gives 0 x 0.
 */
class TSize {
    int w;
    int h;

    TSize() {
        w = 0;
        h = 0;
    }
}
