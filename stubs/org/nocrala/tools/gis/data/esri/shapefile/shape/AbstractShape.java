// Stand-in for javashapefilereader (org.nocrala.tools.gis.data.esri.shapefile), not served by any registry:
// one record of a .shp file.
package org.nocrala.tools.gis.data.esri.shapefile.shape;

public abstract class AbstractShape {

    private final ShapeType shapeType;

    protected AbstractShape(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }
}
