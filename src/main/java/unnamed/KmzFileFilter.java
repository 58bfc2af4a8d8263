/*
 * Accepts only names ending in .kmz, case-sensitive, so map.KMZ is rejected; the directory
 * argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class KmzFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".kmz");
	}

}
