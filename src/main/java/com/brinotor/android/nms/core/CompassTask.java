/*
 * Runs on the compass executor thread for one sensor event and turns the accelerometer and
 * magnetometer readings into an azimuth. Each reading is smoothed into the owner's grav or mag
 * array. Once both arrays exist, the task builds a rotation matrix, corrects for screen rotation
 * and folds the angle into a signed range. It then notifies the owner's listener only when the
 * angle has moved at least MOVE_TRESHOLD degrees. All state lives on the shared NMSCompass, and
 * the executor has a single thread, so tasks run one at a time in the order they were submitted.
 */
package com.brinotor.android.nms.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

class CompassTask implements Runnable {

    final NMSCompass owner;
    final SensorEvent event;

    CompassTask(NMSCompass owner, SensorEvent event) {
        this.owner = owner;
        this.event = event;
    }

    /**
     * Filters the sensor reading and notifies the listener when the
     * azimuth has moved by more than the threshold.
     */
    @Override
    public void run() {

        // activity stays null when the NMSCompass constructor's reflective lookup failed;
        // unregistering then clears the listener and filter state so no further events are
        // delivered.
        if (owner.activity == null) {
            Log.e(NMSCompass.class.getSimpleName(), "Invalid activity - removing sensor listener");
            owner.unregisterListener();
            return;
        }


        try {
            // Starting from oldAngle keeps the last reported value when only one of the two
            // sensors has reported so far.
            owner.currentAngle = owner.oldAngle;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // The values are cloned because the framework may reuse the event; lowPass keeps
                // the first reading as is, then moves 15% toward each new one (stored 10, new 20
                // gives 11.5).
                owner.grav = owner.lowPass(event.values.clone(), owner.grav);

            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                owner.mag = owner.lowPass(event.values.clone(), owner.mag);
            }

            if (owner.grav != null && owner.mag != null) {
                SensorManager.getRotationMatrix(owner.R, owner.I, owner.grav, owner.mag);
                SensorManager.getOrientation(owner.R, owner.orientation);
                // orientation[0] is the azimuth in radians between -π and π, so this gives -180 to
                // 180 degrees.
                owner.currentAngle = Math.toDegrees(owner.orientation[0]);

                int rotation = 0;
                    Display display = owner.activity.getWindowManager().getDefaultDisplay();
                    rotation = (display != null ? display.getRotation() : 0);

                if (rotation == Surface.ROTATION_90) {
                    owner.currentAngle = owner.currentAngle + 90;
                } else if (rotation == Surface.ROTATION_270) {
                    owner.currentAngle = owner.currentAngle - 90;
                }

                // Shifts negative angles into 0..360, e.g. -30 becomes 330.
                if(owner.currentAngle < 0) {
                    owner.currentAngle = owner.currentAngle + 360;
                } else {
                    owner.currentAngle = Math.abs(owner.currentAngle);

                }

                // Folds the angle into a negated signed range: 90 becomes -90 and 330 becomes 30.
                if(owner.currentAngle <= 180 ) {
                    owner.currentAngle = -owner.currentAngle;
                } else {
                    owner.currentAngle = 360 - owner.currentAngle;
                }

                // Ignores moves smaller than the threshold and near-full-circle jumps across ±180,
                // e.g. old -178 and current 179 give a difference of 357 (>355) and 178-179 = -1
                // (<5), so no update.
                if (Math.abs(owner.oldAngle - owner.currentAngle) < NMSCompass.MOVE_TRESHOLD
                        || ((Math.abs(owner.oldAngle - owner.currentAngle) > 360-NMSCompass.MOVE_TRESHOLD)
                        && (Math.abs(owner.oldAngle) - Math.abs(owner.currentAngle)) < NMSCompass.MOVE_TRESHOLD)) {
                    return;
                }

                if (owner.listener != null) {
                    // Both angles are negated back, undoing the sign flip from the fold above.
                    owner.listener.onAzimuthChanged(
                            (float) owner.oldAngle * (-1),
                            (float) owner.currentAngle * (-1));
                } else{
                    // Without a listener, oldAngle is not advanced.
                    return;
                }
                // oldAngle only moves when a change is reported, so small drifts add up until they
                // cross the threshold relative to the last reported angle.
                owner.oldAngle = owner.currentAngle;

            }


        } catch (Exception e) {
            // Any exception ends this event's processing without notifying the listener.
            e.printStackTrace();
        }
    }
}
