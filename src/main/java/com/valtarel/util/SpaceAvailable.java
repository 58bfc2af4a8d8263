package com.valtarel.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free and total space of the internal storage in GB (1024^3 bytes), of the external storage in MB
 * (1024^2 bytes, the unit of the chart sizes).
 */
public class SpaceAvailable {

    private static final double GIGA = 1024.0 * 1024.0 * 1024.0;
    private static final double MEGA = 1024.0 * 1024.0;

    /** Space an app can still write on the internal data partition. */
    public static double getUsableSpaceForInternalMemory() {
        File path = Environment.getDataDirectory();
        return path.getUsableSpace() / GIGA;
    }

    public static double getTotalSpaceForInternalMemory() {
        File path = Environment.getDataDirectory();
        return path.getTotalSpace() / GIGA;
    }

    /** Available space of the external storage root. */
    public static double getAvailableExternalMemorySize() {
        return getAvailableExternalMemorySizeForPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Available space of the file system holding path (0 when it cannot be read). */
    public static double getAvailableExternalMemorySizeForPath(String path) {
        try {
            StatFs stat = new StatFs(path);
            return (double) stat.getAvailableBlocksLong() * (double) stat.getBlockSizeLong() / MEGA;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
