package com.valtarel.paid;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import unnamed.FileNameComparator3;
import unnamed.PolFileOrDirFilter;

public class PolarList 
{
	/**
	 * Returns sorted .pol file names. An empty folder gives the single placeholder "no polar
	 * found". Returns null only when the folder does not exist.
	 */
	public static CharSequence[] getPolarList() 
	{
		String path = Environment.getExternalStorageDirectory() + "/sailgrib/polar/";
		
		File f = new File(path);
		
		try
		{
			// Creates the folder on first use. A failure only shows up through exists() below.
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
			File[] files = f.listFiles(new PolFileOrDirFilter());
			CharSequence[] result;
			if (files != null && files.length > 0) 
			{
				Arrays.sort(files, new FileNameComparator3());
				result = new CharSequence[files.length];

				for(int i=0;i<files.length;i++) 
				{
					result[i] = files[i].getName();
				}
			}
			else
			{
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
