package com.valtarel.util;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the race tracking, Anemomind, chart and log code.
 */
public class mFileUtils {

    /**
     * Copies source to dest, creating dest's folder if needed. Returns true once the copy is done.
     */
    public static boolean copyFileUsingStream(File source, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
        return dest.length() == source.length();
    }

    /** Size in bytes of all the files below directory. */
    public static Long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            length += file.isFile() ? file.length() : folderSize(file);
        }
        return length;
    }

    /** Whether file can be written: writes it (creating it if needed), then removes what it created. */
    public static boolean isFileWritable(File file) {
        boolean existed = file.exists();
        try (FileOutputStream os = new FileOutputStream(file, true)) {
            os.flush();
        } catch (IOException e) {
            return false;
        }
        if (!existed) {
            file.delete();
        }
        return true;
    }

    /** Compresses path into path.bz2, deleting the source afterwards when deleteSource is set. */
    public static void compressbz2(String path, boolean deleteSource) throws IOException {
        File source = new File(path);
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new BZip2CompressorOutputStream(new FileOutputStream(path + ".bz2"))) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
        if (deleteSource) {
            source.delete();
        }
    }
}
