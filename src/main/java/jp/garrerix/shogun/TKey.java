package jp.garrerix.shogun;

/**
 * The last key code and whether a key is down, as Avg.onKeyDown records them.
 */
class TKey {
    int keyCode;
    boolean down;

    void clear() {
        down = false;
    }

    void clearKeyCode() {
        keyCode = 0;
    }
}
