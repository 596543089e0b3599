package jp.garrerix.shogun;

import java.util.Set;

/**
 * Candidate file names for one request, in order: the name as given, then the name plus each
 * ending of its kind. index 0 = sound (no ending added), 1 = text, 2 = image.
 */
class TStorageBetaExt {
    private static final String[][] Extensions = {
            {},
            {".txt", ".src"},
            {".webp", ".png", ".jpg"},
    };

    private final String filename;
    private final String[] extensions;
    private int next = -1;

    TStorageBetaExt(String _filename, int _index) {
        filename = _filename;
        extensions = Extensions[_index];
    }

    /**
     * Returns the next candidate, or null after the last.
     */
    String getNext() {
        if (next >= extensions.length) {
            return null;
        }
        String s = (next < 0) ? filename : filename + extensions[next];
        next++;
        return s;
    }

    /**
     * Returns the first candidate found in _set, or null.
     */
    String getFilename(Set<String> _set) {
        String s;
        while ((s = getNext()) != null) {
            if (_set.contains(s)) {
                return s;
            }
        }
        return null;
    }
}
