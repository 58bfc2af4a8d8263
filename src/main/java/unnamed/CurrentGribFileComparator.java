package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts GRIB files newest first, so the last download comes at the top of the list.
 */
public final class CurrentGribFileComparator implements Comparator<File> {
	final SetWeatherRoutingActivity activity;

	public CurrentGribFileComparator(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(File a, File b) {
		return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
	}
}
