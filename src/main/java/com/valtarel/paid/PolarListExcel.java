/*
 * Creates the polar folder on external storage if needed, then returns the names of the entries
 * that XlsFileOrDirFilter accepts, sorted with FileNameComparator22. It returns null when the
 * folder does not exist, or a one-element "no polar found" marker when nothing matches.
 */
package com.valtarel.paid;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import unnamed.FileNameComparator22;
import unnamed.XlsFileOrDirFilter;

public class PolarListExcel {

    public static CharSequence[] getPolarListExcel() {

        String path = Environment.getExternalStorageDirectory() + "/sailgrib/polar/";

        File f = new File(path);

        try
        {
            // mkdirs returns false rather than throwing when the folder already exists. A
            // SecurityException is ignored because exists() below decides the outcome.
            f.mkdirs();
        }
        catch (SecurityException e)
        {
            // ignored: the folder's existence is checked below
        }

        // If the polar folder does not exist, return null
        if (f.exists())
        {
            // Get the polar file names in the polar folder
            File[] files = f.listFiles(new XlsFileOrDirFilter());
            CharSequence[] result;
            // listFiles returns null on an I/O error; both null and an empty array lead to the
            // marker.
            if (files != null && files.length > 0)
            {
                Arrays.sort(files, new FileNameComparator22());
                result= new CharSequence[files.length];

                for(int i=0;i<files.length;i++)
                {

                    result[i] = files[i].getName();
                }
            }
            else
            {
                // PolarEditActivity compares the first entry against this exact text.
                result = new CharSequence[1];
                result[0] = "no polar found";
            }

            return result;
        }
        else
        {
            return null;
        }
    }
}
