package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * GRIB files of the download folder offered as current GRIB (cf. GribFileFilter3).
 */
public final class CurrentGribFileFilter implements FilenameFilter {
	final SetWeatherRoutingActivity activity;

	public CurrentGribFileFilter(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz");
	}
}
