/*
 * Compares b's last-modified time with a's to give descending order. Equal times give 0, and a
 * missing file's lastModified of 0 sorts it last.
 */
package unnamed;

import com.valtarel.beacon.LoadBeaconsActivity;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts the mark files newest first.
 */
public final class FileDateComparator implements Comparator<File> {
	final LoadBeaconsActivity activity;

	public FileDateComparator(LoadBeaconsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(File a, File b) {
		return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
	}
}
