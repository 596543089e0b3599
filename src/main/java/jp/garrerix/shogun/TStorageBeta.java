/*
 * Loads game resources and reads and writes save data for the engine. Text, images and sounds are
 * looked up first in the APK assets, trying the current language's subfolder before the plain
 * group folder, then in the TPack archive. Text is XORed with EncryptCode unless it begins with
 * ";non encode". Global, read-flag and per-slot save files go under savePath; the global,
 * read-flag and slot writers XOR their bytes with the same key, and a leading marker byte tells
 * the loaders whether to undo it. The constructor must run before any loader, because it builds
 * the asset name index and the base folders.
 */
package jp.garrerix.shogun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TStorageBeta {
	static final String GroupScript = "script";
	static final String GroupText = "text";
	static final String GroupImage = "img";
	static final String GroupChr = "chr";
	static final String GroupSound = "sound";
	static final String GroupSystemImage = "sysimg";

	/**
	 * XOR key applied byte by byte. A marker byte of 10 becomes 0xAD after XOR, which is -83 as a
	 * signed byte, the value enc() accepts as "encrypted".
	 */
	static final int EncryptCode = 0xA7;
	static final int EncryptCodeDWORD = 0xA7A7A7A7;

	private static final String GlobalFilename = "global.save";
	private static final String KidokuFilename = "kidoku.save";
	private static final String NomediaFilename = ".nomedia";
	private static final String SaveDirectory = "save";
	private static final String RegexTextFilename = ".*txt$";
	private static final String RegexSoundFilename = ".*ogg$";

	private Avg avg;
	private TPack tPack;
	private File dataPath, savePath, localPath;
	/**
	 * Asset file names per folder, keyed by group name plus language path (for example "img" plus
	 * the language suffix). Filled once in the constructor and read by loadBytesFromAssetsSub.
	 */
	private final Map<String, Set<String>> assetsSet = new HashMap<>();
	/**
	 * Plain-text header that marks a text file as stored without XOR.
	 */
	private final byte[] nonencode = {';', 'n', 'o', 'n', ' ', 'e', 'n', 'c', 'o', 'd', 'e'};
	/**
	 * Single-entry cache shared by putStorage, putCache, getCache and loadTextCache.
	 */
	private StorageCache cache;

	@SuppressWarnings("unused")
	TStorageBeta(Avg avg, String dataPath, String savePath) {
		// The cache and the avg reference are set first because makeBasePath and getExternalSd
		// read avg.
		cache = new StorageCache();
		this.avg = avg;
		localPath = avg.getFilesDir();
		this.dataPath = makeBasePath(dataPath, null);
		this.savePath = makeBasePath(savePath, SaveDirectory);
		// savePath must already be assigned here, because the .nomedia file is created inside it.
		makeNomedia();

		this.tPack = new TPack(avg);

		String[] sa = {GroupScript, GroupText, GroupImage, GroupChr, GroupSound, GroupSystemImage};
		List<String> list = avg.tLanguage.getPaths();
		// The try wraps the whole language loop, so an exception while listing one folder skips
		// the remaining languages of that group; the group is then absent from assetsSet and
		// lookups return null.
		for (String s : sa) {
			try {
				for (String l : list) {
					String p = s + l;
					assetsSet.put(p, new HashSet<>(Arrays.asList(avg.getAssets().list(p))));
				}
			} catch (Exception ignored) {
			}
		}
	}

	@SuppressWarnings("unused")
	public void destroy() {
		// Removes the .ogg copies that copySound wrote to the internal files folder, printing the
		// folder listing before and after.
		String[] sa = localPath.list();
		for (String s : sa) {
			if (s.matches(RegexSoundFilename)) {
				new File(localPath, s).delete();
			}
			System.out.println(s);
		}
		sa = localPath.list();
		for (String s : sa) {
			System.out.println(s);
		}
	}

	/**
	 * An empty or null rootPath selects the app's external files folder, with subPath appended and
	 * created if given. Otherwise the folder is rootPath (plus subPath) under external_sd or,
	 * failing that, the primary external storage. Folders are created with mkdirs, and its result
	 * is not checked.
	 */
	private File makeBasePath(String rootPath, String subPath) {
		if (rootPath == null || rootPath.isEmpty()) {
			if (subPath != null && !subPath.isEmpty()) {
				File dir = new File(avg.getExternalFilesDir(null), subPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			} else {
				return avg.getExternalFilesDir(null);
			}
		} else {
			File f = getExternalSd();
			if (f == null) {
				f = Environment.getExternalStorageDirectory();
			}
			File dir = ((subPath == null)?new File(f, rootPath):new File(new File(f, rootPath), subPath));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir;
		}
	}

	private File getExternalSd() {
		// A storeType of 1 turns off the external_sd probe, so the primary external storage is
		// used.
		if (avg.settings.storeType == 1) {
			return null;
		}
		else {
			File file = new File(Environment.getExternalStorageDirectory().getPath(), "external_sd");
			if (file.exists() && file.isDirectory()) {
				try {
					// The folder counts as usable only if a temp file can really be created there.
					// The temp file is deleted straight away.
					File file2 = File.createTempFile("__avgfile__test__", null, file);
					if (file2.exists()) {
						file2.delete();
						return file;
					}
				} catch (IOException ignored) {
				}
			}
			return null;
		}
	}

	private void makeNomedia() {
		// A .nomedia file keeps the Android media scanner from indexing the save folder's JPEG
		// thumbnails.
		File file = new File(savePath, NomediaFilename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ignored) {
			}
		}
	}

	File getDataPath() {
		return dataPath;
	}

	void initializePack() {
		tPack.initialize();
	}

	/**
	 * Merges script names from the assets "script" folder and the pack, cuts everything from the
	 * last ".src" on, and sorts them. A name present in both sources appears twice.
	 */
	List<String> getScriptList() {
		Set<String> set = assetsSet.get(GroupScript);
		Set<String> set2 = tPack.getFileList(GroupScript);
		List<String> list = new ArrayList<>();
		if (set != null) {
			for (String s : set) {
				int i = s.lastIndexOf(".src");
				if (i != -1) s = s.substring(0, i);
				list.add(s);
			}
		}
		if (set2 != null) {
			for (String s : set2) {
				int i = s.lastIndexOf(".src");
				if (i != -1) s = s.substring(0, i);
				list.add(s);
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Tries the language-specific folder first, for example "text" plus the language path. The
	 * plain group folder is tried only when the language path is non-empty, since otherwise it is
	 * the same folder again.
	 */
	private byte[] loadBytesFromAssets(String group, String filename, int index) {
		String lang = avg.tLanguage.getPath();
		byte[] b = loadBytesFromAssetsSub(group+lang, filename, index);
		if (b == null) {
			if (lang.length() > 0) {
				b = loadBytesFromAssetsSub(group, filename, index);
			}
		}
		return b;
	}

	private byte[] loadBytesFromAssetsSub(String group, String filename, int index) {
		Set<String> set = assetsSet.get(group);
		if (set != null && set.size() > 0) {
			// TStorageBetaExt picks the real asset name from the listed set for this filename and
			// index. Callers pass 0 for sound, 1 for text and 2 for images.
			TStorageBetaExt ext = new TStorageBetaExt(filename, index);
			String path = ext.getFilename(set);
			if (path != null) {
				try {
					DataInputStream in = new DataInputStream(avg.getAssets().open(new File(group, path).getPath()));
					try {
						// The buffer size comes from available(). The loop keeps reading until it
						// is full or the stream ends; any exception makes the method return null.
						int available = in.available();
						byte[] b = new byte[available];
						int read;
						int remain = available;
						while (remain > 0) {
							read = in.read(b, available-remain, remain);
							if (read == -1) {
								break;
							}
							remain -= read;
						}
						return b;
					} finally {
						in.close();
					}
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Works on the array in place. With the header, the bytes come back untouched, header
	 * included, so it becomes the first text line. Without it, every byte is XORed with
	 * EncryptCode. Arrays shorter than the header are always XORed.
	 */
	private byte[] checkNonEncode(byte[] b) {
		if (b == null) return null;

		boolean nonEncode;
		if (b.length >= nonencode.length) {
			int i = 0;
			for (i=0; i<nonencode.length; i++) {
				if (nonencode[i] != b[i]) {
					break;
				}
			}
			nonEncode = (i == nonencode.length);
		}
		else {
			nonEncode = false;
		}
		// data without the ";non encode" header is encrypted
		if (!nonEncode) {
			for (int i=0; i<b.length; i++) {
				b[i] = (byte)(b[i] ^ EncryptCode);
			}
		}
		return b;
	}

	private byte[] loadTextFromAssets(String group, String filename) {
		return checkNonEncode(loadBytesFromAssets(group, filename, 1));
	}

	@SuppressWarnings("unused")
	List<String> loadText(String apath) {
		// Splits "group/name" at the first slash: "chr/a/b" gives group "chr" and name "a/b". A
		// path with no slash uses the text group.
		int i = apath.indexOf('/');
		if (i == -1) {
			return loadText(GroupText, apath);
		}
		else {
			return loadText(apath.substring(0, i), apath.substring(i+1));
		}
	}

	List<String> loadText(String group, String filename) {
		byte[] b = loadTextFromAssets(group, filename);
		if (b == null) {
			// Pack data is passed to encodeText as returned, without the non-encode check that the
			// asset path applies.
			b = tPack.read(group, filename, 1);
			if (b == null) {
				return null;
			}
		}
		return encodeText(b);
	}

	@SuppressWarnings("unused")
	List<String> loadTextFromDataPath(String filename) {
		// The regex only needs the name to end in "txt", so "note" becomes "note.txt" but "mytxt"
		// is left unchanged.
		if (!filename.matches(RegexTextFilename)) {
			filename += ".txt";
		}
		File file = new File(dataPath, filename);
		if (file.isFile()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					int available = in.available();
					byte[] bytes = new byte[available];
					// A single read sized by available(). The bytes then go through the same
					// header/XOR check as asset text.
					in.read(bytes, 0, available);
					return encodeText(checkNonEncode(bytes));
				} finally {
					in.close();
				}
			} catch (Exception ignored) {}
		}
		return null;
	}

	List<String> loadTextCache(String filename) {
		byte[] b = cache.get(filename);
		return (b==null)?null:encodeText(b);
	}

	/**
	 * Decodes the bytes as UTF-8 and splits them into lines without terminators. If reading fails,
	 * the lines read so far are returned, not null.
	 */
	List<String> encodeText(byte[] b) {
		if (b == null) return null;
		List<String> list = new ArrayList<>();
		try {
			BufferedReader bfr = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = bfr.readLine()) != null) {
					list.add(line);
				}
			} finally {
				bfr.close();
			}
		} catch (Exception ignored) {}
		return list;
	}

	Bitmap loadSystemImage(String filename) {
		return loadImage(GroupSystemImage, filename, true);
	}

	Bitmap loadImage(String apath) {
		int i = apath.indexOf('/');
		if (i == -1) {
			return loadImage(GroupImage, apath, true);
		}
		else {
			return loadImage(apath.substring(0, i), apath.substring(i+1), true);
		}
	}

	Bitmap loadImage(String group, String filename) {
		return loadImage(group, filename, true);
	}

	/**
	 * Assets are tried before the pack. On OutOfMemoryError the decode is retried once after gc()
	 * in ARGB_4444, which uses half the memory per pixel of ARGB_8888. Any failure shows a toast,
	 * and a dialog if showDialog is set, except for the name "capture". In debug mode a failure
	 * also turns off skip and auto.
	 */
	Bitmap loadImage(String group, String filename, boolean showDialog) {
		byte[] b = loadBytesFromAssets(group, filename, 2);
		if (b == null) {
			b = tPack.read(group, filename, 2);
		}
		Bitmap bm = null;
		if (b != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				bm = BitmapFactory.decodeByteArray(b, 0, b.length, opt);
			}
			catch (OutOfMemoryError ignored) {
				System.gc();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bm = BitmapFactory.decodeByteArray(b, 0, b.length, opt);
			}
		}
		if (bm == null) {
			if (!"capture".equals(filename)) {
				Toast.makeText(avg, "file not found: " + group + "/" + filename, Toast.LENGTH_SHORT).show();
				if (showDialog) {
					new AlertDialog.Builder(avg)
							.setMessage("file not found: " + group + "/" + filename)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(true)
							.create()
							.show();
				}
				if (avg.debugFlag) {
					avg.setSkipFlag(false);
					avg.setAutoFlag(false);
				}
			}
		}
		return bm;
	}

	@SuppressWarnings("unused")
	String copySound(String apath) {
		int i = apath.indexOf('/');
		if (i == -1) {
			// A sound path with no slash defaults to the "se" group.
			return copySound("se", apath);
		}
		else {
			return copySound(apath.substring(0, i), apath.substring(i+1));
		}
	}

	@SuppressWarnings("unused")
	String copySound(String group, String filename) {
		if (!filename.matches(RegexSoundFilename)) {
			filename += ".ogg";
		}
		// The asset lookup always uses the sound folder whatever group is given; group is used
		// only for the pack fallback. Names without ".ogg" get it appended first.
		byte[] b = loadBytesFromAssets(GroupSound, filename, 0);
		if (b != null) {
			// The copy goes to the internal files folder under the bare file name, replacing any
			// earlier copy. destroy() later deletes these .ogg files.
			File f = new File(localPath, filename);
			try {
				OutputStream out = new FileOutputStream(f);
				try {
					out.write(b, 0, b.length);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				return null;
			}
			return f.getAbsolutePath();
		}
		else {
			return tPack.copy(group, filename, 0);
		}
	}

	@SuppressWarnings("unused")
	String copyFilePack2(String filename) {//ファイルをパッケージからアプリデバイスにコピー
		File f = new File(localPath, filename);
		Resources r = avg.getResources();
		// The raw resource is looked up by the last path component of filename; an identifier of 0
		// means there is no such resource, and null is returned.
		int resId = r.getIdentifier(new File(filename).getName(), "raw", avg.getPackageName());
		if (resId != 0) {
			byte[] buf = new byte[4096];
			boolean ok = false;
			try {
				InputStream in = r.openRawResource(resId);
				try {
					OutputStream out = new FileOutputStream(f);
					try {
						int r2;
						while ((r2 = in.read(buf)) > 0) {
							out.write(buf, 0, r2);
						}
						// ok is set only after the whole stream is copied, so a partial copy that
						// ends in an IOException returns null. The output file is still left on
						// disk.
						ok = true;
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException ignored) {}
			
			if (ok) {
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Code 0 forces the XOR. -83 is the encrypted form of the marker byte 10. Any other code, such
	 * as the plain 10 written in debug mode, leaves the bytes as they are.
	 */
	private void enc(int code, byte[] b) {
		if (code == 0 || code == -83) {
			for (int i=0; i<b.length; i++) {
				b[i] = (byte)(b[i] ^ EncryptCode);
			}
		}
	}

	/**
	 * global.save holds: marker byte, hash length, MD5 hash of the data, data. Outside debug mode
	 * all four parts are XORed. kidoku.save is always XORed, even in debug mode, and holds the
	 * flag bytes with no header.
	 */
	void saveGlobalData() {
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(savePath, GlobalFilename)));
			try {
				byte[] b = {10};
				byte[] data = avg.globaldata.saveBeta();
				// The hash is taken before the data is XORed, so loadGlobalData compares it
				// against the decrypted data.
				byte[] hash = MessageDigest.getInstance("MD5").digest(data);
				byte[] blen = {(byte) hash.length};
				if (!avg.debugFlag) {
					enc(0, data);
					enc(0, blen);
					enc(0, hash);
					enc(0, b);
				}
				out.write(b);
				out.write(blen);
				out.write(hash);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception ignored) {}

		try {
			BufferedOutputStream out2 = new BufferedOutputStream(new FileOutputStream(new File(savePath, KidokuFilename)));
			try {
				byte[] b2 = avg.globaldata.flags.saveKidokuFlags();
				enc(0, b2);
				out2.write(b2);
			} finally {
				out2.close();
			}
		} catch (Exception ignored) {}
	}

	@SuppressWarnings("unused")
	public boolean loadGlobalData() {
		File file = new File(savePath, GlobalFilename);
		if (!file.isFile()) {
			// A missing global file counts as success, so a first launch loads defaults without an
			// error.
			return true;
		}//ゲームセーブデータ無しは成功と表示する
		boolean ok = false;
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				if (in.available() > 2) {
					byte[] b = new byte[1];
					in.read(b);
					byte[] blen = new byte[1];
					in.read(blen);
					// The marker byte read first decides whether the hash length, hash and data
					// are decrypted. For example, a marker of -83 gives blen 16 after XOR for an
					// MD5 hash.
					enc(b[0], blen);
					if (in.available() > blen[0]) {
						byte[] hash = new byte[blen[0]];
						in.read(hash);
						enc(b[0], hash);
						byte[] data = new byte[in.available()];
						in.read(data);
						enc(b[0], data);
						byte[] calchash = MessageDigest.getInstance("MD5").digest(data);
						// Data is handed to globaldata only if the stored length matches the MD5
						// length (16) and every hash byte matches. A mismatch returns false and
						// skips the read-flag file.
						if (blen[0] == calchash.length) {
							boolean match = true;
							for (int i = 0; i < blen[0]; i++) {
								if (hash[i] != calchash[i]) match = false;
							}
							if (match) {
								avg.globaldata.loadBeta(avg, data);
								ok = true;
							}
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception ignored) {}
		if (!ok) return false;

		try {
			BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(new File(savePath, KidokuFilename)));
			try {
				ByteArrayOutputStream b2 = new ByteArrayOutputStream();
				try {
					int read;
					byte[] buf = new byte[4096];
					while ((read = in2.read(buf, 0, buf.length)) != -1) {
						b2.write(buf, 0, read);
					}
					byte[] bb2 = b2.toByteArray();
					// The read-flag file is always decrypted with code 0, matching saveGlobalData.
					// If it is missing or unreadable the method still returns true.
					enc(0, bb2);
					avg.globaldata.flags.loadKidokuFlags(bb2);
				} finally {
					b2.close();
				}
			} finally {
				in2.close();
			}
		} catch (Exception ignored) {}
		return true;
	}

	/**
	 * The slot file holds: marker byte; three 16-bit little-endian lengths; the imeienc, title and
	 * message bytes; the marker byte again; the local data. Only the low 16 bits of each length
	 * are stored. The strings use the platform default charset. The data comes from avg.localdata,
	 * not from the local argument.
	 */
	void saveLocalData(LocalData local, String filename) {
		File file = new File(savePath, filename);
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				byte[] b = avg.localdata.saveBeta();
				String imeienc = avg.settings.imeienc;
				String title = avg.localdata.script.getSaveTitle();
				String message = avg.localdata.script.getMessage();
				// With no script message, the visible choice captions are used, else the script's
				// saveMessage if set.
				if (message == null || message.length() == 0) {
					if (avg.tSelect.getVisible()) {
						message = avg.tSelect.getCaptions();
					}
					else if (avg.tScript.saveMessage != null) {
						message = avg.tScript.saveMessage;
					}
				}
				byte[] b2 = {10};
				byte[] a = new byte[0];
				byte[] a2 = new byte[0];
				byte[] a3 = new byte[0];
				if (imeienc != null) {
					a = imeienc.getBytes();
				}
				if (title != null) {
					a2 = title.getBytes();
				}
				if (message != null) {
					a3 = message.getBytes();
				}
				if (!avg.debugFlag) {
					enc(0, b2);
					enc(0, a);
					enc(0, a2);
					enc(0, a3);
					enc(0, b);
				}
				out.write(b2);
				// The lengths are taken after the XOR, which keeps lengths the same, and are
				// written in plain form.
				out.write(a.length & 0xFF);
				out.write(a.length>>8 & 0xFF);
				out.write(a2.length & 0xFF);
				out.write(a2.length>>8 & 0xFF);
				out.write(a3.length & 0xFF);
				out.write(a3.length>>8 & 0xFF);
				if (a.length > 0) out.write(a);
				if (a2.length > 0) out.write(a2);
				if (a3.length > 0) out.write(a3);
				out.write(b2);
				out.write(b);
			} finally {
				out.close();
			}
		} catch (Exception ignored) {}
	}

	@SuppressWarnings("unused")
	boolean loadLocalData(LocalData local, String filename) {
		boolean ok = false;
		File file = new File(savePath, filename);
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				byte[] b = new byte[1];
				in.read(b);
				byte[] b2 = new byte[6];
				in.read(b2);
				int imeiencLen = (b2[0] & 0xFF) | (b2[1] & 0xFF)<<8;
				int titleLen = (b2[2] & 0xFF) | (b2[3] & 0xFF)<<8;
				int scriptLen = (b2[4] & 0xFF) | (b2[5] & 0xFF)<<8;
				// Reads the three strings plus the second marker byte (the +1) in one call only to
				// skip them. The rest of the stream is the local data, decrypted according to the
				// first marker byte.
				byte[] a = new byte[imeiencLen + titleLen + scriptLen + 1];
				in.read(a);
				byte[] a2 = new byte[in.available()];
				in.read(a2);
				enc(b[0], a2);
				local.loadBeta(a2);
				ok = true;
			} finally {
				in.close();
			}
		} catch (Exception ignored) {}
		return ok;
	}

	@SuppressWarnings("unused")
	public String[] loadLocalDataStrings(String filename) {
		String[] strs = new String[3];
		File file = new File(savePath, filename);
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				byte[] b = new byte[1];
				in.read(b);
				byte[] b2 = new byte[6];
				in.read(b2);
				int imeiencLen = (b2[0] & 0xFF) | (b2[1] & 0xFF)<<8;
				int titleLen = (b2[2] & 0xFF) | (b2[3] & 0xFF)<<8;
				int scriptLen = (b2[4] & 0xFF) | (b2[5] & 0xFF)<<8;
				if (imeiencLen > 0) {
					byte[] a = new byte[imeiencLen];
					in.read(a);
					enc(b[0], a);
					strs[0] = new String(a);
					// Above Android 9, when the manifest metadata avg.save_id is false, the stored
					// id is replaced by the current settings.imeienc.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !avg.getMetadataBoolean("avg.save_id", true)) {
						strs[0] = avg.settings.imeienc;
					}
				}
				if (titleLen > 0) {
					byte[] a2 = new byte[titleLen];
					in.read(a2);
					enc(b[0], a2);
					strs[1] = new String(a2);
				}
				if (scriptLen > 0) {
					byte[] a3 = new byte[scriptLen];
					in.read(a3);
					enc(b[0], a3);
					strs[2] = new String(a3);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			strs[0] = "error";
			strs[1] = null;
			strs[2] = null;
		}
		return strs;
	}

	boolean isExistsDataPath(String filename) {
		return new File(dataPath, filename).exists();
	}

	/**
	 * Reads a whole save-folder file with one read sized by available(). Returns null if the file
	 * cannot be opened or read.
	 */
	byte[] getStorageSavePath(String filename) {
		byte[] b = null;
		try {
			FileInputStream in = new FileInputStream(new File(savePath, filename));
			try {
				int available = in.available();
				b = new byte[available];
				in.read(b, 0, available);
			} finally {
				in.close();
			}
		} catch (Exception ignored) {
			b = null;
		}
		return b;
	}

	void putStorage(String filename, byte[] b) {
		// The bytes are cached before the write, so getCache and loadTextCache return them even if
		// the file write fails.
		cache.put(filename, b);
		File file = new File(dataPath, filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(b);
			} finally {
				out.close();
			}
		} catch (IOException ignored) {}
	}

	void putStorageJpegDataPath(String filename, Bitmap bmp) {
		File file = new File(dataPath, filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 86, out);
			} finally {
				out.close();
			}
		} catch (Exception ignored) {}
	}

	void putStorageJpegSavePath(String filename, Bitmap bmp) {
		File file = new File(savePath, filename);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 86, out);
			} finally {
				out.close();
			}
		} catch (Exception ignored) {}
	}

	String getTimeStampSavePath(String filename) {
		String s = null;
		File file = new File(savePath, filename);
		if (file.exists()) {
			long date = file.lastModified();
			// The file's modification time is formatted as year/month/day hour:minute, for example
			// "2020/01/05 09:30". Returns null when the file does not exist.
			s = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE).format(new Date(date));
		}
		return s;
	}

	void rmDataFile(String filename) {
		File file = new File(dataPath, filename);
		if (file.exists()) {
			file.delete();
		}
	}

	@SuppressWarnings("unused")
	void rmDataFolder(String path) {
		// Only the last component of path is used, resolved inside the app's internal files
		// folder.
		File file = new File(avg.getFilesDir().getPath(), new File(path).getName());
		file.delete();
	}

	@SuppressWarnings("unused")
	void rmSaveFile(String filename) {
		File file = new File(savePath, filename);
		if (file.exists()) {
			file.delete();
		}
	}

	@SuppressWarnings("unused")
	void rmSaveDir() {
		rmRecursive(savePath);
	}

	/**
	 * Deletes depth first, because File.delete removes a directory only once it is empty.
	 */
	private void rmRecursive(File file) {
		if (!file.exists()) return;

		if (file.isFile()) {
			file.delete();
		}
		else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				rmRecursive(f);
			}
			file.delete();
		}
	}

	void putCache(String filename, byte[] b) {
		cache.put(filename, b);
	}

	byte[] getCache(String filename) {
		return cache.get(filename);
	}

	@SuppressWarnings("unused")
	private class StorageCache {
		public String filename;
		public byte[] data;
		public void put(String n, byte[] s) {
			filename = n;
			data = s;
		}
		public byte[] get(String n) {
			return (filename!=null && filename.equals(n))?data:null;
		}
	}
}
