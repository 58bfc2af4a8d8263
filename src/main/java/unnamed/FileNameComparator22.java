/*
 * Orders File objects by name ignoring case: both names are lowercased with the default locale,
 * then compared lexicographically, so "Beta.pol" sorts after "alpha.pol".
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator22 implements Comparator
{

	public int compare(Object fileA, Object fileB)
	{
		return (compareFileNames( (File)fileA, (File)fileB ));
	}

	public int compareFileNames(File fileA, File fileB)
	{
		String aName = fileA.getName();
		aName = aName.toLowerCase();
		String bName = fileB.getName();
		bName = bName.toLowerCase();

		return (String.valueOf(aName).compareTo(bName));
	}

}
