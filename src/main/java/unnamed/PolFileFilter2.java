/*
 * Keeps only names ending exactly with ".pol", matched case-sensitively.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PolFileFilter2 implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return name.endsWith(".pol");
	}
}
