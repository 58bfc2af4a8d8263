/*
 * Keeps a running mean over the last period values, either as a plain arithmetic mean or, for
 * angles in degrees, as a circular mean built from sums of sines and cosines. newNum adds a value,
 * drops the oldest once more than period are held, and can update the tracked min and max that
 * getMin and getMax return. findMin and findMax rescan the whole window. In circular mode the
 * window holds the running mean after each addition rather than the raw value, so its extremes and
 * getWindow show means.
 */
package com.valtarel.graph;

import android.util.Log;

import com.valtarel.paid.GeoMath;

import java.util.LinkedList;
import java.util.Queue;

public class MovingAverage {
    private static final String logTag = MovingAverage.class.getSimpleName();
    /**
     * In plain mode this holds the raw values; in circular mode it holds the mean after each
     * addition, in degrees from 0 up to 360.
     */
    private final LinkedList<Double> window = new LinkedList<>();
    private final Queue<Double> sinWindow = new LinkedList<>();
    private final Queue<Double> cosWindow = new LinkedList<>();
    private final int period;
    private final boolean circular;
    private double sum;
    private double sinSum;
    private double cosSum;
    private double lastValue;
    /**
     * With these starting values the first update normally fails the lastValue tests and falls
     * back to a full rescan.
     */
    private double min = 1e+6;
    private double max = -1e+6;

    public MovingAverage(int size, boolean circular) {
        this.period = size;
        this.circular = circular;
        // A non-positive size is only logged; the object is still built.
        if (size <= 0) Log.e(logTag, "Period must be a positive integer");
    }

    /**
     * lastValue is read before the add: it is the oldest held element, which is the one removed
     * once the window is full, or num itself when the window is empty.
     */
    public void newNum(double num, boolean updateExtremes) {
        if (!circular) {
            if (!window.isEmpty())
                lastValue = window.peek();
            else
                lastValue = num;
        } else {
            if (!window.isEmpty())
                lastValue = window.peek();
            else
                lastValue = num;
        }

        if (!circular) {
            sum += num;
            window.add(num);
            // Subtracting the removed value keeps sum equal to the total of the values held.
            if (window.size() > period) {
                sum -= window.remove();
            }
        } else {
            sinSum = sinSum + Math.sin(GeoMath.toRadians(num));
            cosSum = cosSum + Math.cos(GeoMath.toRadians(num));

            sinWindow.add(Math.sin(GeoMath.toRadians(num)));
            cosWindow.add(Math.cos(GeoMath.toRadians(num)));

            // atan2 of the summed sines and cosines gives the mean direction, and adding 360
            // before % 360 folds a negative result such as -90 into 270. Averaging 350 and 10 this
            // way gives 0, where a plain mean would give 180.
            num = (GeoMath.toDegrees(Math.atan2(sinSum, cosSum)) + 360) % 360;
            window.add(num);
            // Impose the period
            if (sinWindow.size() > period) {
                sinSum = sinSum - sinWindow.remove();
                cosSum = cosSum - cosWindow.remove();
                window.remove();
            }
        }

        // If the oldest value, which may have just left the window, was below max, then max can
        // only grow, and comparing it with num is enough; otherwise the old max may be gone, so
        // findMax rescans the window. min is handled the same way, in mirror.
        if (updateExtremes) {
            // Min Max update
            if (lastValue < max) {
                if (num > max) max = num;
            } else
                max = findMax();

            if (lastValue > min) {
                if (num < min) min = num;
            } else
                min = findMin();
        }

    }

    /**
     * Plain mode divides by the actual count, so before the window fills, 2, 4 and 6 give 4;
     * circular mode recomputes the mean from the sums.
     */
    public double getAvg() {
        double average;
        if (window.isEmpty()) {
            average = 0;
        } else if (!circular) {
            average = sum / window.size();
        } else {
            average = (GeoMath.toDegrees(Math.atan2(sinSum, cosSum))+360)%360;
        }
        return average;
    }

    public double findMin() {
        double min;
        if (window.isEmpty()) {
            min = 0;
        } else {
            min = window.peek();
            // Returns 0 for an empty window, otherwise the smallest held element.
            for (int i = 0; i < window.size(); i++) {
                if (window.get(i) < min) {
                    min = window.get(i);
                }
            }
        }
        return min;
    }

    public double findMax() {
        double max;
        if (window.isEmpty()) {
            max = 0;
        } else {
            max = window.peek();
            for (int i = 0; i < window.size(); i++) {
                if (window.get(i) > max) {
                    max = window.get(i);
                }
            }
        }
        return max;
    }

    /**
     * Returns the tracked max rather than a rescan, so it is current only when newNum has been
     * called with updateExtremes true.
     */
    public double getMax() {
        if (window.isEmpty()) {
            return 0.0;
        }
        return max;

    }

    public double getMin() {
        if (window.isEmpty()) {
            return 0.0;
        }
        return min;
    }

    public String getWindow() {
        String text;
        if (window.isEmpty()) {
            text = "";
        } else {
            text = "[";
            for (int i = 0; i < window.size(); i++) {
                if (i > 0) text = text + " , ";
                // Each value gets three decimal places in the default locale, with " , " between
                // values.
                text = text + String.format("%.03f", window.get(i));
            }
            text = text + "]";
        }
        return text;
    }


    /**
     * For a positive period this is never more than period after newNum returns.
     */
    public int getCount() {
        int count;
        if (window.isEmpty()) {
            count = 0;
        } else {
            count = window.size();
        }

        return count;
    }

}
