/*
 * Serializable wrapper that carries one event stream entry's summary, converted to EventSummaryV1
 * from an EventStreamItem.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import java.io.Serializable;

public class EventStreamItemV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EventSummaryV1 eventSummary;

    public EventStreamItemV1() {
    }

    /**
     * Copies the summary of the given EventStreamItem.
     */
    public EventStreamItemV1(EventStreamItem that) {
        // A source without a summary yields a null eventSummary instead of a NullPointerException
        // from the EventSummaryV1 constructor.
        this.eventSummary = that.getEventSummary() == null ? null : new EventSummaryV1(that.getEventSummary());
    }

    public EventSummaryV1 getEventSummary() {
        return eventSummary;
    }
}
