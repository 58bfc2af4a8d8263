/*
 * Shows MBTiles chart files as a map overlay. The constructor resolves each file name against the
 * chart directory preference, opens the matching archives and wraps them in a provider, a provider
 * array and a TilesOverlay. addOverlay, enable and disable then act on that overlay, while detach
 * and clearCache release the providers.
 */
package com.valtarel.chart;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public class Mbtile {


	private ArrayList<String> fileNames;
	private MapView mapView;
	private mMapTilefileArchiveProvider archiveProvider;
	private MapTileProviderArray providerArray;


	private static Logger logger = Logger.getLogger(Mbtile.class);

	private TilesOverlay overlay;
    private IArchiveFile[] archives;

	/**
	 * Only passed to XYTileSource, which takes base URLs; the provider array built below holds
	 * just the archive provider.
	 */
	private String[] tileUrls = new String[] { "http://i.dont.care.org/" };

	private static final String TAG = Mbtile.class.getSimpleName();

	/**
	 * Named mbtiles, zoom 1 to 20, 256-pixel PNG tiles.
	 */
	private XYTileSource tileSource = new XYTileSource("mbtiles", 1, 20, 256, ".png", tileUrls);

	public Mbtile(MapView mapView, ArrayList<String> fileNames) {

		this.mapView = mapView;
		this.fileNames = fileNames;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// Falls back to the default chart folder under external storage when no custom directory
		// is set.
		String chartDir = pref.getString("custom_chart_directory", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+SailGribApp.getAppContext().getString(R.string.default_chart_dir));
		SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(SailGribApp.getAppContext());

		try {
			// One slot per name, in list order. A missing file, a name of four characters or
			// fewer, or a failed open leaves its slot null.
			archives = new IArchiveFile[fileNames.size()];
			for (int i = 0; i < fileNames.size(); i++) {
				File file =  new File(chartDir+"/"+fileNames.get(i));
				if (file.exists() && fileNames.get(i).length()>4) {
					try {
						archives[i] = MBTilesFileArchive.getDatabaseFileArchive(file);
					} catch (Exception e) {
						Log.e(TAG, "Exception" + e.getMessage());
					}

				}
			}
			archiveProvider = new mMapTilefileArchiveProvider(simpleReceiver, tileSource, archives);
			providerArray = new MapTileProviderArray(tileSource, null, new MapTileModuleProviderBase[] { archiveProvider });

			overlay = new TilesOverlay(providerArray, SailGribApp.getAppContext());
			overlay.setLoadingBackgroundColor(Color.TRANSPARENT);
			// In night mode tiles are drawn with inverted colours; otherwise any earlier filter is
			// cleared.
			if (pref.getBoolean("night_mode", false)) {
				overlay.setColorFilter(TilesOverlay.INVERT_COLORS);
			}
			else {
				overlay.setColorFilter(null);
			}

		} catch (Exception ex) {
			// Any failure is only logged, so the fields built after the failing step stay null.
			Log.e(TAG, "Exception"+ex.getMessage());
		}
	}

	public void addOverlay(){
		// Adds the overlay built by the constructor; it is null if construction failed before the
		// overlay was made.
		this.mapView.getOverlays().add(this.overlay);
	}
	public void detach() {
		if(this.archiveProvider != null)
			this.archiveProvider.detach();
	}
	public void clearCache(){
		if(this.providerArray != null) {
			this.providerArray.detach();
		}
	}

    public void disable(){
        this.overlay.setEnabled(false);
    }
    public void enable(){
        this.overlay.setEnabled(true);
    }
}
