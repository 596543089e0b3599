/*
 * Holds whether a choice shows and its captions; getCaptions joins them as "Go / Stay".
 */
package jp.garrerix.shogun;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice on show.
 */
class TSelect {
    boolean visible;
    final List<String> captions = new ArrayList<>();

    boolean getVisible() {
        return visible;
    }

    String getCaptions() {
        return String.join(" / ", captions);
    }
}
