/*
 * Mutable sample record whose constructor sets a fixed UTC timestamp, a zero value and a zero
 * count; x, y and z keep Java's default of 0.0.
 */
package unnamed;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimestampedSample {
    public DateTime timestamp;
    public Double value;
    public int count;
    public double x;
    public double y;
    public double z;

    public TimestampedSample() {
        timestamp = new DateTime(1980, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        value = (double) 0;
        count = 0;
    }


}
