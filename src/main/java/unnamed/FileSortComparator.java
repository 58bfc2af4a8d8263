/*
 * Orders File objects either newest first or by case-insensitive name, depending on the mode
 * string that KmlFileList.selectedFile holds at the moment of each comparison; any object that is
 * not a File throws ClassCastException.
 */
package unnamed;

import com.valtarel.paid.KmlFileList;

import java.io.File;
import java.util.Comparator;

public final class FileSortComparator implements Comparator
{

	public FileSortComparator()
	{
	}

	public int compare(Object o1, Object o2)
	{
		return compareFiles((File)o1, (File)o2);
	}

	public int compareFiles(File f1, File f2)
	{
		// Newest first when sorting by modification date, otherwise by name
		if(KmlFileList.selectedFile.equalsIgnoreCase("lastModified"))
			return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
		else
			return String.valueOf(f1.getName().toLowerCase()).compareTo(f2.getName().toLowerCase());
	}
}
