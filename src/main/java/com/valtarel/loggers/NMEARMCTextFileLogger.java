/*
 * Turns an Android Location into one NMEA RMC sentence and appends it to a text file as a single
 * line, prefixed with an ISO-8601 UTC timestamp. Each Write call opens the file in append mode,
 * builds the sentence from the system clock and the fix's position, speed and bearing, then writes
 * and closes the stream, so no stream stays open between calls. When logToLogcat is set, the
 * sentence is also echoed to logcat.
 */
package com.valtarel.loggers;

import android.location.Location;
import android.util.Log;

import com.valtarel.paid.GeoMath;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.TalkerId;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.nmea.util.Date;
import net.sf.marineapi.nmea.util.Position;
import net.sf.marineapi.nmea.util.Time;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class NMEARMCTextFileLogger implements IFileLogger {
	protected final String name = "TXT";
	private File file;
	private FileOutputStream fileStream;
	private BufferedOutputStream bufferedStream;
	/**
	 * Prints in UTC whatever the device zone is, so the prefix matches the UTC time and date
	 * placed in the sentence.
	 */
	private DateTimeFormatter isoFormatter = ISODateTimeFormat.dateTime().withZoneUTC();
	private String timestamp; // iso8601
	private String logLine;
	private static final String logTag = NMEARMCTextFileLogger.class.getSimpleName();
	private boolean logToLogcat = true;

	public NMEARMCTextFileLogger(File file) {
		this.file = file;
	}

	@Override
	public void Annotate(String note, Location loc) {
		// not implemented
	}

	@Override
	public void Write(Location loc) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		// A new stream is opened in append mode on every call and closed in the finally below, so
		// each fix is one open-write-close cycle. An IOException from any of these steps reaches
		// the caller.
		fileStream = new FileOutputStream(file, true);
		bufferedStream = new BufferedOutputStream(fileStream);

		// One clock reading feeds both the ISO prefix and the RMC time and date fields, so the two
		// cannot fall in different seconds. The Location's own fix time is not used.
		long timeInMillis = System.currentTimeMillis();
		DateTime dt = new DateTime(timeInMillis).withZone(DateTimeZone.UTC);
		timestamp = isoFormatter.print(timeInMillis);

		RMCSentence rmc = (RMCSentence) SentenceFactory.getInstance().createParser(TalkerId.GP, "RMC");
		rmc.setTime(new Time(dt.getHourOfDay(), dt.getMinuteOfHour(), dt.getSecondOfMinute()));

		rmc.setStatus(DataStatus.ACTIVE);
		rmc.setPosition(new Position(loc.getLatitude(), loc.getLongitude()));
		// Location speed is in metres per second, while RMC carries speed in knots, so the value
		// is converted through GeoMath before it is set.
		rmc.setSpeed(GeoMath.metersPerSecondToKnots(loc.getSpeed()));
		rmc.setCourse((double) loc.getBearing());
		rmc.setDate(new Date(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth()));

		// The line is the timestamp, one space, the sentence and a newline. getBytes uses the
		// platform default charset.
		logLine = timestamp + " " + rmc.toSentence() + "\n";
		try {
			bufferedStream.write(logLine.getBytes());

			bufferedStream.flush();
		} finally {
			bufferedStream.close();
		}

		if (logToLogcat) {
			Log.d(logTag, "RMC: " + rmc.toSentence());
		}
	}

	@Override
	public String getName() {
		return name;
	}

}
