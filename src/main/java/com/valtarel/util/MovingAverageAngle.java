package com.valtarel.util;

import android.util.Log;

import com.valtarel.paid.GeoMath;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Calculate the moving average of the last added n values. n is the window size
 * Use a polar angle model to calculate the angle weighted average in a correct way.
 *
 */
public class MovingAverageAngle {
	/**
	 * Angles are averaged as unit vectors, so 350 and 10 average to 0 rather than 180.
	 */
	private static final String logTag = MovingAverageAngle.class.getSimpleName();
	private final Queue<Double> sinWindow = new LinkedList<Double>();
	private final Queue<Double> cosWindow = new LinkedList<Double>();
	private final int period;
	private double sumSin;
	private double sumCos;

	public MovingAverageAngle(int period) {
		if(period<=0){
			Log.e(logTag,"Period must be a positive integer");
		}
		this.period = period;
	}

	public void newNum(double num) {
		try {
			sumSin += Math.sin(GeoMath.toRadians(num));
			sumCos += Math.cos(GeoMath.toRadians(num));
			sinWindow.add(Math.sin(GeoMath.toRadians(num)));
			cosWindow.add(Math.cos(GeoMath.toRadians(num)));
			// Both queues are always the same length, so checking one is enough.
			if (sinWindow.size() > period) {
				sumSin -= sinWindow.remove();
				sumCos -= cosWindow.remove();
			}
		} catch ( NullPointerException e) {
			Log.e(logTag," " + e.getMessage() );
		}
	}


	public double getAvg() {
		if (sinWindow.isEmpty()) return 0; // technically the average is undefined
		// atan2 returns -180..180 degrees. Adding 360 and taking the remainder maps this to [0,
		// 360), e.g. -90 becomes 270. Opposite angles such as 0 and 180 give near-zero sums and an
		// unstable direction.
		double angle = (GeoMath.toDegrees((Math.atan2(sumSin, sumCos))) + 360.0) % 360.0;
		return angle;
	}

}
