package com.valtarel.nmea;

/**
 * CPA / TCPA of two vessels moving on straight lines at constant speed, on a local flat
 * projection around the own ship (distances in nautical miles, speeds in knots, courses in
 * degrees true).
 */
public class CPAMath {

    private static final double EPSILON = 1e-9;

    private CPAMath() {
    }

    public static CPA calcCpa(double ownLat, double ownLon, double ownCog, double ownSog,
                              double targetLat, double targetLon, double targetSog, double targetCog) {
        double cosLat = Math.cos(Math.toRadians((ownLat + targetLat) / 2));
        double dLon = targetLon - ownLon;
        if (dLon > 180) dLon -= 360;
        if (dLon < -180) dLon += 360;
        // relative position of the target (east, north) in nm
        double px = dLon * 60 * cosLat;
        double py = (targetLat - ownLat) * 60;
        // velocities (east, north) in knots
        double ovx = ownSog * Math.sin(Math.toRadians(ownCog));
        double ovy = ownSog * Math.cos(Math.toRadians(ownCog));
        double tvx = targetSog * Math.sin(Math.toRadians(targetCog));
        double tvy = targetSog * Math.cos(Math.toRadians(targetCog));
        double vx = tvx - ovx;
        double vy = tvy - ovy;
        double v2 = vx * vx + vy * vy;

        if (v2 < EPSILON) {
            // same speed and course: the distance never changes
            return new CPA(Math.hypot(px, py), 0, -1);
        }
        double tcpa = -(px * vx + py * vy) / v2;
        double cx = px + vx * tcpa;
        double cy = py + vy * tcpa;
        double cpa = Math.hypot(cx, cy);
        if (tcpa <= 0) {
            return new CPA(Math.hypot(px, py), tcpa, -1);
        }
        int crossing;
        if (ownSog < EPSILON) {
            crossing = -2;
        } else {
            // where is the target, along the own course, at the closest point: ahead or astern
            double along = cx * ovx + cy * ovy;
            crossing = along >= 0 ? 0 : 1;
        }
        return new CPA(cpa, tcpa, crossing);
    }
}
