// Stand-in for JGrib's GribRecordPDS (net.sourceforge.jgrib), not served by any registry:
// the product definition section of a GRIB 1 record (parameter, level, reference time, forecast time).
package net.sourceforge.jgrib;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Only the fifteen parameters in the table below are known here, whatever the centre or table
 * version the section gives; other numbers fall back to "var" plus the number. JGrib itself reads
 * its parameter tables from table files.
 */
public class GribRecordPDS {

    // GRIB 1 parameter numbers (NCEP table 2): {number, abbreviation, description, unit}
    private static final Object[][] PARAMETERS = {
        {2, "prmsl", "Pressure reduced to MSL", "Pa"},
        {7, "hgt", "Geopotential height", "gpm"},
        {11, "tmp", "Temperature", "K"},
        {31, "wdir", "Wind direction (from which blowing)", "deg true"},
        {32, "wind", "Wind speed", "m/s"},
        {33, "ugrd", "u-component of wind", "m/s"},
        {34, "vgrd", "v-component of wind", "m/s"},
        {49, "uogrd", "u-component of current", "m/s"},
        {50, "vogrd", "v-component of current", "m/s"},
        {61, "apcp", "Total precipitation", "kg/m^2"},
        {71, "tcdc", "Total cloud cover", "%"},
        {100, "htsgw", "Significant height of combined wind waves and swell", "m"},
        {101, "wvdir", "Direction of wind waves", "deg"},
        {103, "wvper", "Mean period of wind waves", "s"},
        {157, "cape", "Convective available potential energy", "J/kg"},
    };

    final int length;
    private final int tableVersion;
    private final int centerId;
    private final int subcenterId;
    final boolean gdsExists;
    final boolean bmsExists;
    private final int parameter;
    private final int timeUnit;
    private final int p1;
    private final int p2;
    private final int timeRangeIndicator;
    final int decimalScale;
    private final long referenceMillis;

    GribRecordPDS(byte[] d, int off) throws NoValidGribException {
        length = GribRecord.uint(d, off, 3);
        if (length < 28) throw new NoValidGribException("GribRecordPDS: section too short (" + length + ")");
        tableVersion = d[off + 3] & 0xFF;
        centerId = d[off + 4] & 0xFF;
        int flags = d[off + 7] & 0xFF;
        gdsExists = (flags & 0x80) != 0;
        bmsExists = (flags & 0x40) != 0;
        parameter = d[off + 8] & 0xFF;
        int yy = d[off + 12] & 0xFF;
        int month = d[off + 13] & 0xFF;
        int day = d[off + 14] & 0xFF;
        int hour = d[off + 15] & 0xFF;
        int minute = d[off + 16] & 0xFF;
        timeUnit = d[off + 17] & 0xFF;
        p1 = d[off + 18] & 0xFF;
        p2 = d[off + 19] & 0xFF;
        timeRangeIndicator = d[off + 20] & 0xFF;
        int century = d[off + 24] & 0xFF;
        subcenterId = d[off + 25] & 0xFF;
        decimalScale = GribRecord.signedInt(d, off + 26, 2);
        Calendar ref = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        ref.clear();
        ref.set((century - 1) * 100 + yy, month - 1, day, hour, minute, 0);
        referenceMillis = ref.getTimeInMillis();
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public int getCenterId() {
        return centerId;
    }

    public int getSubcenterId() {
        return subcenterId;
    }

    public String getTimeRange() {
        switch (timeRangeIndicator) {
            case 0:
                return "product valid at reference time + P1";
            case 1:
                return "product valid at reference time";
            case 2:
                return "product valid between " + time(p1) + " and " + time(p2);
            case 3:
                return "product is an average from " + time(p1) + " to " + time(p2);
            case 4:
                return "product is an accumulation from " + time(p1) + " to " + time(p2);
            case 5:
                return "product is a difference from " + time(p1) + " to " + time(p2);
            case 10:
                return "product valid at reference time + P1 (P1 in octets 19 and 20)";
            default:
                return "time range indicator " + timeRangeIndicator;
        }
    }

    String getType() {
        Object[] p = lookup();
        return p == null ? "var" + parameter : (String) p[1];
    }

    String getDescription() {
        Object[] p = lookup();
        return p == null ? "parameter " + parameter : (String) p[2];
    }

    String getUnit() {
        Object[] p = lookup();
        return p == null ? "" : (String) p[3];
    }

    /** Forecast time: reference time plus the offset the time-range indicator names. */
    Calendar getTime() {
        long offset;
        switch (timeRangeIndicator) {
            case 1:
                offset = 0;
                break;
            case 5:
                offset = units(p2);
                break;
            case 10:
                offset = units((p1 << 8) | p2);
                break;
            default:
                offset = units(p1);
        }
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(referenceMillis);
        addUnits(c, offset);
        return c;
    }

    /** Length of the period (accumulation, average, ...) in milliseconds, 0 without one. */
    long getPeriod() {
        if (timeRangeIndicator < 2 || timeRangeIndicator > 5 || p2 <= p1) return 0L;
        Calendar a = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        a.setTimeInMillis(referenceMillis);
        Calendar b = (Calendar) a.clone();
        addUnits(a, units(p1));
        addUnits(b, units(p2));
        return b.getTimeInMillis() - a.getTimeInMillis();
    }

    private String time(int p) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(referenceMillis);
        addUnits(c, units(p));
        return c.getTime().toString();
    }

    // number of time units in 'p', expressed in the unit addUnits uses
    private long units(int p) {
        switch (timeUnit) {
            case 10: return 3L * p;
            case 11: return 6L * p;
            case 12: return 12L * p;
            default: return p;
        }
    }

    private void addUnits(Calendar c, long n) {
        switch (timeUnit) {
            case 0: c.add(Calendar.MINUTE, (int) n); break;
            case 2: c.add(Calendar.DAY_OF_MONTH, (int) n); break;
            case 3: c.add(Calendar.MONTH, (int) n); break;
            case 4: c.add(Calendar.YEAR, (int) n); break;
            case 5: c.add(Calendar.YEAR, (int) (10 * n)); break;
            case 6: c.add(Calendar.YEAR, (int) (30 * n)); break;
            case 7: c.add(Calendar.YEAR, (int) (100 * n)); break;
            case 254: c.add(Calendar.SECOND, (int) n); break;
            default: c.add(Calendar.HOUR_OF_DAY, (int) n); // 1 hour, 10/11/12 already in hours
        }
    }

    private Object[] lookup() {
        for (Object[] p : PARAMETERS) {
            if ((Integer) p[0] == parameter) return p;
        }
        return null;
    }
}
