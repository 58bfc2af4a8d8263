package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * VR boats of sailgrib/polar_vr: one folder per boat, holding a .pol file per sail.
 */
public final class VrPolarFileFilter implements FilenameFilter {
	final SetWeatherRoutingActivity activity;

	public VrPolarFileFilter(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String name) {
		return new File(dir, name).isDirectory();
	}
}
