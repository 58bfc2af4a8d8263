/*
 * Accepts text, CSV and log file names, including bz2-compressed .txt and .csv files. Matching is
 * case-sensitive and the directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class TextDataFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return (filename.endsWith(".txt")||filename.endsWith(".txt.bz2")||filename.endsWith(".csv")||filename.endsWith(".csv.bz2")||filename.endsWith(".log"));
	}

}
