/*
 * Accepts names ending in .txt, .kml, .gpx or .csv, case-sensitive; compressed forms such as
 * track.txt.bz2 are rejected.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class TrackFileFilter implements FilenameFilter {

	public boolean accept(File dir, String filename) {
		return filename.endsWith(".txt") 
				|| filename.endsWith(".kml") 
				|| filename.endsWith(".gpx")
				|| filename.endsWith(".csv");
	}

}
