/*
 * Background loader for the _back overlay: it walks its shape reader and builds one
 * ShorelinePolylineBack for each part of each polygon shape. The results go into a new list set on
 * the overlay. The current shape, polygon, points and both loop counters are kept on the overlay
 * through static accessors, so they are overwritten as loading proceeds. Loading ends at the first
 * I/O or format error, at a null shape, or at any other exception. Paths finished before that
 * point are kept.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.ShorelineOverlay_back;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.osmdroid.util.GeoPoint;

public class ShorelineDrawTaskBack extends AsyncTask<Void,Void,Void>
{
  final ShorelineOverlay_back overlay;
  
  public ShorelineDrawTaskBack(ShorelineOverlay_back overlay) {
	  this.overlay = overlay;
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    return loadShapes(params);
  }

  protected Void loadShapes(Void[] params)
  {
    // A new empty list drops any paths from an earlier run.
    ShorelineOverlay_back.setPaths(overlay, new ArrayList<ShorelinePolylineBack>());
    try
    {
      // Only the reader's presence is tested here. Termination comes from next() returning null or
      // throwing.
      while (ShorelineOverlay_back.getShapeReader(overlay) != null)
      {
        try {
            ShorelineOverlay_back.setCurrentShape(overlay, ShorelineOverlay_back.getShapeReader(overlay).next());
        }
        catch (IOException e) {
            Log.e(ShorelineOverlay_back.getTag(), "IOException: " + e.getMessage(), e);
            ShorelineOverlay_back.getLogger(overlay).error("ShorelineOverlay draw IOException: " + e.getMessage());
            break;
        }
        catch (InvalidShapeFileException e) {
            Log.e(ShorelineOverlay_back.getTag(), "InvalidShapeFileException: " + e.getMessage(), e);
            ShorelineOverlay_back.getLogger(overlay).error("ShorelineOverlay ShorelineOverlay InvalidShapeFileException: " + e.getMessage());

            break;
        }
        // A null result means the reader has no more shapes.
        if (ShorelineOverlay_back.getCurrentShape(overlay) == null) {
            break;
        }
        // The total counts all shapes read, polygon or not.
        ShorelineOverlay_back.setPathTotal(overlay, ShorelineOverlay_back.getPathTotal(overlay) + 1);
        // The type is compared by its string name, and non-polygon shapes add nothing to the
        // paths.
        if (ShorelineOverlay_back.getCurrentShape(overlay).getShapeType().toString().equals("POLYGON"))
        {
            ShorelineOverlay_back.setCurrentPolygon(overlay, (PolygonShape)ShorelineOverlay_back.getCurrentShape(overlay));
          if (ShorelineOverlay_back.getCurrentPolygon(overlay) == null)
            break;
          // The value behind setShapesLoaded acts as the index of the polygon part being
          // converted.
          ShorelineOverlay_back.setShapesLoaded(overlay, 0);
          // One polyline per part of the polygon
          while (ShorelineOverlay_back.getShapesLoaded(overlay) < ShorelineOverlay_back.getCurrentPolygon(overlay).getNumberOfParts())
          {
              ShorelineOverlay_back.setCurrentPoints(overlay, ShorelineOverlay_back.getCurrentPolygon(overlay).getPointsOfPart(ShorelineOverlay_back.getShapesLoaded(overlay)));
              // The value behind setDrawnCount holds the number of points in the current part and
              // bounds the loops below.
              ShorelineOverlay_back.setDrawnCount(overlay, ShorelineOverlay_back.getCurrentPoints(overlay).length);
                // When debug is on, the part size and then every point are logged, Y before X.
                if (ShorelineOverlay_back.isDebug(overlay))
            {
              Log.v("mylog", "Part number: " + ShorelineOverlay_back.getShapesLoaded(overlay) + " | Number of Points: " + ShorelineOverlay_back.getDrawnCount(overlay));
              if (ShorelineOverlay_back.isDebug(overlay))
                for (int i = 0; i < ShorelineOverlay_back.getDrawnCount(overlay); ++i)
                  Log.v("mylog", "Part number: " + ShorelineOverlay_back.getShapesLoaded(overlay) + " | Point number: " + i + " | " + ShorelineOverlay_back.getFormat(overlay).format(ShorelineOverlay_back.getCurrentPoints(overlay)[i].getY()) + " , " + ShorelineOverlay_back.getFormat(overlay).format(ShorelineOverlay_back.getCurrentPoints(overlay)[i].getX()));
            }
                ShorelineOverlay_back.setPointIndex(overlay, 0);
              List<GeoPoint> list = new ArrayList<GeoPoint>(ShorelineOverlay_back.getDrawnCount(overlay));
            ShorelineOverlay_back.setCurrentPath(overlay, new ShorelinePolylineBack(overlay));
            ShorelineOverlay_back.setPointIndex(overlay, 0);
            // The last point of each part, which in a shapefile ring repeats the first, is not
            // copied; a part of 6 points gives 5.
            while (ShorelineOverlay_back.getPointIndex(overlay) < ShorelineOverlay_back.getDrawnCount(overlay) - 1)
            {
              // Coordinates are scaled to whole microdegrees by truncation, with Y taken as
              // latitude and X as longitude. For example, -71.5000009 becomes -71500000.
              int lat = (int)(1000000.0D * ShorelineOverlay_back.getCurrentPoints(overlay)[ShorelineOverlay_back.getPointIndex(overlay)].getY());
              int lon = (int)(1000000.0D * ShorelineOverlay_back.getCurrentPoints(overlay)[ShorelineOverlay_back.getPointIndex(overlay)].getX());
              ShorelineOverlay_back.setGeoPoint(overlay, new GeoPoint(lat, lon));
              list.add(ShorelineOverlay_back.getGeoPoint(overlay));
               ShorelineOverlay_back.incrementPointIndex(overlay);
            }
            // Points are copied into the path, then the path is added to the overlay's list and
            // the part index advances.
            ShorelineOverlay_back.getCurrentPath(overlay).setPoints(list);
              ShorelineOverlay_back.getPaths(overlay).add(ShorelineOverlay_back.getCurrentPath(overlay));
              ShorelineOverlay_back.incrementShapesLoaded(overlay);
          }
        }
      }
    }
    catch (NullPointerException e){
        Log.e("Shoreline Overlay", "NullPointerException " + e);
  }
    catch (Exception e){
        Log.e("Shoreline Overlay", "Exception " + e);
    }
	return null;
  }
}
