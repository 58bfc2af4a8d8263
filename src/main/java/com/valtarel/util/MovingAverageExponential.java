package com.valtarel.util;

/**
 * A moving average function where the weight of a number decrease exponentially.
 *
 */
public class MovingAverageExponential {
	private Double lastAverage;
	private double alpha;

	public MovingAverageExponential(double alpha) {
		this.alpha = alpha;
	}

	/**
	 * The first value seeds the average. For example, alpha 0.2, average 10 and input 20 give 12.
	 */
	public double average(double currentEntry) {
		if(lastAverage == null) {
			lastAverage = currentEntry;
		} else {
			double newAverage = lastAverage + alpha * (currentEntry - lastAverage);
			lastAverage = newAverage;
		}
		return lastAverage;
	}
}
