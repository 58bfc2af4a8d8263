/*
 * Mutable holder for one tide value; the constructor sets a fixed UTC default time, zero height
 * and index zero, leaving range and the min and max heights at 0.
 */
package unnamed;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TideEntry {
	public DateTime time;
	public Double height;
	public double range, minHeight, maxHeight;
	
	public int index;
	public TideEntry() {
		time = new DateTime (1980,1,1,0,0,0, DateTimeZone.UTC);
		height = 0.0;
		index = 0;
	}
}
