package jp.garrerix.shogun;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The language path of the device's language: "" for Japanese (the base data), else "_" plus the
 * language code.
 */
class TLanguage {
    private final String path;

    TLanguage(Context _context) {
        String language = _context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        path = "ja".equals(language) ? "" : "_" + language;
    }

    String getPath() {
        return path;
    }

    List<String> getPaths() {
        List<String> list = new ArrayList<>();
        list.add("");
        if (path.length() > 0) {
            list.add(path);
        }
        return list;
    }
}
