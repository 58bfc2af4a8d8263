/*
 * Background task that reads every shape from the overlay's shape reader. It turns each part of
 * each polygon into a ShorelinePolyline and stores it in a fresh list on the overlay. All working
 * state lives on the overlay through its static accessors rather than in locals: the current
 * shape, the current polygon, the part's points, and the part and point counters. Those overlay
 * values therefore change while the task runs. A read error, a null shape or any exception ends
 * loading, and the polylines built so far stay in the list.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.ShorelineOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.osmdroid.util.GeoPoint;

public class ShorelineDrawTask extends AsyncTask<Void,Void,Void>
{
  final ShorelineOverlay overlay;
  
  public ShorelineDrawTask(ShorelineOverlay overlay) {
	  this.overlay = overlay;
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    return loadShapes(params);
  }

  protected Void loadShapes(Void[] params)
  {
    // Replacing the list first means a rerun starts from empty instead of appending to earlier
    // shapes.
    ShorelineOverlay.setShapes(overlay, new ArrayList<ShorelinePolyline>());
    try
    {
      // The reader is only checked for null. The loop actually ends when next() returns null or
      // throws.
      while (ShorelineOverlay.getShapeReader(overlay) != null)
      {
        try {
            ShorelineOverlay.setCurrentShape(overlay, ShorelineOverlay.getShapeReader(overlay).next());
        }
        catch (IOException e) {
            Log.e(ShorelineOverlay.getLogTag(), "IOException: " + e.getMessage(), e);
            ShorelineOverlay.getLog(overlay).error("ShorelineOverlay draw IOException: " + e.getMessage());
            break;
        }
        catch (InvalidShapeFileException e) {
            Log.e(ShorelineOverlay.getLogTag(), "InvalidShapeFileException: " + e.getMessage(), e);
            ShorelineOverlay.getLog(overlay).error("ShorelineOverlay ShorelineOverlay InvalidShapeFileException: " + e.getMessage());

            break;
        }
        // A null shape from the reader marks the end of the file.
        if (ShorelineOverlay.getCurrentShape(overlay) == null) {
            break;
        }
        // Every shape read is counted, whether or not it is a polygon.
        ShorelineOverlay.setVertexCount(overlay, ShorelineOverlay.getVertexCount(overlay) + 1);
        // Shapes are matched by the name of their type. Any type other than POLYGON is skipped
        // after being counted.
        if (ShorelineOverlay.getCurrentShape(overlay).getShapeType().toString().equals("POLYGON"))
        {
            ShorelineOverlay.setCurrentPolygon(overlay, (PolygonShape)ShorelineOverlay.getCurrentShape(overlay));
          if (ShorelineOverlay.getCurrentPolygon(overlay) == null)
            break;
          // The value stored by setPointCount serves as the part index, starting at the polygon's
          // first part.
          ShorelineOverlay.setPointCount(overlay, 0);
          // One polyline per part of the polygon
          while (ShorelineOverlay.getPointCount(overlay) < ShorelineOverlay.getCurrentPolygon(overlay).getNumberOfParts())
          {
              ShorelineOverlay.setPoints(overlay, ShorelineOverlay.getCurrentPolygon(overlay).getPointsOfPart(ShorelineOverlay.getPointCount(overlay)));
              ShorelineOverlay.setLastWidth(overlay, ShorelineOverlay.getPoints(overlay).length);
                // Debug output lists each point as Y then X, formatted with the overlay's decimal
                // format.
                if (ShorelineOverlay.isDebugLogging(overlay))
            {
              Log.v("mylog", "Part number: " + ShorelineOverlay.getPointCount(overlay) + " | Number of Points: " + ShorelineOverlay.getLastWidth(overlay));
              if (ShorelineOverlay.isDebugLogging(overlay))
                for (int i = 0; i < ShorelineOverlay.getLastWidth(overlay); ++i)
                  Log.v("mylog", "Part number: " + ShorelineOverlay.getPointCount(overlay) + " | Point number: " + i + " | " + ShorelineOverlay.getDecimalFormat(overlay).format(ShorelineOverlay.getPoints(overlay)[i].getY()) + " , " + ShorelineOverlay.getDecimalFormat(overlay).format(ShorelineOverlay.getPoints(overlay)[i].getX()));
            }
              ShorelineOverlay.setShapeCount(overlay, 0);
              List<GeoPoint> list = new ArrayList<GeoPoint>(ShorelineOverlay.getLastWidth(overlay));
            ShorelineOverlay.setCurrentPolyline(overlay, new ShorelinePolyline(overlay));
            ShorelineOverlay.setShapeCount(overlay, 0);
            // The loop stops one short of the part's point count, so the final point is left out;
            // a shapefile ring repeats its first point there. A 5-point part yields 4 GeoPoints.
            while (ShorelineOverlay.getShapeCount(overlay) < ShorelineOverlay.getLastWidth(overlay) - 1)
            {
              // Degrees become integer microdegrees, with Y as latitude and X as longitude.
              // Truncation drops the rest, so 43.1234567 becomes 43123456.
              int lat = (int)(1000000.0D * ShorelineOverlay.getPoints(overlay)[ShorelineOverlay.getShapeCount(overlay)].getY());
              int lon = (int)(1000000.0D * ShorelineOverlay.getPoints(overlay)[ShorelineOverlay.getShapeCount(overlay)].getX());
              ShorelineOverlay.setMapCenter(overlay, new GeoPoint(lat, lon));
              list.add(ShorelineOverlay.getMapCenter(overlay));
              ShorelineOverlay.incrementShapeCount(overlay);
            }
            // The finished list is copied into the polyline's own arrays before the polyline joins
            // the overlay's shapes.
            ShorelineOverlay.getCurrentPolyline(overlay).setPoints(list);
              ShorelineOverlay.getShapes(overlay).add(ShorelineOverlay.getCurrentPolyline(overlay));
              ShorelineOverlay.incrementPointCount(overlay);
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
