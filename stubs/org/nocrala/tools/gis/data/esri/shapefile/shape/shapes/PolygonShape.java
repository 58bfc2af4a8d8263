// Stand-in for javashapefilereader (org.nocrala.tools.gis.data.esri.shapefile), not served by any registry:
// a polygon record (bounding box, parts/rings, points).
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.util.Arrays;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * Built from a given box, part starts and points rather than read from a .shp stream as in the
 * library, and always typed POLYGON.
 */
public class PolygonShape extends AbstractShape {

    private final double boxMinX, boxMinY, boxMaxX, boxMaxY;
    private final int[] partFirstPoints;
    private final PointData[] points;

    public PolygonShape(double boxMinX, double boxMinY, double boxMaxX, double boxMaxY,
                        int[] partFirstPoints, PointData[] points) {
        super(ShapeType.POLYGON);
        this.boxMinX = boxMinX;
        this.boxMinY = boxMinY;
        this.boxMaxX = boxMaxX;
        this.boxMaxY = boxMaxY;
        this.partFirstPoints = partFirstPoints;
        this.points = points;
    }

    public double getBoxMinX() {
        return boxMinX;
    }

    public double getBoxMinY() {
        return boxMinY;
    }

    public double getBoxMaxX() {
        return boxMaxX;
    }

    public double getBoxMaxY() {
        return boxMaxY;
    }

    public int getNumberOfParts() {
        return partFirstPoints.length;
    }

    public int getNumberOfPoints() {
        return points.length;
    }

    /** The points of ring i (0-based). */
    public PointData[] getPointsOfPart(int i) {
        if (i < 0 || i >= partFirstPoints.length) {
            throw new RuntimeException("Invalid part " + i + ". Available parts [0:" + partFirstPoints.length + "].");
        }
        int from = partFirstPoints[i];
        int to = i + 1 < partFirstPoints.length ? partFirstPoints[i + 1] : points.length;
        return Arrays.copyOfRange(points, from, to);
    }
}
