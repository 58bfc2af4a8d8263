package com.valtarel.util;

import android.os.StatFs;

import java.io.File;

/**
 * Free space of the file system holding a folder.
 */
public class StorageUtils {

	private StorageUtils() {
	}

	/**
	 * @return bytes available to the app on the file system of f
	 */
	public static float bytesAvailable(File f) {
		StatFs stat = new StatFs(f.getPath());
		return (float) stat.getBlockSizeLong() * (float) stat.getAvailableBlocksLong();
	}
}
