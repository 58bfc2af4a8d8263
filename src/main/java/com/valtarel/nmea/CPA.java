package com.valtarel.nmea;

/**
 * Closest point of approach between the own ship and a target.
 * cpa in nautical miles, timeToCpa in hours (0 or less when the closest point is past),
 * crossingBehind: 1 the target passes astern, 0 it passes ahead, -1 parallel or diverging,
 * -2 unknown (own ship not moving).
 */
public class CPA {
    private final double cpa;
    private final double timeToCpa;
    private final int crossingBehind;

    public CPA(double cpa, double timeToCpa, int crossingBehind) {
        this.cpa = cpa;
        this.timeToCpa = timeToCpa;
        this.crossingBehind = crossingBehind;
    }

    public double getCpa() {
        return cpa;
    }

    public double getTimeToCpa() {
        return timeToCpa;
    }

    public int getCrossingBehind() {
        return crossingBehind;
    }

    @Override
    public String toString() {
        return "CPA [cpa=" + cpa + " nm, timeToCpa=" + timeToCpa + " h, crossingBehind=" + crossingBehind + "]";
    }
}
