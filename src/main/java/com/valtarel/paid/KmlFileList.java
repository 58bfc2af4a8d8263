/*
 * Lists the names of the files in a folder on external storage that KmlFileFilter accepts,
 * creating the folder first, sorting them with FileSortComparator and keeping the chosen file name
 * in a static field. Returns null if the folder still does not exist, and a one-entry placeholder
 * array when it holds no accepted files.
 */
package com.valtarel.paid;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import unnamed.FileSortComparator;
import unnamed.KmlFileFilter;

public class KmlFileList {
    public static String selectedFile;

    public static String[] getKmlList(String kml_folder, String selected_file){
        selectedFile = selected_file;
    /*creates the folder if it does not exist*/
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/" + kml_folder);
        try{
            folder.mkdirs();
        }catch(SecurityException e){
        }
        // set up the file list
        String[] result = null;
        if (folder.exists()) {
            File[] files = folder.listFiles(new KmlFileFilter());
            // listFiles gives null on an I/O error, which is treated the same as an empty folder.
            int size = files == null ? 0 : files.length;
            if (size > 0) {
                Arrays.sort(files, new FileSortComparator());
                result = new String[size];
                for (int i = 0; i < size; i++) {
                    result[i] = files[i].getName();
                }
            } else {
                result = new String[1];
                result[0] = "no kml file found";
            }
        }
        return result;
    }
}
