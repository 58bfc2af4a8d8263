/*
 * Moves one pin of a DownloadMapView back and forth between two points on a triangle wave timed by
 * the wall clock. startAnimation records the start time and the path. The view calls fillAnimation
 * once per frame; it computes the current position and feeds it to the view's movePin.
 * endAnimation stops the motion, optionally returning the pin to its start. It has no timer of its
 * own, so motion advances only while the view keeps redrawing.
 */
package com.brinotor.android.nms.ui;

import android.graphics.PointF;

class PinAnimationController {

    private final DownloadMapView mapView;
    private final int pinIndex;

    private long startTime;
    private long halfCycleDuration;
    private long cycleDuration;
    private boolean isAnimating;

    private float cycleShiftY;
    private float cycleShiftX;

    private PointF startCyclePoint;

    public boolean isAnimating() {
        return isAnimating;
    }

    PinAnimationController(DownloadMapView mapView, int pinIndex) {
        this.mapView = mapView;
        this.pinIndex = pinIndex;
    }

    /**
     * @param startCyclePoint first point to move from
     * @param cycleDuration animation cycle duration in ms
     */
    void startAnimation(PointF startCyclePoint, PointF endCyclePoint, long cycleDuration) {
        startTime = System.currentTimeMillis();

        this.startCyclePoint = startCyclePoint;
        this.cycleDuration = cycleDuration;
        halfCycleDuration = cycleDuration / 2;

        // Stores the offset to the end point, so the pin reaches the end at half a cycle.
        cycleShiftX = endCyclePoint.x - startCyclePoint.x;
        cycleShiftY = endCyclePoint.y - startCyclePoint.y;

        isAnimating = true;
    }

    long getDuration() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Triangle wave from 0 to 1 and back to 0 over each cycle. With 2000 ms: 0 ms gives 0, 500 ms
     * gives 0.5, 1000 ms gives 1 and 1500 ms gives 0.5.
     */
    float getInterpolatedValue() {
        float interpolatedValue = (float) (getDuration() % cycleDuration - halfCycleDuration);
        interpolatedValue = interpolatedValue / halfCycleDuration;
        return 1 - Math.abs(interpolatedValue);
    }

    /**
     * @return amount of completed animation cycles
     */
    int getAnimCyclesCompletedCount() {
        // Whole cycles since start, so 4500 ms of 2000 ms cycles gives 2; it is 0 when not
        // animating.
        if(isAnimating)
            return (int) (getDuration() / cycleDuration);
        else return 0;
    }

    void fillAnimation() {
        if(isAnimating) {
            float f = getInterpolatedValue();

            float x = startCyclePoint.x + cycleShiftX * f;
            float y = startCyclePoint.y + cycleShiftY * f;

            mapView.movePin(pinIndex, (int) x, (int) y);
        }
    }

    /**
     * Has no effect unless animating; with isResetLayout the pin is moved back to the start point
     * before the flag clears.
     */
    void endAnimation(boolean isResetLayout) {
        if(isAnimating){
            if(isResetLayout)
                mapView.movePin(pinIndex, (int) startCyclePoint.x, (int) startCyclePoint.y);
            isAnimating = false;
        }
    }

}
