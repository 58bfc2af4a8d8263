// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// zip extraction and folder clean-up.
package com.brinotor.android.nms.core.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /** Extracts the zip stream into the folder (the stream is left open). */
    public static void extractFile(InputStream in, String destDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        File root = new File(destDir).getCanonicalFile();
        ZipEntry e;
        while ((e = zis.getNextEntry()) != null) {
            File f = new File(root, e.getName()).getCanonicalFile();
            if (!f.getPath().startsWith(root.getPath())) throw new IOException("Bad zip entry " + e.getName());
            if (e.isDirectory()) f.mkdirs();
            else StreamUtils.copy(zis, f);
        }
    }

    public static void extractFile(InputStream in, Context context, String destDir) throws IOException {
        extractFile(in, destDir);
    }

    /** Deletes the folder's content (the folder stays or is made); true when it is empty after. */
    public static boolean cleanupDir(File dir) {
        if (!dir.exists()) return dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) cleanupDir(f);
                f.delete();
            }
        }
        String[] left = dir.list();
        return left != null && left.length == 0;
    }
}
