/*
 * Accepts directories and any name containing ".pol" anywhere, so "race.polar" and "x.pol.bak"
 * also pass; directories are detected by resolving the name against dir.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class PolFileOrDirFilter implements FilenameFilter {


       public PolFileOrDirFilter() {
		   super();
       }

       public boolean accept(File dir, String name) {
               File f = new File(dir,name);
               return name.contains(".pol") || f.isDirectory();
       }
}
