package jp.garrerix.shogun;

/**
 * The title menu: shown at start until hide().
 */
class TTitleMenu {
    boolean visible = true;

    void hide() {
        visible = false;
    }
}
