/*
 * Accepts any file name containing ".kml" anywhere, so "track.kml.bak" passes as well as
 * "track.kml".
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class KmlFileFilter implements FilenameFilter
{

	public KmlFileFilter()
	{
	}

	public boolean accept(File dir, String name)
	{
		if(!name.contains(".kml"))
			return false;
		else
			return true;
	}
}
