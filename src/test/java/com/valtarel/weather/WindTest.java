package com.valtarel.weather;

import static org.junit.Assert.assertEquals;

import com.valtarel.paid.Wind;
import com.valtarel.stubserver.GribServer;
import com.valtarel.vr.Interpol;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The wind at a point and time from GRIB wind records: bilinear between the four grid points,
 * linear between the two GRIB times; speed in knots and direction "from"; and the wind rules of
 * routing (wind over water, tack, course through water, VR direction interpolation).
 */
@RunWith(RobolectricTestRunner.class)
public class WindTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static double bilinear(int param, double lat, double lon, long t) {
        // grid of 0.5 degrees: corners of the cell around (lat, lon)
        double lat0 = Math.floor(lat * 2) / 2, lon0 = Math.floor(lon * 2) / 2;
        double fy = (lat - lat0) / 0.5, fx = (lon - lon0) / 0.5;
        double v00 = GribServer.value(param, lat0, lon0, t), v10 = GribServer.value(param, lat0, lon0 + 0.5, t);
        double v01 = GribServer.value(param, lat0 + 0.5, lon0, t), v11 = GribServer.value(param, lat0 + 0.5, lon0 + 0.5, t);
        double a = v00 + (v10 - v00) * fx, b = v01 + (v11 - v01) * fx;
        return a + (b - a) * fy;
    }

    @Test
    public void windIsBilinearInSpaceAndLinearInTime() throws Exception {
        GribServer server = new GribServer(0);
        File f = tmp.newFile("wind_sg.grb.bz2");
        FileOutputStream out = new FileOutputStream(f);
        out.write(GribServer.bzip2(server.grib(49, -6, 45, -1, 0.5, 0, 6, 6, Arrays.asList(GribServer.UGRD, GribServer.VGRD))));
        out.close();
        server.stop();
        GribFile file = new GribFile(f.getPath());
        GribRecord u0 = file.getRecord(1), v0 = file.getRecord(2), u6 = file.getRecord(3), v6 = file.getRecord(4);
        long t0 = u0.getTime().getTimeInMillis(), t6 = u6.getTime().getTimeInMillis();
        assertEquals(6 * 3600000L, t6 - t0);

        double lat = 47.3, lon = -3.85;
        long t = t0 + 2 * 3600000L; // a third of the way
        double[] w = Wind.getWind(lat, lon, t, t0, t6, u0, v0, u6, v6, 100.0, false);

        double u = bilinear(GribServer.UGRD, lat, lon, t0) + (bilinear(GribServer.UGRD, lat, lon, t6) - bilinear(GribServer.UGRD, lat, lon, t0)) / 3;
        double v = bilinear(GribServer.VGRD, lat, lon, t0) + (bilinear(GribServer.VGRD, lat, lon, t6) - bilinear(GribServer.VGRD, lat, lon, t0)) / 3;
        assertEquals(u, w[0], 0.01);
        assertEquals(v, w[1], 0.01);
        assertEquals(Math.hypot(u, v) * 3600 / 1852, w[2], 0.02);
        double from = (Math.toDegrees(Math.atan2(u, v)) + 180 + 360) % 360;
        assertEquals(from, w[3], 0.2);

        // speed percentage scales the speed, not the direction
        double[] w80 = Wind.getWind(lat, lon, t, t0, t6, u0, v0, u6, v6, 80.0, false);
        assertEquals(0.8 * w[2], w80[2], 1e-9);
        assertEquals(w[3], w80[3], 1e-9);

        // outside the grid: no wind
        double[] outside = Wind.getWind(30.0, -3.0, t, t0, t6, u0, v0, u6, v6, 100.0, false);
        assertEquals(0.0, outside[2], 0.0);

        // VR mode interpolates speed and direction: same wind at a grid point
        double[] vr = Wind.getWind(47.0, -4.0, t0, t0, t6, u0, v0, u6, v6, 100.0, true);
        double[] plain = Wind.getWind(47.0, -4.0, t0, t0, t6, u0, v0, u6, v6, 100.0, false);
        assertEquals(plain[2], vr[2], 0.05);
        assertEquals(plain[3], vr[3], 0.5);
    }

    @Test
    public void vrDirectionInterpolationGoesTheShortWayRound() {
        double[] r = Interpol.interpolWind(45.5, 0.5, 46, 45, 46, 45, 0, 0, 1, 1, 10, 10, 10, 10, 350, 350, 10, 10);
        assertEquals(10.0, r[0], 1e-9);
        assertEquals(0.0, Math.min(r[1], 360 - r[1]), 1e-6);
    }

    @Test
    public void windOverWaterTackAndCourseThroughWater() {
        // 10 kn from the north over a 2 kn current setting south: 8 kn over the water, still from north
        double[] wind = Wind.fromSpeedDirection(10, 0);
        double[] current = {0, 0, 2, 180};
        assertEquals(8.0, Wind.calcSWS(wind, current), 1e-9);
        assertEquals(0.0, Math.min(Wind.calcSWD(wind, current), 360 - Wind.calcSWD(wind, current)), 1e-9);
        // current setting north against the wind: 12 kn
        assertEquals(12.0, Wind.calcSWS(wind, new double[]{0, 0, 2, 0}), 1e-9);

        // heading 90 with wind from 45: wind over the port bow? from 45 is to the left of 90 -> port
        assertEquals(1, Wind.calcTack(90, 45));
        assertEquals(0, Wind.calcTack(90, 135));
        assertEquals(45.0, Wind.calcWindAngle(90, 45), 1e-9);
        assertEquals(170.0, Wind.calcWindAngle(10, 200), 1e-9);
        // close-hauled at 45 degrees with wind from north: starboard tack goes 315, port tack 45
        assertEquals(315.0, Wind.getCourseThroughWater(0, 45, 0), 1e-9);
        assertEquals(45.0, Wind.getCourseThroughWater(0, 45, 1), 1e-9);
        assertEquals(0, Wind.calcTack(315, 0));
        assertEquals(1, Wind.calcTack(45, 0));
    }
}
