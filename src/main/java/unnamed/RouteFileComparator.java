package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts route files by lower-cased name.
 */
public final class RouteFileComparator implements Comparator<File> {

	public RouteFileComparator() {
	}

	public RouteFileComparator(Object owner) {
	}

	@Override
	public int compare(File a, File b) {
		return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
	}
}
