/*
 * Reports JVM heap figures in megabytes from Runtime's total and max memory, logging them or
 * turning them into a free ratio and a low-memory test. All figures take allocated as totalMemory,
 * so free means the room the heap can still grow into.
 */
package com.valtarel.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class MemoryUsage {
	private static final String logTag = MemoryUsage.class.getSimpleName();
	private static Logger logger = Logger.getLogger(MemoryUsage.class);
	/**
	 * Log used heap on the verbose console
	 */
	public static void logHeap(){
	    // Two fixed decimals, e.g. 50 prints as 50.00 with the default locale's separator.
	    DecimalFormat df = new DecimalFormat();
	    df.setMaximumFractionDigits(2);
	    df.setMinimumFractionDigits(2);


	    NumberFormat n = NumberFormat.getPercentInstance(Locale.US);
	    NumberFormat percentFormat = NumberFormat.getPercentInstance();
	    // One fraction digit: a ratio of 0.4567 prints as 45.7% in the default locale's style.
	    percentFormat.setMaximumFractionDigits(1);

	    // Integer division runs before the Double conversion, so 50.7 MB of allocated heap becomes
	    // 50.0; only free below uses floating division.
	    Double allocated = new Double(Runtime.getRuntime().totalMemory()/(1024*1024));
	    Double max = new Double(Runtime.getRuntime().maxMemory()/(1024*1024));
	    Double free = new Double((Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())/(1024.0*1024.0));


		Log.v(logTag, "Large heap memory used : " + df.format(allocated) +"MB of "+df.format(max)+"MB (" + df.format(free) + "MB free - " + percentFormat.format(MemoryUsage.getFreeMemoryPct()) + ")");
		logger.debug("Large heap memory used : " + df.format(allocated) +"MB of "+df.format(max)+"MB ("+df.format(free)+"MB free)");
	}
	public static double getFreeMemory() {
		try {
			Double allocated = new Double(Runtime.getRuntime().totalMemory() / (1024 * 1024));
			Double max = new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024));
			double freeMem = max - allocated;
			return freeMem;
		} catch ( Exception e) {
			Log.e(logTag, "Exception " + e.getMessage() );
		}
		return 0;
    }
	/**
	 * Ratio between 0 and 1 of whole-MB figures, e.g. max 256 and allocated 200 give 56 / 256 =
	 * 0.21875.
	 */
	public static double getFreeMemoryPct() {
		try {
			Double allocated = new Double(Runtime.getRuntime().totalMemory() / (1024 * 1024));
			Double max = new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024));
			double freeMemPct = (max - allocated) / max;
			return freeMemPct;
		} catch ( Exception e) {
			Log.e(logTag, "Exception " + e.getMessage() );
		}
		return 0;
	}
	
	public static double getTotaleMemory() {
		try {
			Double max = new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024));
			double totalMem = max;
			return totalMem;
		} catch ( Exception e) {
			Log.e(logTag, "Exception " + e.getMessage() );
		}
		return 0;
    }
	/**
	 * Check if the free memory is below a free memory percentage threshold
	 * @param minFreeMemPct the minimum free memory allowed. I.e.: 0.1 for 10 % free memory
	 * @return true if free memory is lower than minFreeMemPct.
	 */
	public static boolean isLowMemory(double minFreeMemPct) {
		try {
			Double allocated = new Double(Runtime.getRuntime().totalMemory() / (1024 * 1024));
			Double max = new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024));
			double freeMemPct = (max - allocated) / max;
			if(freeMemPct < minFreeMemPct) return true;
		} catch ( Exception e) {
			Log.e(logTag, "Exception " + e.getMessage() );
		}
		return false;
	}
}
