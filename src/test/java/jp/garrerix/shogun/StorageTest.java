/*
 * Writes small packs of known content into the data folder and rebuilds the index before each
 * test. The tests then check pack lookup order, text reads from assets, the data folder and the
 * cache, image lookup and its missing-file reports, sound copies and cleanup, slot strings with
 * the avg.save_id meta-data, and the save and data file helpers of TStorageBeta.
 */
package jp.garrerix.shogun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {
    private Avg avg;
    private TStorageBeta storage;
    private File data;
    private File save;

    /** Writes a pack as TPack reads it: entries are name, bytes pairs, masked with 0xA7. */
    static void writePack(File file, Object... entries) throws IOException {
        // body collects entry bytes and table the index that points into them.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        // Starts past the 12-byte header of three ints, and each index entry adds 9 bytes plus its
        // name, so offset ends where body begins.
        int offset = 12;
        for (int i = 0; i < entries.length; i += 2) {
            // Names are measured in SJIS because that is how they are written.
            offset += 9 + ((String) entries[i]).getBytes("SJIS").length;
        }
        for (int i = 0; i < entries.length; i += 2) {
            String name = (String) entries[i];
            // Cloned because the bytes are masked in place below, leaving the caller's array as
            // given.
            byte[] b = ((byte[]) entries[i + 1]).clone();
            byte[] n = name.getBytes("SJIS");
            // + binds tighter than ^, so the entry's absolute file offset is masked as a whole.
            out.writeInt(offset + body.size() ^ 0xa7a7a7a7);
            out.writeInt(b.length ^ 0xa7a7a7a7);
            out.write(n.length ^ 0xa7);
            for (byte c : n) {
                out.write(c ^ 0xa7);
            }
            // Media entries of 64 bytes or more are masked only in their first 64 bytes; all other
            // entries are masked in full.
            boolean media = name.matches(".*\\.(ogg|webp|png|jpg)") && b.length >= 64;
            for (int j = 0; j < (media ? 64 : b.length); j++) {
                b[j] ^= 0xa7;
            }
            body.write(b);
        }
        DataOutputStream pack = new DataOutputStream(Files.newOutputStream(file.toPath()));
        // Two zero ints, then the table size, make the 12-byte header counted above.
        pack.writeInt(0);
        pack.writeInt(0);
        pack.writeInt(table.size());
        pack.write(table.toByteArray());
        pack.write(body.toByteArray());
        pack.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] media(int size) {
        // Bytes 0, 1, 2 and so on, wrapping through the byte cast, so a copied file can be
        // compared byte for byte.
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 5 x 2 PNG, so a width of 5 shows this image was read.
        Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void start() throws IOException {
        avg = Robolectric.buildActivity(Avg.class).setup().get();
        storage = avg.tStorageBeta;
        data = storage.getDataPath();
        save = new File(data, "save");
        // text.2 and text.10 both hold a.txt; packs are ordered by number as an integer, so pack
        // 10 wins and a gives "A1".
        writePack(new File(data, "text.2.pack"), "a.txt", bytes("A0"), "hello.txt", bytes("Konnichiwa"), "only.txt", bytes("base"));
        writePack(new File(data, "text.10.pack"), "a.txt", bytes("A1"));
        // The English pack overrides hello under the test's default non-Japanese locale.
        writePack(new File(data, "text_en.0.pack"), "hello.txt", bytes("Hello"));
        writePack(new File(data, "script.0.pack"), "intro.src", bytes("*intro"));
        writePack(new File(data, "se.0.pack"), "voice.ogg", media(100));
        writePack(new File(data, "sysimg.0.pack"), "logo.png", png());
        // Called after the packs exist so the index includes them.
        storage.initializePack();
    }

    /** Index, unmasked reads (media: the first 64 bytes), later pack first, language first, copy, list. */
    @Test
    public void packs() throws IOException {
        assertEquals(List.of("A1"), storage.loadText("text", "a"));
        assertEquals(List.of("Hello"), storage.loadText("text", "hello"));
        // only.txt exists only in the base pack, so the base text is returned.
        assertEquals(List.of("base"), storage.loadText("text", "only"));
        assertNull(storage.loadText("text", "none"));
        assertEquals(List.of("intro", "start"), storage.getScriptList());
        // "se/voice" is copied whole and unmasked to voice.ogg in the files folder, all 100 bytes.
        String copied = storage.copySound("se/voice");
        assertEquals(new File(avg.getFilesDir(), "voice.ogg").getAbsolutePath(), copied);
        assertArrayEquals(media(100), Files.readAllBytes(new File(copied).toPath()));
        assertNull(storage.copySound("se", "none"));
        assertEquals(5, storage.loadSystemImage("logo").getWidth());
    }

    /** Japanese reads the base data alone. */
    @Test
    @Config(qualifiers = "ja")
    public void japaneseReadsBaseData() {
        // For Japanese only the base path is searched, so hello gives "Konnichiwa".
        assertEquals(List.of(""), avg.tLanguage.getPaths());
        assertEquals(List.of("Konnichiwa"), storage.loadText("text", "hello"));
    }

    /** Assets first, ";non encode" plain, else masked; the data folder; the cache. */
    @Test
    public void texts() throws IOException {
        // The ";non encode" first line is kept in the returned lines.
        List<String> plain = List.of(";non encode", "hello", "world");
        assertEquals(plain, storage.loadText("plain"));
        assertEquals(plain, storage.loadText("text/plain.txt"));
        assertEquals(List.of("*intro"), storage.loadText("script/intro"));
        // A data folder file masked byte by byte with 0xA7, found by its name without the ending.
        Files.write(new File(data, "notes.txt").toPath(), new byte[] {(byte) ('O' ^ 0xA7), (byte) ('K' ^ 0xA7)});
        assertEquals(List.of("OK"), storage.loadTextFromDataPath("notes"));
        assertNull(storage.loadTextFromDataPath("none.txt"));
        // Cached bytes are split on newlines into lines; an unknown key gives null.
        storage.putCache("cached", bytes("a\nb"));
        assertEquals(List.of("a", "b"), storage.loadTextCache("cached"));
        assertNull(storage.loadTextCache("other"));
    }

    /** By name with its endings; a missing image shows a Toast and a dialog, and in debug stops skip and auto. */
    @Test
    public void images() {
        // "bg" comes from outside these packs; a width of 4 and a height of 3 pin which file was
        // read.
        assertEquals(4, storage.loadImage("bg").getWidth());
        assertEquals(3, storage.loadImage("img", "bg.png").getHeight());
        // "capture" returns null without a Toast.
        assertNull(storage.loadImage("img", "capture"));
        assertNull(ShadowToast.getLatestToast());
        // With false as the third argument a missing image shows the "file not found" Toast but no
        // dialog.
        assertNull(storage.loadImage("img", "none", false));
        assertEquals("file not found: img/none", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // In debug a missing image opens a dialog and clears both skip and auto.
        avg.debugFlag = true;
        avg.setSkipFlag(true);
        avg.setAutoFlag(true);
        assertNull(storage.loadImage("chr/none"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(avg.skipFlag || avg.autoFlag);
    }

    /** Sounds and raw resources copied into the files folder; destroy removes the ".ogg" files. */
    @Test
    public void sounds() throws IOException {
        // bell comes from assets and chime from raw resources, each copied into the files folder.
        File bell = new File(storage.copySound("bell"));
        assertEquals("OggS asset sound", new String(Files.readAllBytes(bell.toPath()), StandardCharsets.UTF_8));
        File chime = new File(storage.copyFilePack2("chime"));
        assertEquals("OggS raw chime", new String(Files.readAllBytes(chime.toPath()), StandardCharsets.UTF_8));
        assertNull(storage.copyFilePack2("none"));
        // destroy removes the bell copy and leaves the chime copy in place.
        storage.destroy();
        assertFalse(bell.exists());
        assertTrue(chime.exists());
    }

    /** Slot strings, this device's id when avg.save_id is false, and the file helpers. */
    @Test
    public void slotAndStorageFiles() throws IOException {
        avg.settings.imeienc = "device-a";
        avg.localdata.script.saveTitle = "Title";
        avg.localdata.script.message = "Message";
        // The slot stores the current imeienc, the title and the message.
        storage.saveLocalData(avg.localdata, "save03.dat");
        assertArrayEquals(new String[] {"device-a", "Title", "Message"}, storage.loadLocalDataStrings("save03.dat"));
        // A missing slot reads as {"error", null, null}.
        assertArrayEquals(new String[] {"error", null, null}, storage.loadLocalDataStrings("save04.dat"));
        avg.settings.imeienc = "device-b";
        // With avg.save_id false the first string is this device's current id, "device-b", not the
        // stored "device-a".
        Bundle metaData = new Bundle();
        metaData.putBoolean("avg.save_id", false);
        shadowOf(avg.getPackageManager()).getInternalMutablePackageInfo(avg.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("device-b", storage.loadLocalDataStrings("save03.dat")[0]);
        assertTrue(storage.getTimeStampSavePath("save03.dat").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertNull(storage.getTimeStampSavePath("save04.dat"));
        // getStorageSavePath returns the slot file's raw bytes, or null when it is missing.
        assertArrayEquals(Files.readAllBytes(new File(save, "save03.dat").toPath()), storage.getStorageSavePath("save03.dat"));
        assertNull(storage.getStorageSavePath("save04.dat"));

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        storage.putStorageJpegDataPath("shot.jpg", bitmap);
        storage.putStorageJpegSavePath("thumb.jpg", bitmap);
        // JPEG files start with 0xFF 0xD8, so these bytes show a JPEG was written to each folder.
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(data, "shot.jpg").toPath())[0]);
        assertEquals((byte) 0xD8, Files.readAllBytes(new File(save, "thumb.jpg").toPath())[1]);
        // putStorage writes into the data folder, where both loadTextCache and isExistsDataPath
        // find the file.
        storage.putStorage("put.txt", bytes("put"));
        assertEquals(List.of("put"), storage.loadTextCache("put.txt"));
        assertTrue(storage.isExistsDataPath("put.txt"));
        storage.rmDataFile("put.txt");
        assertFalse(storage.isExistsDataPath("put.txt"));
        File files = new File(avg.getFilesDir(), "work.bin");
        Files.write(files.toPath(), new byte[] {1});
        // The "any/" part is dropped and work.bin is removed from the files folder.
        storage.rmDataFolder("any/work.bin");
        assertFalse(files.exists());
        storage.rmSaveFile("thumb.jpg");
        assertFalse(new File(save, "thumb.jpg").exists());
        // rmSaveDir removes the whole save folder.
        storage.rmSaveDir();
        assertFalse(save.exists());
    }
}
