/*
 * Builds a map of storage volumes from the app's per-volume files directories, reading each one's
 * mount state and sizes at call time.
 */
package cn.gov.dalvenia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * The device's storage volumes, keyed by mount path.
 */
public class SDCardUtil {

	public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
		HashMap<String, SDCardInfo> infos = new HashMap<String, SDCardInfo>();
		// There is one entry per volume, and volumes not available now give null entries that are
		// skipped; the keys are these app directories, not volume roots.
		File[] dirs = context.getExternalFilesDirs(null);
		for (File dir : dirs) {
			if (dir == null) {
				continue;
			}
			SDCardInfo info = new SDCardInfo();
			info.path = dir.getPath();
			info.isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
			info.total = dir.getTotalSpace();
			info.free = dir.getFreeSpace();
			infos.put(info.path, info);
		}
		return infos;
	}
}
