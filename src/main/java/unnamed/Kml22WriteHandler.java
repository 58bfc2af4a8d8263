/*
 * Appends one fix to a KML gx:Track, all under the lock shared with the KML logger. When the file
 * is absent, it is created with a header and one empty track placemark. The whole file is read,
 * edited as text and written back, and each point is inserted before a closing gx:Track through
 * LoggerFiles.insertBefore.
 */
package unnamed;

import android.location.Location;
import android.util.Log;

import com.valtarel.loggers.Kml22FileLogger;
import com.valtarel.loggers.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one fix to a KML 2.2 file as a gx:Track point (when + gx:coord). A new file starts with
 * the KML header and one track placemark; addNewTrackSegment starts a new track placemark in an
 * existing file.
 */
public class Kml22WriteHandler implements Runnable {
	private static final String TAG = Kml22WriteHandler.class.getSimpleName();
	private final Location loc;
	private final File kmlFile;
	private final boolean addNewTrackSegment;

	public Kml22WriteHandler(Location loc, File kmlFile, boolean addNewTrackSegment) {
		this.loc = loc;
		this.kmlFile = kmlFile;
		this.addNewTrackSegment = addNewTrackSegment;
	}

	/**
	 * Returns an empty track placemark named after the timestamp, and points are later inserted
	 * inside it.
	 */
	private static String trackPlacemark(String dateTimeString) {
		return "<Placemark><name>" + dateTimeString + "</name><gx:Track>\n</gx:Track></Placemark>\n";
	}

	@Override
	public void run() {
		synchronized (Kml22FileLogger.lock) {
			try {
				// A missing fix time falls back to the current clock. The same string names new
				// documents and tracks and stamps the point.
				long time = loc.getTime() > 0 ? loc.getTime() : System.currentTimeMillis();
				String dateTimeString = Utilities.GetIsoDateTime(new Date(time));
				String content;
				if (!kmlFile.exists()) {
					content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" "
							+ "xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n"
							+ "<Document><name>" + dateTimeString + "</name>\n"
							+ trackPlacemark(dateTimeString)
							+ "</Document></kml>\n";
				} else {
					content = LoggerFiles.read(kmlFile);
					// This only affects existing files, because a new file already holds one fresh
					// track.
					if (addNewTrackSegment) {
						content = LoggerFiles.insertBefore(content, "</Document>", trackPlacemark(dateTimeString));
					}
				}
				// gx:coord is space-separated lon lat alt, unlike comma-separated Point
				// coordinates, and a missing altitude becomes 0.0.
				String point = "<when>" + dateTimeString + "</when><gx:coord>"
						+ String.format(Locale.US, "%.7f %.7f %.1f", loc.getLongitude(), loc.getLatitude(), loc.hasAltitude() ? loc.getAltitude() : 0.0)
						+ "</gx:coord>\n";
				LoggerFiles.write(kmlFile, LoggerFiles.insertBefore(content, "</gx:Track>", point));
			} catch (IOException e) {
				Log.e(TAG, "Kml22WriteHandler.run: " + e.getMessage(), e);
			}
		}
	}
}
