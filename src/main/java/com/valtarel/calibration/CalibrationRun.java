/*
 * Holds the state of one calibration run: an id, four status flags, two moving averages, a
 * coefficient and a timestamp. It has no logic beyond getters, setters and toString. Callers must
 * keep the flags consistent, because nothing here ties them to each other or to the other fields.
 */
package com.valtarel.calibration;

import com.valtarel.util.MovingAverage;

public class CalibrationRun {

    private int id;
    /**
     * All four flags start false and are set independently. Nothing here stops more than one from
     * being true at once.
     */
    private boolean active = false;
    private boolean ready = false;
    private boolean inProgress = false;
    private boolean done = false;
    /**
     * These averages stay null until set. toString then prints "null" for them.
     */
    private MovingAverage mSOGAvg;
    private MovingAverage mSTWAvg;
    /**
     * These default to 0.0 and 0 until set.
     */
    private double coeff;
    private long timestamp;

    /**
     * Sets only the id. The flags start false, the averages null, and coeff and timestamp zero.
     */
    public CalibrationRun(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public int getId() {
        return id;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isDone() {
        return done;
    }

    public MovingAverage getmSOGAvg() {
        return mSOGAvg;
    }

    public MovingAverage getmSTWAvg() {
        return mSTWAvg;
    }

    public double getCoeff() {
        return coeff;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setmSOGAvg(MovingAverage mSOGAvg) {
        this.mSOGAvg = mSOGAvg;
    }

    public void setmSTWAvg(MovingAverage mSTWAvg) {
        this.mSTWAvg = mSTWAvg;
    }

    public void setCoeff(double coeff) {
        this.coeff = coeff;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "CalibrationRun{" +
                "id=" + id +
                ", active=" + active +
                ", ready=" + ready +
                ", inProgress=" + inProgress +
                ", done=" + done +
                ", mSOGAvg=" + mSOGAvg +
                ", mSTWAvg=" + mSTWAvg +
                ", coeff=" + coeff +
                ", timestamp=" + timestamp +
                '}';
    }
}
