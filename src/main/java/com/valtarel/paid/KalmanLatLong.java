package com.valtarel.paid;

/**
 * Smooths position fixes with a one-dimensional Kalman filter applied to latitude and longitude,
 * which share a single variance.
 */
public class KalmanLatLong {
    private final float baseAccuracy = 1;

    private float accelerationNoise;

    private double lat;
    private double lng;

    private float variance;
    //accuracy = sqrt(variance), variance is negative while no position is known

    private long timeStamp;

    //accelerationNoise is the process noise, added squared per second to the variance
    public KalmanLatLong(float accelerationNoise) {
        this.accelerationNoise = accelerationNoise;
        variance = -1;
    }

    public long get_TimeStamp(){
        return timeStamp;
    }

    public double get_lat(){
        return lat;
    }

    public double get_lng(){
        return lng;
    }

    public float get_accuracy(){
        // While no position is known the variance is -1, so this returns NaN.
        return (float)Math.sqrt(variance);
    }

    public void setState(double lat, double lng, float accuracy, long timeStamp){
        this.lat = lat; this.lng = lng;
        this.variance = accuracy * accuracy;
        this.timeStamp = timeStamp;
    }

    public void process(double lat_measurement, double lng_measurement, float accuracy, long timeStamp){
        // Accuracy is floored at 1, so the measurement variance is at least 1 and the gain below
        // never divides by zero.
        accuracy = Math.max(accuracy, baseAccuracy);
        if(variance < 0){
            //if variance < 0, object is unitialised, so initialise with current values
            this.timeStamp = timeStamp;
            lat = lat_measurement; lng = lng_measurement;
            variance = accuracy*accuracy;
        } else {
            //object already has a position, which is used as the prediction

            long TimeInc_millis = timeStamp - this.timeStamp;
            // A fix with the same or an earlier timestamp adds no process noise and never moves
            // the stored timestamp back. Example: noise 3 over 2000 ms adds 2000*9/1000 = 18 to
            // the variance.
            if(TimeInc_millis > 0){
                // /1000 = convert from per second to per ms (since TimeInc_millis is in ms)

                //increase variance with the elapsed time, since the prediction grows less certain
                variance += TimeInc_millis * accelerationNoise * accelerationNoise / 1000;
                this.timeStamp = timeStamp;

            }
            //Kalman gain k:
            //gain = variance of prediction / (variance of prediction + variance of measurement)
            //measurement variance = accuracy of measurement squared
            float k = variance / (variance + accuracy * accuracy);
            //gain approaches 1 when variance >> accuracy^2: the measurement is trusted
            //gain approaches 0 when variance << accuracy^2: the measurement is mostly ignored

            //produce new state as combination of estimate and measurement
            lat += k* (lat_measurement - lat);
            // Example: prediction variance 16 and accuracy 4 give k = 16/32 = 0.5, so each
            // coordinate moves halfway to the fix and the variance then drops to 8.
            lng += k* (lng_measurement - lng);

            //new variance is based on current variance and Kalman gain
            variance = (1 - k)* variance;
        }
    }
}
