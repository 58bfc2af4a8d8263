/*
 * Gives Joda-Time zones built from java.util.TimeZone, each reduced to one fixed offset taken when
 * getZone runs; the ID set is filled once at class load.
 */
package com.valtarel.util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

public class FastDateTimeZoneProvider implements Provider {
    public static final Set<String> AVAILABLE_IDS = new HashSet<String>();

    static {
        AVAILABLE_IDS.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
    }

    @Override
    public DateTimeZone getZone(final String id) {
        if (id == null)
            return DateTimeZone.UTC;

        final TimeZone tz = TimeZone.getTimeZone(id);
        if (tz == null) {
            return DateTimeZone.UTC;
        }

        // Offset is the raw offset plus DST if in effect now, e.g. Europe/Paris in July gives
        // 3600000 + 3600000 = 7200000 ms, a fixed +02:00 zone that never switches back.
        int offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            offset += tz.getDSTSavings();
        }

        return DateTimeZone.forOffsetMillis(offset);
    }

    @Override
    public Set getAvailableIDs() {
        return AVAILABLE_IDS;
    }
}
