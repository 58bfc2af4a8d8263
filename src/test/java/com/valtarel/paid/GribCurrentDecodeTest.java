package com.valtarel.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A current GRIB 1 file (bzip2, as the GRIB servers send them) is read and the current at a point is
 * computed by Current.getCurrent from its records: bilinear in space, linear in time.
 */
@RunWith(RobolectricTestRunner.class)
public class GribCurrentDecodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 3 x 3 grid from 50N 10W to 48N 8W, 1 degree steps, rows north to south (scan mode 0)
    private static final int NX = 3;
    private static final int NY = 3;
    private static final long REF_MILLIS = utc(2024, 3, 15, 12);

    @Test
    public void currentIsInterpolatedInSpaceAndTimeFromTheDecodedFile() throws Exception {
        // u = 1 + 0.5 i, v = 0.5 + 0.25 j at +0 h; both doubled at +3 h
        File f = writeBz2(tmp.newFile("currents_test.grb.bz2"),
                message(49, 0, field(1.0, 0.5, 0.0, -1)),
                message(50, 0, field(0.5, 0.0, 0.25, -1)),
                message(49, 3, field(2.0, 1.0, 0.0, -1)),
                message(50, 3, field(1.0, 0.0, 0.5, -1)));

        GribFile gribFile = new GribFile(f.getPath());
        assertEquals(4, gribFile.getRecordCount());
        assertArrayEquals(new String[] {"uogrd", "vogrd"}, gribFile.getTypeNames());
        GribRecord u1 = gribFile.getRecord(1);
        GribRecord v1 = gribFile.getRecord(2);
        GribRecord u2 = gribFile.getRecord(3);
        GribRecord v2 = gribFile.getRecord(4);
        long t1 = u1.getTime().getTimeInMillis() / 1000L;
        long t2 = u2.getTime().getTimeInMillis() / 1000L;
        assertEquals(REF_MILLIS / 1000L, t1);
        assertEquals(REF_MILLIS / 1000L + 3 * 3600, t2);

        // halfway between the two times, in the middle of the north-west cell
        double[] cur = Current.getCurrent(f.getPath(), 49.5, -9.5, t1 + 5400, t1, t2, u1, v1, u2, v2);

        double u = 1.25 * 1.5;   // 1.25 at +0 h, 2.5 at +3 h
        double v = 0.625 * 1.5;  // 0.625 at +0 h, 1.25 at +3 h
        assertEquals(u, cur[0], 1e-3);
        assertEquals(v, cur[1], 1e-3);
        assertEquals(Math.sqrt(u * u + v * v) * 3600 / 1852, cur[2], 1e-3);
        assertEquals((int) Math.toDegrees(Math.atan(u / v)), cur[3], 0.0);
    }

    @Test
    public void fileWithAShortNameGivesAWestwardCurrentTowards270() throws Exception {
        // fewer than seven characters after the last slash; u < 0 with v = 0 flows due west
        File f = writeBz2(tmp.newFile("c.grb"),
                message(49, 0, field(-1.0, 0.0, 0.0, -1)),
                message(50, 0, field(0.0, 0.0, 0.0, -1)));
        GribFile gribFile = new GribFile(f.getPath());
        GribRecord u = gribFile.getRecord(1);
        GribRecord v = gribFile.getRecord(2);
        long t = u.getTime().getTimeInMillis() / 1000L;

        double[] cur = Current.getCurrent(f.getPath(), 49.5, -9.5, t, t, t, u, v, u, v);

        assertEquals(-1.0, cur[0], 1e-3);
        assertEquals(270, cur[3], 0.0);
    }

    @Test
    public void pointLeftOutByTheBitmapCountsAsNoCurrent() throws Exception {
        // u = 1 + 0.5 i but the point i=1, j=0 (50N 9W) is masked; v = 0
        File f = writeBz2(tmp.newFile("currents_mask.grb.bz2"),
                message(49, 0, field(1.0, 0.5, 0.0, 1)),
                message(50, 0, field(0.0, 0.0, 0.0, -1)));
        GribFile gribFile = new GribFile(f.getPath());
        GribRecord u = gribFile.getRecord(1);
        GribRecord v = gribFile.getRecord(2);
        long t = u.getTime().getTimeInMillis() / 1000L;

        double[] cur = Current.getCurrent(f.getPath(), 49.5, -9.5, t, t, t, u, v, u, v);

        // north row: 1.0 and (masked -> 0) give 0.5; south row: 1.0 and 1.5 give 1.25
        assertEquals((0.5 + 1.25) / 2, cur[0], 1e-3);
        assertEquals(0.0, cur[1], 1e-3);
    }

    // ---- a small GRIB 1 writer (simple packing, 16 bits, decimal scale 2) ----

    /** NX*NY values a + b*i + c*j (i west to east, j north to south); NaN where index == masked. */
    private static double[] field(double a, double b, double c, int masked) {
        double[] v = new double[NX * NY];
        for (int j = 0; j < NY; j++) {
            for (int i = 0; i < NX; i++) {
                int k = j * NX + i;
                v[k] = k == masked ? Double.NaN : a + b * i + c * j;
            }
        }
        return v;
    }

    private static byte[] message(int parameter, int p1Hours, double[] values) throws Exception {
        boolean bitmap = false;
        for (double x : values) bitmap |= Double.isNaN(x);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Calendar ref = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        ref.setTimeInMillis(REF_MILLIS);
        int year = ref.get(Calendar.YEAR);
        // PDS
        body.write(new byte[] {0, 0, 28, 2, 7, 0, (byte) 255, (byte) (bitmap ? 0xC0 : 0x80), (byte) parameter, 1, 0, 0,
                (byte) (year % 100), (byte) (ref.get(Calendar.MONTH) + 1), (byte) ref.get(Calendar.DAY_OF_MONTH),
                (byte) ref.get(Calendar.HOUR_OF_DAY), 0, 1, (byte) p1Hours, 0, 0, 0, 0, 0,
                (byte) ((year - 1) / 100 + 1), 0, 0, 2});
        // GDS: regular lat/lon
        body.write(new byte[] {0, 0, 32, 0, (byte) 255, 0, 0, (byte) NX, 0, (byte) NY});
        body.write(int24(50000));
        body.write(int24(-10000));
        body.write(0x80);
        body.write(int24(48000));
        body.write(int24(-8000));
        body.write(new byte[] {0x03, (byte) 0xE8, 0x03, (byte) 0xE8, 0, 0, 0, 0, 0});
        // BMS
        if (bitmap) {
            byte[] bits = new byte[(values.length + 7) / 8 + ((values.length + 7) / 8) % 2];
            for (int k = 0; k < values.length; k++) {
                if (!Double.isNaN(values[k])) bits[k / 8] |= (byte) (0x80 >> (k % 8));
            }
            int len = 6 + bits.length;
            body.write(new byte[] {0, (byte) (len >> 8), (byte) len, (byte) (bits.length * 8 - values.length), 0, 0});
            body.write(bits);
        }
        // BDS: Y = value * 100, reference = min Y, X = Y - reference in 16 bits
        int n = 0;
        long min = Long.MAX_VALUE;
        for (double x : values) {
            if (Double.isNaN(x)) continue;
            n++;
            min = Math.min(min, Math.round(x * 100));
        }
        int len = 11 + 2 * n + 1; // one pad byte keeps the length even
        body.write(new byte[] {0, (byte) (len >> 8), (byte) len, 8, 0, 0});
        body.write(ibm(min));
        body.write(16);
        for (double x : values) {
            if (Double.isNaN(x)) continue;
            long packed = Math.round(x * 100) - min;
            body.write((int) (packed >> 8));
            body.write((int) packed);
        }
        body.write(0);
        body.write("7777".getBytes("US-ASCII"));
        int total = 8 + body.size();
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write("GRIB".getBytes("US-ASCII"));
        msg.write(new byte[] {(byte) (total >> 16), (byte) (total >> 8), (byte) total, 1});
        body.writeTo(msg);
        return msg.toByteArray();
    }

    /** Sign-and-magnitude 24-bit integer. */
    private static byte[] int24(int v) {
        int m = Math.abs(v) | (v < 0 ? 0x800000 : 0);
        return new byte[] {(byte) (m >> 16), (byte) (m >> 8), (byte) m};
    }

    /** IBM single precision float of a whole number (exact below 2^24). */
    private static byte[] ibm(long v) {
        if (v == 0) return new byte[4];
        long mant = Math.abs(v);
        int exp = 64 + 6; // 16^6 = 2^24: mantissa of 24 bits
        while (mant < 0x100000 && exp > 0) { // normalise: first hex digit not zero
            mant <<= 4;
            exp--;
        }
        return new byte[] {(byte) ((v < 0 ? 0x80 : 0) | exp), (byte) (mant >> 16), (byte) (mant >> 8), (byte) mant};
    }

    private static File writeBz2(File f, byte[]... messages) throws Exception {
        try (OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(f))) {
            for (byte[] m : messages) out.write(m);
        }
        return f;
    }

    private static long utc(int y, int mo, int d, int h) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, mo - 1, d, h, 0, 0);
        return c.getTimeInMillis();
    }
}
