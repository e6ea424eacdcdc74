/*
 * Immutable value type: the constructor sets its three string fields once, and those fields alone
 * define equality and hash code.
 */
package com.appdynamics.eventsvc.dto;

import java.util.Objects;

/**
 * Key of one bucket of an event count aggregation: event type, sub type and severity.
 */
public class EventAggregationBucket {

    private final String eventType;
    private final String subType;
    private final String severity;

    public EventAggregationBucket(String eventType, String subType, String severity) {
        this.eventType = eventType;
        this.subType = subType;
        this.severity = severity;
    }

    public String getEventType() {
        return eventType;
    }

    public String getSubType() {
        return subType;
    }

    public String getSeverity() {
        return severity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a subclass instance equal a bucket, and it makes a null
        // argument compare unequal.
        if (!(o instanceof EventAggregationBucket)) {
            return false;
        }
        EventAggregationBucket that = (EventAggregationBucket) o;
        // Objects.equals treats two nulls as equal, so a bucket built from ("a", null, "x") equals
        // another built from ("a", null, "x").
        return Objects.equals(eventType, that.eventType) && Objects.equals(subType, that.subType)
                && Objects.equals(severity, that.severity);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal buckets fall into the same
        // hash slot.
        return Objects.hash(eventType, subType, severity);
    }
}
