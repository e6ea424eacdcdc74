package com.fenvetra.ee.controller.servlet.rest.entity.liveness.util;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;

public class EntityLivenessResourceHelper {

	public static final String DATE_PATTERN_TILL_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN_TILL_DATE = "yyyy-MM-dd";
    static final String NOT_AVAILABLE = "N/A";
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * @param updatedTimeInMillis long  Time in milliseconds being formatted.
     * @param pattern             String        The date-time format.
     * @return The date-time as String.
     */
    public static String formatUpdatedTime(long updatedTimeInMillis, String pattern) {
        // Negative times yield "N/A"; zero is still formatted, as the epoch instant in UTC.
        if (updatedTimeInMillis < 0) {
            return NOT_AVAILABLE;
        }

        // A new formatter per call, since SimpleDateFormat is not thread-safe. UTC keeps the
        // output independent of the server time zone.
        final DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(UTC);

        return formatter.format(new Date(updatedTimeInMillis));
    }

    /**
     * @param dailyStatusMap Map<Date, Boolean>      The map containing daily information per timestamp. Timestamp Date
     *                       value will be formatted into String.
     * @param pattern        String         The date-time format for timestamp.
     * @return Map<String, Boolean>  The formatted map containing daily information per timestamp.
     */
    public static Map<String, Boolean> formatDateForDailyStatusMap(Map<Date, Boolean> dailyStatusMap, String pattern) {
        // A null or empty input gives an immutable empty map.
        if (MapUtils.isEmpty(dailyStatusMap)) {
            return Collections.emptyMap();
        }

        final DateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(UTC);

        // TreeMap sorts the formatted keys as strings. For the year-first patterns above, that
        // order is also chronological. Dates that format to the same string collapse into one key,
        // and the last one iterated wins.
        final Map<String, Boolean> map = new TreeMap<String, Boolean>();
        for (Map.Entry<Date, Boolean> entry : dailyStatusMap.entrySet()) {
            map.put(formatter.format(entry.getKey()), entry.getValue());
        }

        return map;
    }

    /**
     * @param timeRangeType     String      Name of the TimeRangeSpecifierType.
     * @param startTimeInMillis long        Start of time range.
     * @param endTimeInMillis   long        End of time range.
     * @param durationInMins    int         Duration in minute.
     * @return The time range specifier.
     */
    public static TimeRangeSpecifier getTimeRangeSpecifier(String timeRangeType, long startTimeInMillis,
            long endTimeInMillis, int durationInMins) {
        // valueOf throws IllegalArgumentException for an unknown name. With a null type, the given
        // start, end and duration are ignored, and the range becomes the last day (1440 minutes)
        // before now.
        if (timeRangeType != null) {
            return new TimeRangeSpecifier(TimeRangeSpecifierType.valueOf(timeRangeType), durationInMins,
                    new Date(startTimeInMillis), new Date(endTimeInMillis));
        } else {
            return new TimeRangeSpecifier(TimeRangeSpecifierType.BEFORE_NOW, (int)TimeUnit.DAYS.toMinutes(1), null, null);
        }
    }

    /**
     * Disabled constructor.
     *
     * @throws InstantiationException When trying to instantiate this helper.
     */
    private EntityLivenessResourceHelper() throws InstantiationException {
        throw new InstantiationException("ID000548 Instances of this EntityLivenessResourceHelper class are forbidden.");
    }
}
