// Stand-in for JGrib's GribRecord (net.sourceforge.jgrib), not served by any registry: one GRIB 1 message
// (PDS, GDS, optional bitmap, grid-point data with simple packing), values decoded on first use.
package net.sourceforge.jgrib;

import java.util.Calendar;

public class GribRecord {

    /** Value given to the points the bitmap leaves out (as JGrib does). */
    private static final float UNDEFINED = 99999e20f;

    private final byte[] data;
    private final GribRecordPDS pds;
    private final GribRecordGDS gds;
    private final int bmsOffset;  // -1 without bitmap
    private final int bdsOffset;
    private float[] values;

    GribRecord(byte[] d, int offset, int length) throws NoValidGribException, NotSupportedException {
        this.data = d;
        int end = offset + length;
        int pos = offset + 8;
        pds = new GribRecordPDS(d, pos);
        pos += pds.length;
        if (!pds.gdsExists) throw new NoValidGribException("GribRecord: no grid definition section");
        gds = new GribRecordGDS(d, pos);
        pos += gds.length;
        if (pds.bmsExists) {
            int table = uint(d, pos + 4, 2);
            if (table != 0) throw new NotSupportedException("GribRecord: predefined bitmap " + table + " not supported");
            bmsOffset = pos;
            pos += uint(d, pos, 3);
        } else {
            bmsOffset = -1;
        }
        if (pos + 11 > end) throw new NoValidGribException("GribRecord: message too short");
        int flag = d[pos + 3] & 0xFF;
        if ((flag & 0xD0) != 0) {
            throw new NotSupportedException("GribRecord: only grid-point data with simple packing is supported");
        }
        bdsOffset = pos;
    }

    public GribRecordGDS getGDS() {
        return gds;
    }

    public GribRecordPDS getPDS() {
        return pds;
    }

    public String getType() {
        return pds.getType();
    }

    public String getDescription() {
        return pds.getDescription();
    }

    public String getUnit() {
        return pds.getUnit();
    }

    public Calendar getTime() {
        return pds.getTime();
    }

    public long getPeriod() {
        return pds.getPeriod();
    }

    /** All values, row after row (i fastest) in the order of the file; a new array each call. */
    public float[] getValues() {
        return decoded().clone();
    }

    public float getValue(int i, int j) throws NoValidGribException {
        int nx = gds.getGridNX();
        if (i < 0 || i >= nx || j < 0 || j >= gds.getGridNY()) {
            throw new NoValidGribException("GribRecord: grid index (" + i + "," + j + ") out of bounds");
        }
        return decoded()[j * nx + i];
    }

    /** {lon0, lat0, lon1, lat1, ...} in the order of getValues(); a new array each call. */
    public double[] getGridCoords() {
        int nx = gds.getGridNX(), ny = gds.getGridNY();
        double[] c = new double[2 * nx * ny];
        int k = 0;
        for (int j = 0; j < ny; j++) {
            double lat = gds.getGridLat1() + j * gds.getGridDY();
            for (int i = 0; i < nx; i++) {
                double lon = gds.getGridLon1() + i * gds.getGridDX();
                lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
                c[k++] = lon;
                c[k++] = lat;
            }
        }
        return c;
    }

    private synchronized float[] decoded() {
        if (values == null) values = decode();
        return values;
    }

    private float[] decode() {
        byte[] d = data;
        int n = gds.getGridNX() * gds.getGridNY();
        int bdsLen = uint(d, bdsOffset, 3);
        int binaryScale = signedInt(d, bdsOffset + 4, 2);
        float ref = ibmFloat(d, bdsOffset + 6);
        int nbits = d[bdsOffset + 10] & 0xFF;
        double decimal = Math.pow(10.0, pds.decimalScale);
        double scale = Math.pow(2.0, binaryScale);
        float[] v = new float[n];
        long bit = (long) (bdsOffset + 11) * 8;
        long bitEnd = (long) (bdsOffset + bdsLen) * 8;
        long bmsBit = bmsOffset < 0 ? -1 : (long) (bmsOffset + 6) * 8;
        for (int k = 0; k < n; k++) {
            if (bmsBit >= 0) {
                int present = (d[(int) ((bmsBit + k) >> 3)] >> (7 - (int) ((bmsBit + k) & 7))) & 1;
                if (present == 0) {
                    v[k] = UNDEFINED;
                    continue;
                }
            }
            long x = 0;
            if (nbits > 0) {
                if (bit + nbits > bitEnd) {
                    v[k] = UNDEFINED;
                    continue;
                }
                for (int b = 0; b < nbits; b++, bit++) {
                    x = (x << 1) | ((d[(int) (bit >> 3)] >> (7 - (int) (bit & 7))) & 1);
                }
            }
            v[k] = (float) ((ref + x * scale) / decimal);
        }
        return v;
    }

    static int uint(byte[] d, int pos, int n) {
        int v = 0;
        for (int k = 0; k < n; k++) v = (v << 8) | (d[pos + k] & 0xFF);
        return v;
    }

    /** Sign-and-magnitude integer: top bit is the sign. */
    static int signedInt(byte[] d, int pos, int n) {
        int v = uint(d, pos, n);
        int signBit = 1 << (8 * n - 1);
        return (v & signBit) != 0 ? -(v & (signBit - 1)) : v;
    }

    /** IBM System/360 single precision float. */
    static float ibmFloat(byte[] d, int pos) {
        int sign = (d[pos] & 0x80) != 0 ? -1 : 1;
        int exp = (d[pos] & 0x7F) - 64;
        int mant = uint(d, pos + 1, 3);
        return (float) (sign * mant / 16777216.0 * Math.pow(16.0, exp));
    }
}
