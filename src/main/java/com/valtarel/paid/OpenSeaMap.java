/*
 * Builds a tiles overlay for the OpenSeaMap tile source, backed by an mMaptileProviderBasic on the
 * application context. The loading background and lines are transparent and there is no loading
 * drawable, so tiles still loading paint nothing over the map beneath. addOverlay appends the
 * overlay to the map's list, and each call appends the same instance again.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Color;

import com.valtarel.chart.mMaptileProviderBasic;

import org.apache.log4j.Logger;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public class OpenSeaMap {
    private static Logger logger = Logger.getLogger(OpenSeaMap.class);
    private static final String NAME = "OpenSeaMap";
    private TilesOverlay tilesOverlay;
    private MapTileProviderBase tileProvider;
    private MapView mapView;

    public OpenSeaMap(MapView mapView) {

        this.mapView = mapView;
        Context context = SailGribApp.getAppContext();

        tileProvider = new mMaptileProviderBasic(context);
        tilesOverlay = new TilesOverlay(tileProvider, context);

        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        tilesOverlay.setLoadingLineColor(Color.TRANSPARENT);
        tilesOverlay.setLoadingDrawable(null);

        tileProvider.setTileSource(TileSourceFactory.OPEN_SEAMAP);
    }

    public void addOverlay() {
        mapView.getOverlays().add(tilesOverlay);
    }
}
