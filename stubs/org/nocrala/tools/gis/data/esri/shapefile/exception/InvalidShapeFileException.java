// Stand-in for javashapefilereader (org.nocrala.tools.gis.data.esri.shapefile), not served by any registry:
// thrown when a .shp file or one of its records is malformed.
package org.nocrala.tools.gis.data.esri.shapefile.exception;

public class InvalidShapeFileException extends Exception {
    public InvalidShapeFileException(String message) {
        super(message);
    }
}
