/*
 * Appends NMEA sentence strings that are already formed to a text file, one per line, each
 * prefixed by a timestamp whose style the caller picks with annotationType. Every Write call opens
 * the file for appending, writes one line and closes the stream before returning.
 */
package com.valtarel.loggers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;


public class NMEATextFileLogger implements JFileLogger {
	protected final String name = "TXT";
	private File file;
	private FileOutputStream fileStream;
	private BufferedOutputStream bufferedStream;
	private DateTimeFormatter isoFormatter = ISODateTimeFormat.dateTime().withZoneUTC();
	private String timestamp; // iso8601
	private String line;

	public NMEATextFileLogger(File file) {
		this.file = file;
	}

	@Override
	public void Annotate(String note, String tag) {
		// not implemented
	}

	@Override
	public void Write(String sentence, int annotationType) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		fileStream = new FileOutputStream(file, true);
		bufferedStream = new BufferedOutputStream(fileStream);
		// Type 1 gives seconds since midnight in the default time zone, with fractions; for
		// example, 13:05:30.250 prints as 47130.25. Type 0, and every other value, gives an
		// ISO-8601 UTC timestamp.
		switch (annotationType) {
		case 0:
			timestamp = isoFormatter.print(System.currentTimeMillis());
			break;
		case 1:
			double elapsedSeconds = new DateTime().getMillisOfDay() / 1000.0d;
			timestamp = Double.toString(elapsedSeconds);
			break;
		default:
			timestamp = isoFormatter.print(System.currentTimeMillis());
		}

		line = timestamp + " " + sentence + "\n";
		try {
			bufferedStream.write(line.getBytes());

			bufferedStream.flush();
		} finally {
			bufferedStream.close();
		}

	}

	@Override
	public String getName() {
		return name;
	}

}
