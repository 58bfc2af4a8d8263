/*
 * Builds a KML Placemark with the escaped description, a timestamp and the fix's coordinates. It
 * splices the placemark before the closing Document tag of an existing file, reading and rewriting
 * the whole file under the lock shared with the KML logger.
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
 * Adds a named Point placemark (the annotation) at the given fix to an existing KML file. Does
 * nothing when the file does not exist yet.
 */
public class Kml22AnnotateHandler implements Runnable {
	private static final String TAG = Kml22AnnotateHandler.class.getSimpleName();
	private final File kmlFile;
	private final String description;
	private final Location loc;

	public Kml22AnnotateHandler(File kmlFile, String description, Location loc) {
		this.kmlFile = kmlFile;
		this.description = description;
		this.loc = loc;
	}

	@Override
	public void run() {
		synchronized (Kml22FileLogger.lock) {
			if (!kmlFile.exists()) {
				return;
			}
			try {
				// A fix without a time (0 or less) is stamped with the current clock.
				long time = loc.getTime() > 0 ? loc.getTime() : System.currentTimeMillis();
				// KML Point coordinates are lon,lat,alt, and a fix without altitude is written
				// with 0.0.
				String placemark = "<Placemark><name>" + LoggerFiles.escape(description) + "</name>"
						+ "<TimeStamp><when>" + Utilities.GetIsoDateTime(new Date(time)) + "</when></TimeStamp>"
						+ "<Point><coordinates>" + String.format(Locale.US, "%.7f,%.7f,%.1f", loc.getLongitude(), loc.getLatitude(),
						loc.hasAltitude() ? loc.getAltitude() : 0.0) + "</coordinates></Point></Placemark>\n";
				String content = LoggerFiles.read(kmlFile);
				LoggerFiles.write(kmlFile, LoggerFiles.insertBefore(content, "</Document>", placemark));
			} catch (IOException e) {
				Log.e(TAG, "Kml22AnnotateHandler.run: " + e.getMessage(), e);
			}
		}
	}
}
