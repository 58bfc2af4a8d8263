/*
 * Switches a MapView to an online tile source whose base URL comes from the noaa_tile_server_url
 * preference, with a built-in server as the default.
 */
package com.valtarel.chart;

import android.preference.PreferenceManager;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;

public class NoaaOnline {

    private OnlineTileSourceBase tileSource;
    private MapView mapView;

    public NoaaOnline(MapView map) {
    	this.mapView = map;
        String[] baseURLs = new String[] {PreferenceManager.getDefaultSharedPreferences(map.getContext())
                .getString("noaa_tile_server_url", "https://tileservice.charts.noaa.gov/tiles/wmts/50000_1/")};
        // Empty name, zoom 0 to 16, 256-pixel PNG tiles.
        tileSource = new XYTileSource("", 0, 16, 256, ".png", baseURLs);
    }

    public void enable(){
        // Registered with TileSourceFactory before it is set on the map.
        TileSourceFactory.addTileSource(this.tileSource);
        this.mapView.setTileSource(this.tileSource);
    }
}
