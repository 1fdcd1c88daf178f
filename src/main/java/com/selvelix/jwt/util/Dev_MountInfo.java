/*
 * A process-wide singleton that reads the removable card's mount path from the environment on each
 * call.
 */
package com.selvelix.jwt.util;

/**
 * Where the removable SD card is mounted, as the system names it in SECONDARY_STORAGE.
 */
public class Dev_MountInfo {

	private static final Dev_MountInfo INSTANCE = new Dev_MountInfo();

	public static Dev_MountInfo getInstance() {
		return INSTANCE;
	}

	/** The removable card, or null when the system names none. */
	public DevInfo getExternalInfo() {
		String paths = System.getenv("SECONDARY_STORAGE");
		if (paths == null || paths.trim().length() == 0) {
			return null;
		}
		// Only the first of the ':'-separated paths is used: "/storage/sdcard1:/storage/usb0"
		// gives /storage/sdcard1.
		return new DevInfo(paths.split(":")[0]);
	}

	public static class DevInfo {
		private final String path;

		DevInfo(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}
}
