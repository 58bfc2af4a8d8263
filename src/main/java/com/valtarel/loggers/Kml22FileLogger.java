/*
 * KML track logger that wraps each Write or Annotate in a Kml22WriteHandler or
 * Kml22AnnotateHandler task. It runs that task on a single-thread executor, so the caller never
 * waits on file output.
 */
package com.valtarel.loggers;

import android.location.Location;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Kml22AnnotateHandler;
import unnamed.Kml22WriteHandler;

public class Kml22FileLogger implements IFileLogger {
	public static final Object lock = new Object();
	/**
	 * Static, so loggers created for each fix share one worker and their writes stay in order. At
	 * most 128 tasks wait; the rest go to RejectionHandler.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(128), new RejectionHandler());
	private final File file;

	private final boolean append;
	protected final String name = "KML";

	public Kml22FileLogger(final File file, boolean append) {
		this.file = file;
		this.append = append;
	}

	@Override
	public void Write(Location loc) {
		Kml22WriteHandler writeRunnable = new Kml22WriteHandler(loc, file, append);
		executor.execute(writeRunnable);
	}

	@Override
	public void Annotate(String message, Location loc) {
		Kml22AnnotateHandler annotateRunnable = new Kml22AnnotateHandler(file, message, loc);
		executor.execute(annotateRunnable);
	}

	@Override
	public String getName() {
		return name;
	}
}
