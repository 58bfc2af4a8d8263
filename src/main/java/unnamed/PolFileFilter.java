/*
 * Accepts file names ending in ".pol"; the check is case-sensitive, so "a.POL" is rejected.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PolFileFilter implements FilenameFilter {
       public boolean accept(File dir, String name) {
               return (name.endsWith(".pol"));
       }
}
