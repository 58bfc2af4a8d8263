/*
 * Accepts only names ending in .mbtiles or .sgtiles; the match is case-sensitive and ignores the
 * directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class ChartTilesFilenameFilter implements FilenameFilter
{

	public boolean accept(File dir, String name)
	{
		return (name.endsWith(".mbtiles")) || (name.endsWith(".sgtiles"));
	}
}
