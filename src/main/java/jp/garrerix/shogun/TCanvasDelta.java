package jp.garrerix.shogun;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the renderer, which is not rebuilt here: it draws nothing and only keeps which
 * image each layer shows and the last wipe with its time.
 */
class TCanvasDelta {
    final Map<String, String> layers = new HashMap<>();
    String wipe;
    int wipeTime;

    void clearLayers() {
        layers.clear();
    }

    void setLayer(String _name, String _image, int _x, int _y, float _scale, int _rotate, int _alpha, int _mode) {
        layers.put(_name, _image);
    }

    void setWipe(String _wipe, int _time) {
        wipe = _wipe;
        wipeTime = _time;
    }
}
