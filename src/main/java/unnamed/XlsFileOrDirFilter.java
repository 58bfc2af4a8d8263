/*
 * Accepts directories and any name containing ".xls", so "data.xlsx" also passes; directories are
 * detected by resolving the name against dir.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class XlsFileOrDirFilter implements FilenameFilter {


       public XlsFileOrDirFilter() {
       }

       public boolean accept(File dir, String name) {
               File f = new File(dir,name);
               return name.contains(".xls") || f.isDirectory();
       }
}
