/*
 * Builds an in-memory index of the files stored inside pack files and reads single entries back
 * out of those packs. initialize() gets the pack names for each meta name and scans every pack's
 * header into packTable. It must run before read, readSub, copy or getFileList, which otherwise
 * find no entries. getFileStat resolves a requested name through the candidates from
 * TStorageBetaExt into a table entry plus the pack that holds it. readSub returns the bytes in
 * memory, and copy writes them to a file in the app's files directory. Both undo the XOR only on
 * the leading encsize bytes.
 */
package jp.garrerix.shogun;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TPack {
    /**
     * One entry of the pack index; its fields are overwritten when a later pack lists the same
     * name.
     */
    private class FileStat {
        int offset; //private/PackFile内部でのオフセット
        int size; //private/PackFileファイルのサイズ(展開後ファイルサイズと一致する)
        /**
         * Count of leading bytes stored XOR-ed with TStorageBeta.EncryptCode. It equals size
         * except for large media files, where it is 64.
         */
        int encsize;
        int nameindex; //private/Meta*からインデックス
    }

    private Avg avg;

    /**
     * Result of getFileStat: the entry, the candidate name that matched, and the pack file name
     * taken from packFilenameList.
     */
    private class GetFileStatResult {
        FileStat fileStat;
        String filename;
        String packname;
    }

    /**
     * Maps a meta name to its file names, and each file name to its entry. Filled by makePackTable
     * and emptied on each initialize().
     */
    private Map<String, Map<String, FileStat>> packTable = new HashMap<>();
    /**
     * Maps a meta name to its ordered pack file names. The position of a pack in its list is the
     * nameindex stored in each entry, so this order must not change after indexing.
     */
    private Map<String, List<String>> packFilenameList;

    TPack(Avg _avg) {
        avg = _avg;
    }

    /**
     * Packs are indexed in list order. If a file name appears in more than one pack of the same
     * meta name, the later pack's offset, size and index replace the earlier ones.
     */
    void initialize() {
        if (avg.tDebugConfig.downloadDisabled) {
            packFilenameList = getLocalPackList();
        } else {
            packFilenameList = avg.tDownloadFilesBeta.getPackList();
        }
        packTable.clear();
        for (String metaFilename : packFilenameList.keySet()) {
            List<String> packlists = packFilenameList.get(metaFilename);
            for (int i = 0; i < packlists.size(); i++) {
                makePackTable(metaFilename, packlists.get(i), i);
            }
        }
    }

    /**
     * Gathers the names of regular files in the data directory, skipping subdirectories, and lets
     * tDownloadFilesBeta group them by meta name.
     */
    private Map<String, List<String>> getLocalPackList() {
        List<String> localFileList = new ArrayList<>();
        for (File f : avg.tStorageBeta.getDataPath().listFiles()) {
            if (f.isFile()) {
                localFileList.add(f.getName());
            }
        }
        return avg.tDownloadFilesBeta.makePackList(localFileList);
    }

    /**
     * Reads one pack's file table into the map for metaFilename, creating that map on first use.
     * An IOException ends the scan quietly, so entries read before the failure stay in the table.
     */
    private void makePackTable(String metaFilename, String packFilename, int packIndex) {
        Map<String, FileStat> fileStatMap = packTable.get(metaFilename);
        if (fileStatMap == null) {
            fileStatMap = new HashMap<>();
            packTable.put(metaFilename, fileStatMap);
        }
        File file = new File(avg.tStorageBeta.getDataPath(), packFilename);
        try (DataInputStream is = new DataInputStream(new FileInputStream(file.getAbsolutePath()))){
            is.readInt(); //未使用
            is.readInt(); //未使用
            // Each table entry takes 4+4+1 bytes plus its name length, and the loop subtracts that
            // per entry until the count reaches zero.
            int tableSize = is.readInt(); //ファイルテーブルのバイト数
            byte[] buf = new byte[256];
            while (tableSize > 0) {
                // Offset and size are XOR-ed with TStorageBeta.EncryptCodeDWORD. The name length
                // byte and each name byte are XOR-ed with TStorageBeta.EncryptCode.
                int fileOffset = is.readInt() ^ TStorageBeta.EncryptCodeDWORD;
                int fileSize = is.readInt() ^ TStorageBeta.EncryptCodeDWORD;
                int filenamesize = is.read() ^ TStorageBeta.EncryptCode;
                is.read(buf, 0, filenamesize);
                for(int i=0; i<filenamesize; i++){
                    buf[i] = (byte)(buf[i] ^ TStorageBeta.EncryptCode);
                }
                // Names are decoded as Shift_JIS and used as the map keys, so lookups must match
                // this decoding exactly.
                String filename = new String(buf, 0, filenamesize, "SJIS");
                // For example, an entry whose name is 10 bytes consumes 4+4+1+10 = 19 bytes of the
                // table.
                tableSize -= 4+4+1+filenamesize;
                FileStat fileStat = fileStatMap.get(filename);
                if (fileStat == null) {
                    fileStat = new FileStat();
                    fileStatMap.put(filename, fileStat);
                }
                fileStat.offset = fileOffset;
                fileStat.size = fileSize;
                fileStat.encsize = fileSize;
                fileStat.nameindex = packIndex;
                // For .ogg, .webp, .png and .jpg files of at least 64 bytes, only the first 64
                // bytes are XOR-ed. For example, "bg.png" of 1000 bytes gets encsize 64, while
                // "a.txt" of 1000 bytes keeps 1000. The extension match is case-sensitive.
                if (fileSize >= 64 && filename.length() > 4) {
                    int i = filename.lastIndexOf('.');
                    if (i > 0) {
                        String ext = filename.substring(i);
                        if (ext.equals(".ogg") || ext.equals(".webp") || ext.equals(".png") || ext.equals(".jpg")) {
                            fileStat.encsize = 64;
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the live key set of the meta name's map rather than a copy, or null when the meta
     * name was never indexed.
     */
    Set<String> getFileList(String metaFilename) {
        Map<String, FileStat> fileStatMap = packTable.get(metaFilename);
        if (fileStatMap != null) {
            return fileStatMap.keySet();
        } else {
            return null;
        }
    }

    /**
     * Looks first under the meta name with the language path appended. If that finds nothing and
     * the path is non-empty, it retries under the plain meta name.
     */
    byte[] read(String metaFilename, String filename, int index) {
        String path = avg.tLanguage.getPath();
        byte[] ret = readSub(metaFilename + path, filename, index);
        if (ret == null && path.length() > 0) {
            ret = readSub(metaFilename, filename, index);
        }
        return ret;
    }

    /**
     * Returns null when no candidate name is indexed or when opening, seeking or reading the pack
     * throws an IOException. Otherwise the array has the full stored size.
     */
    byte[] readSub(String metaFilename, String filename, int index) {
        GetFileStatResult getFileStatResult = getFileStat(metaFilename, filename, index);
        if (getFileStatResult == null)
            return null;
        byte[] ret = null;
        boolean result = true;
        try (RandomAccessFile accessFile = new RandomAccessFile(new File(avg.tStorageBeta.getDataPath(), getFileStatResult.packname), "r")){
            accessFile.seek(getFileStatResult.fileStat.offset);
            ret = new byte[getFileStatResult.fileStat.size];
            int readsize;
            int remain = getFileStatResult.fileStat.size;
            // RandomAccessFile.read can return fewer bytes than asked, so the loop keeps reading
            // until remain is zero or end of file.
            while(remain > 0) {
                readsize = accessFile.read(ret, getFileStatResult.fileStat.size - remain, remain);
                if(readsize == -1) {
                    break;
                }
                remain -= readsize;
            }
            // Only the first encsize bytes are XOR-ed back. If the read stopped early at end of
            // file, the unread tail stays zero.
            for(int i = 0; i < getFileStatResult.fileStat.encsize; i++){
                ret[i] ^= TStorageBeta.EncryptCode;
            }
        } catch (IOException e) {
            result = false;
        }
        if (result) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Writes the entry to the app's files directory under the matched candidate name and returns
     * that file's absolute path, or null on lookup failure or IOException.
     */
    String copy(String metaFilename, String filename, int index) {
        GetFileStatResult r = getFileStat(metaFilename, filename, index);
        if (r != null) {
            File outputFile = new File(avg.getFilesDir().getPath(), r.filename);
            boolean result = true;
            try (RandomAccessFile accessFile = new RandomAccessFile(new File(avg.tStorageBeta.getDataPath(), r.packname), "r")){
                try (FileOutputStream os = new FileOutputStream(outputFile)){
                    accessFile.seek(r.fileStat.offset);
                    byte[] buf = new byte[4096];
                    int unitSize = buf.length;
                    // The first pass copies encsize bytes in chunks of up to 4096 bytes, XOR-ing
                    // each chunk. The second pass copies the remaining size - encsize bytes
                    // unchanged.
                    int remain = r.fileStat.encsize;
                    while(remain > 0) {
                        int readsize = accessFile.read(buf, 0, (unitSize < remain ? unitSize : remain));
                        if(readsize <= 0) {
                            break;
                        }
                        remain -= readsize;
                        for(int i = 0; i < readsize; i++){
                            buf[i] ^= TStorageBeta.EncryptCode;
                        }
                        os.write(buf, 0, readsize);
                    }
                    remain = r.fileStat.size - r.fileStat.encsize;
                    while(remain > 0) {
                        int readsize = accessFile.read(buf, 0, (unitSize < remain ? unitSize : remain));
                        if(readsize <= 0) {
                            break;
                        }
                        remain -= readsize;
                        os.write(buf, 0, readsize);
                    }
                } catch (IOException e) {
                    result = false;
                }
            } catch (IOException e) {
                result = false;
            }
            if (result) {
                return outputFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Candidate names come from TStorageBetaExt for the filename and index, and are tried in order
     * until one is indexed. Returns null for an unknown meta name, no match, or a meta name
     * missing from packFilenameList.
     */
    private GetFileStatResult getFileStat(String metaFilename, String filename, int index) {
        Map<String, FileStat> fileStatMap = packTable.get(metaFilename);
        if (fileStatMap == null) {
            return null;
        }
        GetFileStatResult getFileStatResult = new GetFileStatResult();
        FileStat fileStat = null;
        TStorageBetaExt ext = new TStorageBetaExt(filename, index);
        while ((getFileStatResult.filename = ext.getNext()) != null) {
            fileStat = fileStatMap.get(getFileStatResult.filename);
            if (fileStat != null) {
                break;
            }
        }
        if (fileStat == null) {
            return null;
        }
        getFileStatResult.fileStat = fileStat;
        List<String> packList = packFilenameList.get(metaFilename);
        if (packList == null)
            return null;
        // nameindex is the entry's position in the meta name's pack list, recorded by
        // initialize().
        getFileStatResult.packname = packList.get(fileStat.nameindex);
        return getFileStatResult;
    }

}
