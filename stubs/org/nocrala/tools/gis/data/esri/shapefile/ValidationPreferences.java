// Stand-in for javashapefilereader (org.nocrala.tools.gis.data.esri.shapefile), not served by any registry:
// limits the reader checks while reading.
package org.nocrala.tools.gis.data.esri.shapefile;

public class ValidationPreferences {

    private int maxNumberOfPointsPerShape = 10000;

    public void setMaxNumberOfPointsPerShape(int maxNumberOfPointsPerShape) {
        this.maxNumberOfPointsPerShape = maxNumberOfPointsPerShape;
    }

    public int getMaxNumberOfPointsPerShape() {
        return maxNumberOfPointsPerShape;
    }
}
