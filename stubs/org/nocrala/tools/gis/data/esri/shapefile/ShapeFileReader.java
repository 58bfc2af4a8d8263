// Stand-in for javashapefilereader's ShapeFileReader (org.nocrala.tools.gis.data.esri.shapefile), not served by
// any registry: reads the records of an ESRI .shp stream one by one. Polygon records (type 5) are decoded;
// records of other types come back with their type only.
package org.nocrala.tools.gis.data.esri.shapefile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;

public class ShapeFileReader {

    private final DataInputStream in;
    private final ValidationPreferences rules;
    private final ShapeType fileShapeType;

    public ShapeFileReader(InputStream is) throws InvalidShapeFileException, IOException {
        this(is, new ValidationPreferences());
    }

    public ShapeFileReader(InputStream is, ValidationPreferences rules) throws InvalidShapeFileException, IOException {
        this.in = new DataInputStream(is);
        this.rules = rules;
        byte[] header = new byte[100];
        try {
            in.readFully(header);
        } catch (EOFException e) {
            throw new InvalidShapeFileException("Shape file header is shorter than 100 bytes.");
        }
        ByteBuffer b = ByteBuffer.wrap(header);
        int code = b.order(ByteOrder.BIG_ENDIAN).getInt(0);
        if (code != 9994) throw new InvalidShapeFileException("Invalid shape file code " + code + " (expected 9994).");
        int version = b.order(ByteOrder.LITTLE_ENDIAN).getInt(28);
        if (version != 1000) throw new InvalidShapeFileException("Invalid shape file version " + version + ".");
        fileShapeType = ShapeType.parse(b.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
    }

    public ShapeType getShapeType() {
        return fileShapeType;
    }

    /** The next record, or null at the end of the file. */
    public AbstractShape next() throws IOException, InvalidShapeFileException {
        byte[] recHeader = new byte[8];
        int n = 0;
        while (n < 8) {
            int r = in.read(recHeader, n, 8 - n);
            if (r < 0) break;
            n += r;
        }
        if (n == 0) return null;
        if (n < 8) throw new InvalidShapeFileException("Truncated record header.");
        int contentLength = ByteBuffer.wrap(recHeader).order(ByteOrder.BIG_ENDIAN).getInt(4) * 2; // 16-bit words
        if (contentLength < 4) throw new InvalidShapeFileException("Invalid record length " + contentLength + ".");
        byte[] content = new byte[contentLength];
        try {
            in.readFully(content);
        } catch (EOFException e) {
            throw new InvalidShapeFileException("Truncated record content.");
        }
        ByteBuffer c = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        int typeId = c.getInt(0);
        ShapeType type = ShapeType.parse(typeId);
        if (type == null) throw new InvalidShapeFileException("Invalid shape type " + typeId + ".");
        if (type != ShapeType.POLYGON) {
            // Records of any type but polygon come back as a bare shape holding only its type
            // here, while the library decodes points, multipoints, polylines and their Z and M
            // forms into their own shape classes.
            return new AbstractShape(type) { };
        }
        if (contentLength < 44) throw new InvalidShapeFileException("Polygon record too short.");
        double minX = c.getDouble(4), minY = c.getDouble(12), maxX = c.getDouble(20), maxY = c.getDouble(28);
        int numParts = c.getInt(36);
        int numPoints = c.getInt(40);
        if (numPoints > rules.getMaxNumberOfPointsPerShape()) {
            throw new InvalidShapeFileException("Polygon with more than " + rules.getMaxNumberOfPointsPerShape()
                    + " points (" + numPoints + ").");
        }
        if (numParts < 0 || numPoints < 0 || 44 + 4L * numParts + 16L * numPoints > contentLength) {
            throw new InvalidShapeFileException("Polygon record sizes do not match its length.");
        }
        int[] parts = new int[numParts];
        for (int k = 0; k < numParts; k++) {
            parts[k] = c.getInt(44 + 4 * k);
            if (parts[k] < 0 || parts[k] > numPoints) throw new InvalidShapeFileException("Invalid part index.");
        }
        PointData[] points = new PointData[numPoints];
        int base = 44 + 4 * numParts;
        for (int k = 0; k < numPoints; k++) {
            points[k] = new PointData(c.getDouble(base + 16 * k), c.getDouble(base + 16 * k + 8));
        }
        return new PolygonShape(minX, minY, maxX, maxY, parts, points);
    }
}
