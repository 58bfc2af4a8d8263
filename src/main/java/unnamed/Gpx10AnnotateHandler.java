/*
 * Builds a GPX waypoint from a fix and a description and splices it into an existing GPX file,
 * reading the whole file and writing it back. It runs as a Runnable under the lock shared with the
 * GPX logger, so it cannot interleave with other writers that hold that lock.
 */
package unnamed;

import android.location.Location;
import android.util.Log;

import com.valtarel.loggers.Gpx10FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Adds a named waypoint (the annotation) at the given fix to an existing GPX file, before its
 * track. Does nothing when the file does not exist yet.
 */
public class Gpx10AnnotateHandler implements Runnable {
	private static final String TAG = Gpx10AnnotateHandler.class.getSimpleName();
	private final String description;
	private final File gpxFile;
	private final Location loc;
	private final String dateTimeString;

	public Gpx10AnnotateHandler(String description, File gpxFile, Location loc, String dateTimeString) {
		this.description = description;
		this.gpxFile = gpxFile;
		this.loc = loc;
		this.dateTimeString = dateTimeString;
	}

	@Override
	public void run() {
		synchronized (Gpx10FileLogger.lock) {
			if (!gpxFile.exists()) {
				return;
			}
			try {
				// Locale.US keeps a dot as the decimal separator, and seven decimals give values
				// such as 48.8566000.
				String wpt = String.format(Locale.US, "<wpt lat=\"%.7f\" lon=\"%.7f\">", loc.getLatitude(), loc.getLongitude())
						+ "<time>" + dateTimeString + "</time><name>" + LoggerFiles.escape(description) + "</name>"
						+ "<src>" + LoggerFiles.escape(loc.getProvider()) + "</src></wpt>\n";
				String content = LoggerFiles.read(gpxFile);
				// The waypoint goes before the track when there is one, otherwise just before the
				// closing gpx tag, so a file without a track still gets the point.
				String marker = content.contains("<trk>") ? "<trk>" : "</gpx>";
				LoggerFiles.write(gpxFile, LoggerFiles.insertBefore(content, marker, wpt));
			} catch (IOException e) {
				Log.e(TAG, "Gpx10AnnotateHandler.run: " + e.getMessage(), e);
			}
		}
	}
}
