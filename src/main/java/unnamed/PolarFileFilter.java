/*
 * Accepts names ending in .pol in any letter case; the directory and the held activity are not
 * consulted.
 */
package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Polar files (.pol) of sailgrib/polar.
 */
public final class PolarFileFilter implements FilenameFilter {
	final SetWeatherRoutingActivity activity;

	public PolarFileFilter(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String name) {
		// For example, BOAT.POL passes.
		return name.toLowerCase().endsWith(".pol");
	}
}
