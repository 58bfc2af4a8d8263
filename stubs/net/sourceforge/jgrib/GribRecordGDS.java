// Stand-in for JGrib's GribRecordGDS (net.sourceforge.jgrib), not served by any registry:
// the grid definition section of a GRIB 1 record; regular latitude/longitude grids only.
package net.sourceforge.jgrib;

public class GribRecordGDS {

    final int length;
    private final int nx;
    private final int ny;
    private final double lat1;
    private final double lon1;
    private final double lat2;
    private final double lon2;
    private final double dx;
    private final double dy;

    GribRecordGDS(byte[] d, int off) throws NotSupportedException, NoValidGribException {
        length = GribRecord.uint(d, off, 3);
        int type = d[off + 5] & 0xFF;
        // Any grid type other than 0, a regular latitude/longitude grid, is refused here; JGrib
        // itself also reads other projections, such as Lambert conformal and polar stereographic
        // grids.
        if (type != 0) throw new NotSupportedException("GribRecordGDS: grid type " + type + " not supported");
        if (length < 28) throw new NoValidGribException("GribRecordGDS: section too short (" + length + ")");
        nx = GribRecord.uint(d, off + 6, 2);
        ny = GribRecord.uint(d, off + 8, 2);
        lat1 = GribRecord.signedInt(d, off + 10, 3) / 1000.0;
        lon1 = GribRecord.signedInt(d, off + 13, 3) / 1000.0;
        int resFlag = d[off + 16] & 0xFF;
        lat2 = GribRecord.signedInt(d, off + 17, 3) / 1000.0;
        lon2 = GribRecord.signedInt(d, off + 20, 3) / 1000.0;
        int di = GribRecord.uint(d, off + 23, 2);
        int dj = GribRecord.uint(d, off + 25, 2);
        int scan = d[off + 27] & 0xFF;
        double ax, ay;
        if ((resFlag & 0x80) != 0 && di != 0xFFFF && dj != 0xFFFF) {
            ax = di / 1000.0;
            ay = dj / 1000.0;
        } else {
            double span = Math.abs(lon2 - lon1);
            if ((scan & 0x80) == 0 && lon2 < lon1) span = lon2 + 360.0 - lon1;
            if ((scan & 0x80) != 0 && lon2 > lon1) span = lon1 + 360.0 - lon2;
            ax = nx > 1 ? span / (nx - 1) : 0.0;
            ay = ny > 1 ? Math.abs(lat2 - lat1) / (ny - 1) : 0.0;
        }
        // signed as in JGrib: x runs west when scan bit 0x80 is set, y runs north only when bit 0x40 is set
        dx = (scan & 0x80) != 0 ? -ax : ax;
        dy = (scan & 0x40) != 0 ? ay : -ay;
    }

    public int getGridNX() {
        return nx;
    }

    public int getGridNY() {
        return ny;
    }

    public double getGridLat1() {
        return lat1;
    }

    public double getGridLon1() {
        return lon1;
    }

    public double getGridLat2() {
        return lat2;
    }

    public double getGridLon2() {
        return lon2;
    }

    public double getGridDX() {
        return dx;
    }

    public double getGridDY() {
        return dy;
    }
}
