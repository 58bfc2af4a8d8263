/*
 * Per-record state for a shapefile: the record's index, visible and selected flags, and its list
 * of RingPoint parts. The parts are added one at a time through addPart.
 */
package unnamed;

import com.valtarel.paid.ShorelineShapefile;

import java.util.ArrayList;

public class ShapefileRecord
{
  final ShorelineShapefile shapefile;
  boolean visible;
  boolean selected;
  int index;
  ArrayList<RingPoint> parts;

  public ShapefileRecord(ShorelineShapefile shapefile, int index)
  {
    this.shapefile = shapefile;
    // A new record starts hidden, and selected also starts false by Java's default.
    this.visible = false;
    this.index = index;
    this.parts = new ArrayList<RingPoint>();
  }

  public boolean getVisible()
  {
    return this.visible;
  }

  public boolean getSelected()
  {
    return this.selected;
  }

  public int getIndex()
  {
    return this.index;
  }

  public ArrayList<RingPoint> getParts()
  {
    // Returns the live list rather than a copy.
    return this.parts;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public void addPart(RingPoint part)
  {
    this.parts.add(part);
  }
}
