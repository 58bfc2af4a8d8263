/*
 * Accepts only file names ending in .mbtiles or .sgtiles; the match is case-sensitive and the
 * directory is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class TileFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String filename)
	{
		return (filename.endsWith(".mbtiles") || (filename.endsWith(".sgtiles")));
	}
}
