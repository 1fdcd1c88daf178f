/*
 * Deletes files and folder trees by path. DeleteFolder picks delFile or deleteDirectory by what
 * the path is, and every method returns false when nothing was removed.
 */
package cn.gov.dalvenia.util;

import java.io.File;

/**
 * Files and folders on the SD card, by absolute path.
 */
public class SDFileUtil {

	public static boolean fileIsExist(String path) {
		return new File(path).exists();
	}

	/** Deletes a single file. */
	public static boolean delFile(String path) {
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/** Deletes a file, or an empty folder. */
	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.exists() && f.delete();
	}

	/** Deletes a folder with all it holds. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		// A missing path or a plain file returns false here, with nothing deleted.
		if (!dir.isDirectory()) {
			return false;
		}
		// Children are deleted depth first and their failures are ignored; the folder's own delete
		// then fails, returning false, if anything is left inside.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/** Deletes a file or a folder, whichever the path is. */
	public static boolean DeleteFolder(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		return f.isFile() ? delFile(path) : deleteDirectory(path);
	}
}
