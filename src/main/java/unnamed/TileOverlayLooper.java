/*
 * Draws the tiles of an mTilesOverlay through osmdroid's TileLooper. initialiseLoop sizes the
 * overlay's tile provider for the visible tile range before any tile is visited. handleTile then
 * draws each tile, or the overlay's loading tile, into a tile rectangle held by the overlay. When
 * tile-provider debugging is on, it also draws each tile's name and edges.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.valtarel.chart.mTilesOverlay;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.util.TileLooper;

public class TileOverlayLooper extends TileLooper
{
    final mTilesOverlay overlay;

    public TileOverlayLooper(mTilesOverlay tilesOverlay)
    {
        super();
        overlay = tilesOverlay;
    }

    public void initialiseLoop(int pZoom, int pTileSizePx)
    {
        // Counts the tiles in the inclusive range, then adds the overlay's padding before calling
        // ensureCapacity. Example: upper-left (3,5) and lower-right (6,7) give (7-5+1)*(6-3+1) =
        // 12 tiles.
        int n = (mLowerRight.y - mUpperLeft.y + 1) * (mLowerRight.x - mUpperLeft.x + 1);
        overlay.mTileProvider.ensureCapacity(n + mTilesOverlay.getPadding(overlay));
    }

    public void handleTile(Canvas pCanvas, int pTileSizePx, MapTile pTile, int pX, int pY)
    {
        Drawable currentMapTile = overlay.mTileProvider.getMapTile(pTile);
        ReusableBitmapDrawable reusableBitmapDrawable = null;
        boolean isReusable = false;
        // The type check runs before the null fallback, so a loading tile substituted below is not
        // treated as reusable.
        if (currentMapTile instanceof ReusableBitmapDrawable)
        {
            isReusable = true;
            reusableBitmapDrawable = (ReusableBitmapDrawable) currentMapTile;
        }

        if (currentMapTile == null)
        {
            currentMapTile = mTilesOverlay.getLoadingTile(overlay);
        }

        if (currentMapTile != null)
        {
            // Example: pX=2 and pY=3 with 256-pixel tiles give the rectangle from (512,768) to
            // (768,1024).
            mTilesOverlay.getTilePoint(overlay).set(pX * pTileSizePx, pY * pTileSizePx);
            mTilesOverlay.getTileRect(overlay).set(mTilesOverlay.getTilePoint(overlay).x, mTilesOverlay.getTilePoint(overlay).y, mTilesOverlay.getTilePoint(overlay).x + pTileSizePx, mTilesOverlay.getTilePoint(overlay).y + pTileSizePx);
            if (isReusable)
            {
                // Marks the reusable bitmap as in use before its validity is checked and it is
                // drawn.
                reusableBitmapDrawable.beginUsingDrawable();
            }

            try
            {
                // A bitmap that is no longer valid is replaced by the loading tile instead of
                // being drawn.
                if (isReusable && !((ReusableBitmapDrawable) currentMapTile).isBitmapValid())
                {
                    isReusable = false;
                    currentMapTile = mTilesOverlay.getLoadingTile(overlay);
                }

                overlay.onTileReadyToDraw(pCanvas, currentMapTile, mTilesOverlay.getTileRect(overlay));
            }
            finally
            {
                if (isReusable)
                {
                    reusableBitmapDrawable.finishUsingDrawable();
                }
            }
        }

        // Debug mode recomputes the rectangle because the drawing above is skipped when no tile or
        // loading tile is available. It then draws the tile's name together with the tile's top
        // and left edge lines.
        if (Configuration.getInstance().isDebugTileProviders())
        {
            mTilesOverlay.getTileRect(overlay).set(pX * pTileSizePx, pY * pTileSizePx, pX * pTileSizePx + pTileSizePx, pY * pTileSizePx + pTileSizePx);
            pCanvas.drawText(pTile.toString(), mTilesOverlay.getTileRect(overlay).left + 1, mTilesOverlay.getTileRect(overlay).top + overlay.mDebugPaint.getTextSize(), overlay.mDebugPaint);
            pCanvas.drawLine(mTilesOverlay.getTileRect(overlay).left, mTilesOverlay.getTileRect(overlay).top, mTilesOverlay.getTileRect(overlay).right, mTilesOverlay.getTileRect(overlay).top, overlay.mDebugPaint);
            pCanvas.drawLine(mTilesOverlay.getTileRect(overlay).left, mTilesOverlay.getTileRect(overlay).top, mTilesOverlay.getTileRect(overlay).left, mTilesOverlay.getTileRect(overlay).bottom, overlay.mDebugPaint);
        }
    }

    public void finaliseLoop()
    {
    }
}
