package com.valtarel.vr;

/**
 * Interpolation of the wind between the four grid points around a position, as the VR game does
 * it: speed bilinear, direction bilinear on the circle (weights applied to unit vectors, so that
 * 350 and 10 degrees give 0, not 180).
 */
public class Interpol {

    /**
     * Corners in the order top-left, bottom-left, top-right, bottom-right.
     *
     * @return {speed (unit of the inputs), direction in degrees [0, 360)}
     */
    public static double[] interpolWind(double lat, double lon,
                                        double lat1, double lat2, double lat3, double lat4,
                                        double lon1, double lon2, double lon3, double lon4,
                                        double spd1, double spd2, double spd3, double spd4,
                                        double dir1, double dir2, double dir3, double dir4) {
        double latTop = (lat1 + lat3) / 2.0;
        double latBottom = (lat2 + lat4) / 2.0;
        double lonLeft = (lon1 + lon2) / 2.0;
        double lonRight = (lon3 + lon4) / 2.0;
        double tx = fraction(lon, lonLeft, lonRight);
        double ty = fraction(lat, latBottom, latTop);

        // weights of the four corners
        double wTL = (1 - tx) * ty;
        double wBL = (1 - tx) * (1 - ty);
        double wTR = tx * ty;
        double wBR = tx * (1 - ty);

        double speed = wTL * spd1 + wBL * spd2 + wTR * spd3 + wBR * spd4;

        double x = wTL * Math.sin(Math.toRadians(dir1)) + wBL * Math.sin(Math.toRadians(dir2))
                + wTR * Math.sin(Math.toRadians(dir3)) + wBR * Math.sin(Math.toRadians(dir4));
        double y = wTL * Math.cos(Math.toRadians(dir1)) + wBL * Math.cos(Math.toRadians(dir2))
                + wTR * Math.cos(Math.toRadians(dir3)) + wBR * Math.cos(Math.toRadians(dir4));
        double dir = Math.toDegrees(Math.atan2(x, y));
        if (dir < 0) {
            dir += 360.0;
        }
        return new double[]{speed, dir};
    }

    /** position of v between a and b, 0 at a, 1 at b, limited to [0, 1]; 0 when a == b */
    private static double fraction(double v, double a, double b) {
        if (b == a) {
            return 0;
        }
        double t = (v - a) / (b - a);
        return Math.max(0, Math.min(1, t));
    }
}
