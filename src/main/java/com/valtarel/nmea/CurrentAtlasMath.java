package com.valtarel.nmea;

import com.valtarel.current_atlas.DB_Current_atlas;
import com.valtarel.tide.DB_Tides;
import com.valtarel.tide.Tide;

/**
 * Tidal current from the current atlases at a position and time, for the instrument service
 * (the same computation as CurrentsOverlay.getCurrentFull, without a map).
 */
public class CurrentAtlasMath {

    private static DB_Current_atlas currentAtlasDb;
    private static DB_Tides tidesDb;

    private CurrentAtlasMath() {
    }

    /**
     * @return current[0] = UCurr, [1] = VCurr, [2] = speed in knots, [3] = direction in degrees;
     * all zeros when no atlas covers the position
     */
    public static synchronized double[] getCurrentFull(double lat, double lon, long time) {
        double[] out = new double[] { 0, 0, 0, 0 };
        if (currentAtlasDb == null) {
            currentAtlasDb = new DB_Current_atlas(false);
            tidesDb = new DB_Tides();
        }
        int harborId = currentAtlasDb.getAtlasIdForCurrentPoint(lat, lon);
        if (harborId <= 0 || !currentAtlasDb.isCurrentPoint(lat, lon, harborId)) {
            return out;
        }
        String tideRef = currentAtlasDb.getAtlasTideRef(harborId);
        int refHarborId = currentAtlasDb.getAtlasRefHarborId(harborId);
        Tide.init_calHeight(tidesDb, refHarborId);
        long tideTime;
        if (tideRef.equalsIgnoreCase("high_tide"))
            tideTime = Tide.calClosestHighTide(time - 12 * 3600 * 1000, true);
        else
            tideTime = Tide.calClosestLowTide(time - 12 * 3600 * 1000, true);
        Tide.init_calHeight(tidesDb, 0);
        int coefficient = Tide.calClosestHighTideCoeff(time);
        double[] current = currentAtlasDb.getCurrentPoint(lat, lon, harborId, coefficient, tideTime);
        double ux = current[0];
        double uy = current[1];
        double angle = (Math.toDegrees(Math.atan2(ux, uy)) + 360) % 360;
        out[0] = ux;
        out[1] = uy;
        out[2] = Math.sqrt(ux * ux + uy * uy) * 3600 / 1852;
        out[3] = (int) angle;
        return out;
    }
}
