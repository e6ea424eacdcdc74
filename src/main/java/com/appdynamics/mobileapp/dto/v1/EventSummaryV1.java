/*
 * Serializable read-only view of an event summary. The copy constructor flattens the source into
 * plain fields, passing the event type through EventTypeV1.convert and keeping the severity as a
 * name string. The static convert maps whole arrays using that constructor.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.EventSummary;
import java.io.Serializable;
import java.util.Date;

public class EventSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Date eventTime;
    private EventTypeV1 eventType;
    private String subType;
    private String severity;
    private String summary;

    public EventSummaryV1() {
    }

    /**
     * Copies the id, time, subtype and summary text directly; a null source throws
     * NullPointerException.
     */
    public EventSummaryV1(EventSummary that) {
        this.id = that.getId();
        this.eventTime = that.getEventTime();
        this.eventType = EventTypeV1.convert(that.getEventType());
        this.subType = that.getSubType();
        // Stores the severity's name() string, or null when the source has no severity, so readers
        // compare strings rather than the source's constants.
        this.severity = that.getSeverity() == null ? null : that.getSeverity().name();
        this.summary = that.getEventSummary();
    }

    /**
     * @return the summaries converted in order; null gives an empty array
     */
    public static EventSummaryV1[] convert(EventSummary[] summaries) {
        if (summaries == null) {
            return new EventSummaryV1[0];
        }
        EventSummaryV1[] result = new EventSummaryV1[summaries.length];
        for (int i = 0; i < summaries.length; i++) {
            // Length and order are kept and null entries stay null; for example, [a, null] becomes
            // [V1(a), null].
            result[i] = summaries[i] == null ? null : new EventSummaryV1(summaries[i]);
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public EventTypeV1 getEventType() {
        return eventType;
    }

    public String getSubType() {
        return subType;
    }

    public String getSeverity() {
        return severity;
    }

    public String getSummary() {
        return summary;
    }
}
