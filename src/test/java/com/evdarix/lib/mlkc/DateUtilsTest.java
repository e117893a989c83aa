/*
 * Checks that parse2 reads a Z-suffixed timestamp as UTC and a zoneless one with microseconds in
 * the device's zone, here Europe/Paris.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertEquals;

import com.evdarix.lib.mlkc.utilities.helpers.DateUtils;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** The backend's dates, as issue dates and credit expiries are read, on a device away from UTC. */
public class DateUtilsTest {

    @Test
    public void utcAndMicrosecondTimestampsKeepTheirInstant() {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            assertEquals(ZonedDateTime.of(2026, 1, 31, 10, 0, 0, 0, ZoneId.of("UTC")).toInstant().toEpochMilli(),
                    DateUtils.parse2("2026-01-31T10:00:00.000Z").getTime());
            // Paris is UTC+1 in January, so this is 09:00 UTC. Of the fraction digits .123456,
            // only the milliseconds, 123, are kept.
            assertEquals(LocalDateTime.of(2026, 1, 31, 10, 0, 0, 123_000_000).atZone(ZoneId.of("Europe/Paris")).toInstant().toEpochMilli(),
                    DateUtils.parse2("2026-01-31T10:00:00.123456").getTime());
        } finally {
            // The default zone is shared by the whole JVM, so it is put back even when an
            // assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }
}
