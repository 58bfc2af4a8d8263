/*
 * Builds a map overlay that draws tiles from offline chart archive files kept in a
 * user-configurable chart directory, showing only charts the chart database marks as owned. The
 * constructor does all the work: it resolves the directory from preferences, opens one archive per
 * owned file into a slot matching its list position, and wraps them in a tile provider and overlay
 * with night-mode colour inversion. If the list is empty or any step throws, the overlay stays
 * null, so the add, enable and disable methods check for null and then do nothing.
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
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public class Sgtile {
    private boolean debug = false;
    private static Logger logger = Logger.getLogger(Sgtile.class);
    private DB_offline_charts chartDb;
    private mMapTilefileArchiveProvider archiveProvider;
    private MapView mapView;
    private MapTileProviderArray tileProvider;
    private mTilesOverlay overlay;
    private static final String TAG = Sgtile.class.getSimpleName();
    /**
     * The tile source array holds only an archive provider and no downloader, so tiles come from
     * the opened archives alone; zoom 1 to 20 with 256-pixel tiles.
     */
    private String[] tileUrls = {"http://i.dont.care.org/"};
    private XYTileSource tileSource = new XYTileSource("sgtiles", 1, 20, 256, ".png", tileUrls);

    public Sgtile(MapView mapview, ArrayList<String> chartlist) {
        this.mapView = mapview;
        chartDb = new DB_offline_charts(Boolean.FALSE);

        Log.d(TAG, "Charts in db: " + chartDb.getChartCount());

        if (chartlist.size() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
            // The custom_chart_directory preference overrides the default, which is the external
            // storage root joined to the default chart directory resource.
            String path = (prefs.getString("custom_chart_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SailGribApp.getAppContext().getString(R.string.default_chart_dir)));

            SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(SailGribApp.getAppContext());
            try {
                // Indexed like chartlist, so any entry that is missing, too short, not owned or
                // fails to open leaves a null slot in that position.
                IArchiveFile[] ars = new IArchiveFile[chartlist.size()];

                for (int i = 0; i < chartlist.size(); i++) {
                    File chart_file = new File(path + "/" + chartlist.get(i));
                    // Names of four characters or fewer are skipped, as is any file that does not
                    // exist on disk.
                    if (chart_file.exists() && (chartlist.get(i).length() > 4)) {
                        // Strips only the last extension to get the database key, e.g.
                        // "bay.sgtiles" becomes "bay" and "a.b.c" becomes "a.b".
                        String chart_name = chartlist.get(i).replaceFirst("[.][^.]+$", "");
                        boolean chartid_owned = chartDb.isOwned(chart_name);
                        boolean chartid_size_ok = chartDb.isSizeCorrect(chart_name, ((chart_file.length() / 1024.0) / 1000.0));
                        // Ownership alone decides whether the archive is opened; the size result
                        // below is only logged.
                        if (chartid_owned) {
                            if (debug){
                                Log.d(TAG, "SgTile chart " + chartlist.get(i) + " is owned: displaying");
                            }
                            logger.info("SgTile chart " + chartlist.get(i) +" is owned: displaying");
                            try {
                                ars[i] = new SGTilesFileArchive(chart_file, false);
                            } catch (Exception e) {
                                Log.e(TAG, "Exception" + e.getMessage());
                            }
                        } else if (chartid_owned == false) {
                            if (debug){
                                Log.d(TAG, "SgTile chart " + chartlist.get(i) + " is not owned: not displaying");
                            }
                            logger.info("SgTile chart " + chartlist.get(i) +" is not owned: not displaying");
                        }

                        if (chartid_size_ok == false) {
                            Log.v(TAG, "For info SgTile chart size " + chartlist.get(i) + " is not correct : " + String.format("actual size is %.2f", (chart_file.length() / 1024.0) / 1024.0) + " / " + String.format("db size is: %.2f", chartDb.getSize(chart_name)));
                            logger.info(TAG + "For info SgTile chart size " + chartlist.get(i) + " is not correct : " + String.format("actual size is %.2f", (chart_file.length() / 1024.0) / 1024.0) + " / " + String.format("db size is: %.2f", chartDb.getSize(chart_name)));
                        }

                    }
                }

                archiveProvider = new mMapTilefileArchiveProvider(simpleReceiver, tileSource, ars);
                tileProvider = new MapTileProviderArray(tileSource,null, new MapTileModuleProviderBase[] { archiveProvider });
                overlay = new mTilesOverlay(tileProvider, SailGribApp.getAppContext());
                overlay.setLoadingBackgroundColor(Color.TRANSPARENT);

                if (prefs.getBoolean("night_mode",false)) {
                    overlay.setColorFilter(TilesOverlay.INVERT_COLORS); //set night mode
                } else {
                    overlay.setColorFilter(null); // set day mode
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.getMessage());
            }
        }
    }

    /**
     * Does nothing when the constructor built no overlay; each call adds the same overlay instance
     * to the map again.
     */
    public void addOverlay() {
        if (overlay != null){
            mapView.getOverlays().add(overlay);
        }
    }

    public void disable() {
        if (overlay!= null) {
            overlay.setEnabled(false);
        }
    }

    public void enable() {
        if (overlay!= null) {
            overlay.setEnabled(true);
        }
    }

}
