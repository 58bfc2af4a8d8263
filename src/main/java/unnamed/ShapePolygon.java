/*
 * Keeps one polygon's bounding box and part count exactly as passed to the constructor. It
 * collects the polygon's records through addRecord into a list that getRecords returns directly.
 */
package unnamed;

import com.valtarel.paid.ShorelineShapefile;

import java.util.ArrayList;

/**
 * One polygon record of the shoreline shapefile: its bounding box (x = longitude, y = latitude)
 * and one ShapefileRecord per ring (part).
 */
public class ShapePolygon
{
  final ShorelineShapefile shapefile;
  double minX;
  double minY;
  double maxX;
  double maxY;
  /**
   * Stored as given; addRecord never compares the number of records added against it.
   */
  int numberOfParts;
  /**
   * Created empty in the constructor and returned by reference, so anything a caller adds or
   * removes through getRecords changes this polygon.
   */
  ArrayList<ShapefileRecord> records;

  public ShapePolygon(ShorelineShapefile shapefile, double minX, double minY, double maxX, double maxY, int numberOfParts)
  {
    this.shapefile = shapefile;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.numberOfParts = numberOfParts;
    this.records = new ArrayList<ShapefileRecord>();
  }

  public double getMinX()
  {
    return minX;
  }

  public double getMinY()
  {
    return minY;
  }

  public double getMaxX()
  {
    return maxX;
  }

  public double getMaxY()
  {
    return maxY;
  }

  public int getNumberOfParts()
  {
    return numberOfParts;
  }

  public void addRecord(ShapefileRecord record)
  {
    records.add(record);
  }

  public ArrayList<ShapefileRecord> getRecords()
  {
    return records;
  }
}
