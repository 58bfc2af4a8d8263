/*
 * One entry of a sail's polar: the boat speed at a given true wind angle and true wind speed. Boat
 * creates these while parsing polar files, and its truncate methods overwrite the speed.
 */
package com.valtarel.polar;

public class Point {

    private Double trueWindAngle;
    private Double trueWindSpeed;
    private double boatSpeed;

    public Point(Double trueWindAngle, Double trueWindSpeed, double boatSpeed) {
        this.trueWindAngle = trueWindAngle;
        this.trueWindSpeed = trueWindSpeed;
        this.boatSpeed = boatSpeed;
    }

    /**
     * Leaves angle and speed null until they are set.
     */
    public Point() {
    }

    public Double getTrueWindAngle() {
        return trueWindAngle;
    }

    public void setTrueWindAngle(Double trueWindAngle) {
        this.trueWindAngle = trueWindAngle;
    }

    public Double getTrueWindSpeed() {
        return trueWindSpeed;
    }

    public void setTrueWindSpeed(Double trueWindSpeed) {
        this.trueWindSpeed = trueWindSpeed;
    }

    public double getBoatSpeed() {
        return boatSpeed;
    }

    public void setBoatSpeed(double boatSpeed) {
        this.boatSpeed = boatSpeed;
    }
}
