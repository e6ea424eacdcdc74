/*
 * Builds an EventDetails message by copying every entry of the given map; a null map yields an
 * empty message rather than an error.
 */
package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.events.metadata.EventDetails;

import java.util.Map;

/**
 * Converts event details to their DIS message; null keys and values are dropped.
 */
public final class EventDetailsConverter {

    private EventDetailsConverter() {
    }

    public static EventDetails map(Map<String, String> details) {
        EventDetails.Builder builder = EventDetails.newBuilder();
        if (details != null) {
            for (Map.Entry<String, String> entry : details.entrySet()) {
                // The null check runs on each entry, so one null key or value drops only that
                // entry and the rest of the map is still copied.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.putDetails(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }
}
