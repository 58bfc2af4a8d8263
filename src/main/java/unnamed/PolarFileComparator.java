package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts polars by lower-cased name.
 */
public final class PolarFileComparator implements Comparator<File> {
	final SetWeatherRoutingActivity activity;

	public PolarFileComparator(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(File a, File b) {
		return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
	}
}
