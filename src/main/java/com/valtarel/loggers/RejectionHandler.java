/*
 * Handles a task that a ThreadPoolExecutor refuses by logging a warning. The refused Runnable is
 * dropped, not run or retried.
 */
package com.valtarel.loggers;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RejectionHandler implements RejectedExecutionHandler {
	private static final String logTag = RejectionHandler.class
			.getSimpleName();

	@Override
	public void rejectedExecution(Runnable runnable,
			ThreadPoolExecutor threadPool) {
		Log.w(logTag, "Could not queue task, some points may not be logged.");
	}
}
