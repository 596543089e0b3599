package jp.garrerix.shogun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pack lists. getPackList is a stand-in for the download client (the game's data server is not
 * rebuilt here): it lists the packs already in the data folder.
 */
class TDownloadFilesBeta {
    private static final Pattern PackFilename = Pattern.compile("(.+)\\.(\\d+)\\.pack");

    private final Avg avg;

    TDownloadFilesBeta(Avg _avg) {
        avg = _avg;
    }

    /**
     * Keeps the pack files among the names, "<meta>.<n>.pack", and maps each meta to its pack
     * names ordered by n.
     */
    Map<String, List<String>> makePackList(List<String> _filenames) {
        Map<String, TreeMap<Integer, String>> sorted = new HashMap<>();
        for (String s : _filenames) {
            Matcher m = PackFilename.matcher(s);
            if (m.matches()) {
                sorted.computeIfAbsent(m.group(1), k -> new TreeMap<>()).put(Integer.valueOf(m.group(2)), s);
            }
        }
        Map<String, List<String>> packList = new HashMap<>();
        for (Map.Entry<String, TreeMap<Integer, String>> e : sorted.entrySet()) {
            packList.put(e.getKey(), new ArrayList<>(e.getValue().values()));
        }
        return packList;
    }

    Map<String, List<String>> getPackList() {
        return makePackList(Arrays.asList(avg.tStorageBeta.getDataPath().list()));
    }
}
