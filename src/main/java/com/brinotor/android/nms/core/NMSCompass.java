package com.brinotor.android.nms.core;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This class used to implements the compass functionalities.
 * It listen to all the accelerometer and magnetometer event
 * and calculate in background the degrees to apply to the map
 *
 */
public class NMSCompass implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor sensorMag;
    private final Sensor sensorGrav;
    /**
     * Minimum change in degrees before the listener is notified.
     */
    static final int MOVE_TRESHOLD = 5;
    static final float ALPHA = 0.15f; // factor for low pass

    double currentAngle = 0;
    CompassInterface listener;

    double oldAngle = 0.0;
    double sum = 0.0;

    final float R[];
    final float I[];
    final float orientation[];

    float grav[];
    float mag[];

    /**
     * Exponential low-pass filter where each element moves ALPHA of the way toward the new
     * reading. For example, output 10 and input 20 give 11.5. With a null output the first reading
     * is returned unchanged and becomes the filter state.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null)
            return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }


    Activity activity;

    private static final ThreadFactory fact = new CompassThreadFactory();
    /**
     * One worker thread is shared by all compass instances, so tasks run one at a time in arrival
     * order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(fact);

    public NMSCompass(SensorManager sensorManager) {

        mSensorManager = sensorManager;
        sensorMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorGrav = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        R = new float[9];
        I = new float[9];
        orientation = new float[3];

        try {
            // The activity is captured once here. If it is null, the first task unregisters the
            // compass.
            activity = JNIHelper.getActivity();
        } catch (Exception e) {
            Log.e(NMSCompass.class.getSimpleName(),"Cannot retrieve activity:" + e.toString(),e);
        }


    }

    /**
     * Resetting the reference angle to 0 lets the first computed azimuth be reported. Both sensors
     * are needed because an angle is produced only once gravity and magnetic readings both exist.
     */
    public void registListener(CompassInterface listener) {

        this.listener = listener;

        setOldAngle(0.0);

        mSensorManager.registerListener(this,
                sensorMag,
                SensorManager.SENSOR_DELAY_UI);

        mSensorManager.registerListener(this,
                sensorGrav,
                SensorManager.SENSOR_DELAY_UI);

    }

    public void unregisterListener() {

        mSensorManager.unregisterListener(this);
        listener = null;
        // Clearing the filter state makes the next registration start again from raw readings.
        grav = mag = null;

        for (int i = 0; i < 3; i++) {
            orientation[i] = 0;
        }

        for (int i = 0; i < 9; i++) {

            R[i] = I[i] = 0;

        }


    }

    public void setOldAngle(double oldAngle) {
        this.oldAngle = oldAngle;
    }

    public double getOldAngle() {
        return this.oldAngle;
    }

    /**
     * Called when there is a new sensor event.  Note that "on changed"
     * is somewhat of a misnomer, as this will also be called if we have a
     * new reading from a sensor with the exact same sensor values (but a
     * newer timestamp).
     * <p/>
     * <p>See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * <p>See also {@link SensorEvent SensorEvent}.
     * <p/>
     * <p><b>NOTE:</b> The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // The computation is moved off the sensor callback onto the single compass thread.
        CompassTask task = new CompassTask(this,event);
        EXECUTOR.execute(task);

    }




    /**
     * Called when the accuracy of the registered sensor has changed.  Unlike
     * onSensorChanged(), this is only called when this accuracy value changes.
     * <p/>
     * <p>See the SENSOR_STATUS_* constants in
     * {@link SensorManager SensorManager} for details.
     *
     * @param sensor
     * @param accuracy The new accuracy of this sensor, one of
     *                 {@code SensorManager.SENSOR_STATUS_*}
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface CompassInterface {
        void onAzimuthChanged(float oldAzimuth, float currentAzimuth);
    }

}
