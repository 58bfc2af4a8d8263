package com.valtarel.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
* Calculate the moving average of the last added n values. n is the window size
*
*/
public class MovingAverage {
	private static final String logTag = MovingAverage.class.getSimpleName();
	private final Queue<Double> window = new LinkedList<Double>();
	private final int period;
	/**
	 * sum is kept equal to the total of the values in window, so getAvg needs no loop.
	 */
	private double sum;

	public MovingAverage(int period) {
		if(period<=0){
			Log.e(logTag,"Period must be a positive integer");
		}
		// A non-positive period is only logged. With such a period each value is dropped right
		// after being added, so getAvg stays 0.
		this.period = period;
	}

	public void newNum(double num) {
		try {
			sum += num;
			window.add(num);
			// One value is added per call, so at most one removal keeps the size at period.
			if (window.size() > period) {
				sum -= window.remove();
			}
		} catch ( NullPointerException e) {
			Log.e(logTag," " + e.getMessage() );
		}
	}


	public double getAvg() {
		if (window.isEmpty()) return 0; // technically the average is undefined
		return sum / (double) window.size();
	}
	public int getWindowsize() {
		return window.size();
	}
}
