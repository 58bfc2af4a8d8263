package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter class for kml file listing
 */
public final class KmlFileFilter2 implements FilenameFilter {
	public KmlFileFilter2() {}

	public boolean accept(File dir, String name) {    	
		// Accepts ".kml" anywhere in the name, case-sensitively. "a.kml.bak" passes; "A.KML" does
		// not.
		return (name.contains(".kml"));
	}
}
