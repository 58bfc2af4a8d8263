package unnamed;

import com.valtarel.chart.ChartTilesFileList;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		return compareFiles((File) a, (File) b);
	}

	/**
	 *
	 * @param a first file
	 * @param b second file
	 * @return newest first when sorting by last modification, otherwise the order of the lower-cased file names
	 */
	public int compareFiles(File a, File b)
	{
		if (ChartTilesFileList.tilesSource.equalsIgnoreCase("lastModified"))
		{
			Long aModified = a.lastModified();
			Long bModified = b.lastModified();
			return bModified.compareTo(aModified);
		}
		else
		{
			String aName = a.getName().toLowerCase();
			String bName = b.getName().toLowerCase();
			return String.valueOf(aName).compareTo(bName);
		}
	}
}
