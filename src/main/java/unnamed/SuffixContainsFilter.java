/*
 * Accepts a file name only when it ends with suffix, contains required and does not contain
 * excluded, all case-sensitive. With ".grb", "gfs" and "old", gfs_1.grb passes and gfs_old.grb
 * fails.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixContainsFilter implements FilenameFilter {

	final String suffix;
	
	final String required;
	
	final String excluded;
	
	public SuffixContainsFilter(String suffix, String required, String excluded) {
		this.suffix=suffix;
		this.required=required;
		this.excluded=excluded;
	}
	
	public boolean accept(File dir, String name) {
		return name.endsWith(suffix)&&name.contains(required)&&!name.contains(excluded);
	}

}
