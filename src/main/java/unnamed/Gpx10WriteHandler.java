/*
 * Turns one fix into a GPX 1.0 point and rewrites the file with the point spliced in, all under
 * the lock shared with the GPX logger. run picks the starting text, which is either a fresh header
 * with one empty track segment or the current file contents. It then inserts the point built by
 * point and writes the whole text back. IO failures are only logged.
 */
package unnamed;

import android.location.Location;
import android.util.Log;

import com.valtarel.loggers.Gpx10FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Writes one fix to a GPX 1.0 file. A new file (or shouldAppend false) starts with the GPX header
 * and an empty track; the point is then inserted into the last track segment. mode 0 writes a
 * track point (trkpt); any other mode writes a waypoint (wpt).
 */
public class Gpx10WriteHandler implements Runnable {
	private static final String TAG = Gpx10WriteHandler.class.getSimpleName();
	private final String dateTimeString;
	private final File gpxFile;
	private final Location loc;
	private final boolean shouldAppend;
	private final int mode;

	public Gpx10WriteHandler(String dateTimeString, File gpxFile, Location loc, boolean shouldAppend, int mode) {
		this.dateTimeString = dateTimeString;
		this.gpxFile = gpxFile;
		this.loc = loc;
		this.shouldAppend = shouldAppend;
		this.mode = mode;
	}

	@Override
	public void run() {
		synchronized (Gpx10FileLogger.lock) {
			try {
				String content;
				// When shouldAppend is false, an existing file is replaced by a fresh header, so
				// its earlier points are dropped.
				if (!gpxFile.exists() || !shouldAppend) {
					content = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
							+ "<gpx version=\"1.0\" creator=\"SailGrib\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
							+ "xmlns=\"http://www.topografix.com/GPX/1/0\" "
							+ "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n"
							+ "<time>" + dateTimeString + "</time>\n"
							+ "<trk>\n<trkseg>\n</trkseg>\n</trk>\n</gpx>\n";
				} else {
					content = LoggerFiles.read(gpxFile);
				}
				// Track points are placed inside the track segment, while waypoints go ahead of
				// the track.
				if (mode == 0) {
					content = LoggerFiles.insertBefore(content, "</trkseg>", point("trkpt"));
				} else {
					content = LoggerFiles.insertBefore(content, "<trk>", point("wpt"));
				}
				LoggerFiles.write(gpxFile, content);
			} catch (IOException e) {
				Log.e(TAG, "Gpx10WriteHandler.run: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds one point element. ele, course and speed appear only when the fix has them, and src
	 * carries the escaped provider name.
	 */
	private String point(String tag) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(tag).append(String.format(Locale.US, " lat=\"%.7f\" lon=\"%.7f\">", loc.getLatitude(), loc.getLongitude()));
		if (loc.hasAltitude()) {
			sb.append(String.format(Locale.US, "<ele>%.1f</ele>", loc.getAltitude()));
		}
		sb.append("<time>").append(dateTimeString).append("</time>");
		if (loc.hasBearing()) {
			sb.append(String.format(Locale.US, "<course>%.1f</course>", loc.getBearing()));
		}
		if (loc.hasSpeed()) {
			// Speed is written with two decimals, in the metres per second that Location reports.
			sb.append(String.format(Locale.US, "<speed>%.2f</speed>", loc.getSpeed()));
		}
		sb.append("<src>").append(LoggerFiles.escape(loc.getProvider())).append("</src>");
		sb.append("</").append(tag).append(">\n");
		return sb.toString();
	}
}
