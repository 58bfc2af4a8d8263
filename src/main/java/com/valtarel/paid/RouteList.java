/*
 * Lists route file names in the sailgrib/route directory on external storage, creating the
 * directory first if possible. Files pass KmlFileFilter2 and are sorted with FileNameComparator3.
 * An empty directory gives a one-entry array holding "no route found", and a directory that still
 * does not exist gives null.
 */
package com.valtarel.paid;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import unnamed.KmlFileFilter2;
import unnamed.FileNameComparator3;

public class RouteList {

	public static CharSequence[] getRouteList() {
		CharSequence[] routeNames;

		File fa = new File(Environment.getExternalStorageDirectory()+"/sailgrib/route/");
		try {
		  // A refused creation is ignored; the exists check below decides the result.
		  fa.mkdirs();
		}
		catch(SecurityException e){ /* unable to create directory */ }

		if (fa.exists()) {
			File[] routeFiles = fa.listFiles(new KmlFileFilter2());
			// listFiles returns null on an I/O error, which is handled like an empty directory.
			if (routeFiles != null && routeFiles.length > 0) {
				Arrays.sort(routeFiles,new FileNameComparator3());
				routeNames = new CharSequence[routeFiles.length];
				for (int i=0;i<routeFiles.length;i++){
					routeNames[i] = routeFiles[i].getName();
				}
			} else {
				routeNames = new CharSequence[1];
				routeNames[0] = "no route found";
			}
		} else {
			routeNames = null;
		}

		return routeNames;
		
	}
}
