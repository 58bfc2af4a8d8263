package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * GRIB files of the download folder offered as second wind GRIB (cf. GribFileFilter3).
 */
public final class GribFileFilter4 implements FilenameFilter {
	final SetWeatherRoutingActivity activity;

	public GribFileFilter4(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz");
	}
}
