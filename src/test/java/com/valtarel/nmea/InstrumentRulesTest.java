package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarel.util.MovingAverageAngle;

import org.junit.Test;

/**
 * The rules the instrument jobs rest on: CPA and TCPA of AIS targets and the moving average of
 * angles across north.
 */
public class InstrumentRulesTest {

    private static final double NM_LON_48 = 1.0 / (60 * Math.cos(Math.toRadians(48.0)));

    @Test
    public void cpaOfTargetsAheadAsternParallelAndDiverging() {
        // own ship 48N 5W heading east at 6 kn

        // head on from 2 nm east at 6 kn: collision in 10 minutes
        CPA headOn = CPAMath.calcCpa(48.0, -5.0, 90, 6, 48.0, -5.0 + 2 * NM_LON_48, 6, 270);
        assertEquals(0.0, headOn.getCpa(), 0.01);
        assertEquals(10.0 / 60, headOn.getTimeToCpa(), 0.002);

        // target 2 nm east, 1 nm north, heading south at 6 kn: it crosses the own track ahead
        CPA crossingAhead = CPAMath.calcCpa(48.0, -5.0, 90, 6, 48.0 + 1.0 / 60, -5.0 + 2 * NM_LON_48, 6, 180);
        assertTrue(crossingAhead.getTimeToCpa() > 0);
        assertEquals(0, crossingAhead.getCrossingBehind());

        // target 1 nm east, 1 nm north, heading south at 2 kn: the own ship passes ahead of it
        CPA crossingAstern = CPAMath.calcCpa(48.0, -5.0, 90, 6, 48.0 + 1.0 / 60, -5.0 + 1 * NM_LON_48, 2, 180);
        assertTrue(crossingAstern.getTimeToCpa() > 0);
        assertEquals(1, crossingAstern.getCrossingBehind());

        // same course and speed: the distance never changes
        CPA parallel = CPAMath.calcCpa(48.0, -5.0, 90, 6, 48.0 + 1.0 / 60, -5.0, 6, 90);
        assertEquals(1.0, parallel.getCpa(), 0.01);
        assertEquals(-1, parallel.getCrossingBehind());

        // moving away: the closest point is past
        CPA diverging = CPAMath.calcCpa(48.0, -5.0, 90, 6, 48.0, -5.0 - 2 * NM_LON_48, 6, 270);
        assertTrue(diverging.getTimeToCpa() <= 0);
        assertEquals(-1, diverging.getCrossingBehind());
        assertEquals(2.0, diverging.getCpa(), 0.01);

        // own ship stopped: CPA known, side unknown
        CPA stopped = CPAMath.calcCpa(48.0, -5.0, 0, 0, 48.0, -5.0 + 1 * NM_LON_48, 6, 270);
        assertEquals(10.0 / 60, stopped.getTimeToCpa(), 0.002);
        assertEquals(-2, stopped.getCrossingBehind());

        // across the antimeridian the short way round counts
        CPA dateLine = CPAMath.calcCpa(0.0, 179.99, 90, 6, 0.0, -179.99, 6, 270);
        assertEquals(0.1, dateLine.getTimeToCpa(), 0.002);
    }

    @Test
    public void angleAverageWrapsAroundNorth() {
        MovingAverageAngle a = new MovingAverageAngle(3);
        a.newNum(350);
        a.newNum(10);
        assertEquals(0.0, Math.min(a.getAvg(), 360 - a.getAvg()), 1e-9);
        a.newNum(30);
        a.newNum(50); // 350 leaves the window
        assertEquals(30.0, a.getAvg(), 1e-9);
        MovingAverageAngle west = new MovingAverageAngle(2);
        west.newNum(260);
        west.newNum(280);
        assertEquals(270.0, west.getAvg(), 1e-9);
    }
}
