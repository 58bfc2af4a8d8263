/*
 * GPX track logger that turns each Write or Annotate into a Gpx10WriteHandler or
 * Gpx10AnnotateHandler task. It queues that task on a single-thread executor shared by every
 * instance, so file writes run in submission order and off the caller's thread.
 */
package com.valtarel.loggers;

import android.location.Location;

import java.io.File;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Gpx10AnnotateHandler;
import unnamed.Gpx10WriteHandler;

public class Gpx10FileLogger implements IFileLogger {
	public static final Object lock = new Object();
	/**
	 * One worker thread and a queue of at most 128 waiting tasks; tasks beyond that go to
	 * RejectionHandler.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(128), new RejectionHandler());

	private File file = null;
	private final boolean shouldAppend;
	private final int mode;
	protected final String name = "GPX";

	public Gpx10FileLogger(final File file, boolean shouldAppend, int mode) {
		this.file = file;
		this.shouldAppend = shouldAppend;
		this.mode = mode;
	}

	@Override
	public void Write(Location loc) {
		long time = loc.getTime();
		// A fix time of 0 or less falls back to the current clock before formatting.
		if (time <= 0)
			time = System.currentTimeMillis();
		String ISOTime = Utilities.GetIsoDateTime(new Date(time));
		Gpx10WriteHandler writeRunnable = new Gpx10WriteHandler(ISOTime, file, loc, shouldAppend, mode);
		executor.execute(writeRunnable);
	}

	@Override
	public void Annotate(String message, Location loc) {
		long time = loc.getTime();
		if (time <= 0)
			time = System.currentTimeMillis();
		String ISOTime = Utilities.GetIsoDateTime(new Date(time));
		Gpx10AnnotateHandler annotateRunnable = new Gpx10AnnotateHandler(message, file, loc, ISOTime);
		executor.execute(annotateRunnable);
	}

	@Override
	public String getName() {
		return name;
	}
}
