/*
 * Extends osmdroid's TilesOverlay and gives other code access to its tile provider, debug paint,
 * overshoot padding, loading tile and a scratch point and rectangle, through public fields and
 * static getters.
 */
package com.valtarel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The chart tiles overlay: osmdroid's TilesOverlay, with its tile provider, debug paint and tile
 * drawing open to the tile looper (unnamed.TileOverlayLooper).
 */
public class mTilesOverlay extends TilesOverlay {

	public final MapTileProviderBase mTileProvider;
	public final Paint mDebugPaint;
	private final Point mTilePoint = new Point();
	private final Rect mTileRect = new Rect();

	public mTilesOverlay(MapTileProviderBase aTileProvider, Context aContext) {
		super(aTileProvider, aContext);
		this.mTileProvider = aTileProvider;
		// This field hides the inherited field of the same name and is given the same Paint.
		this.mDebugPaint = super.mDebugPaint;
	}

	@Override
	public void onTileReadyToDraw(Canvas c, Drawable currentMapTile, Rect tileRect) {
		// Only calls the superclass; the override adds no behaviour.
		super.onTileReadyToDraw(c, currentMapTile, tileRect);
	}

	/**
	 * The overshoot tile cache count the overlay was set up with.
	 */
	public static int getPadding(mTilesOverlay overlay) {
		return overlay.getOvershootTileCache();
	}

	public static Drawable getLoadingTile(mTilesOverlay overlay) {
		return overlay.userSelectedLoadingDrawable;
	}

	/**
	 * Each call returns the same Point (and getTileRect the same Rect), so every caller shares and
	 * overwrites one instance.
	 */
	public static Point getTilePoint(mTilesOverlay overlay) {
		return overlay.mTilePoint;
	}

	public static Rect getTileRect(mTilesOverlay overlay) {
		return overlay.mTileRect;
	}
}
