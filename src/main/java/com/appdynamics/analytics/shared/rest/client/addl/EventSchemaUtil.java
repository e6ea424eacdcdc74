package com.appdynamics.analytics.shared.rest.client.addl;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Helpers for the fields every event schema has.
 */
public final class EventSchemaUtil {

    /**
     * The field that holds the time of an event.
     */
    public static final String EVENT_TIMESTAMP_FIELD = "eventTimestamp";

    private EventSchemaUtil() {
    }

    /**
     * @return the name of the field that holds the time of the events of the event type
     */
    public static String getTimestampFieldNameForEventType(String eventType) {
        return EVENT_TIMESTAMP_FIELD;
    }

    /**
     * Reads a time given either as epoch milliseconds or as an ISO-8601 date-time, such as
     * 2020-01-31T10:15:30.000Z.
     *
     * @return the time in epoch milliseconds
     * @throws IllegalArgumentException when the text is neither
     */
    public static long parseDateTimeAsEpochOrString(String dateTime) {
        if (dateTime == null || dateTime.trim().isEmpty()) {
            throw new IllegalArgumentException("The date-time is missing");
        }
        String text = dateTime.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text).getMillis();
        }
    }
}
