package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.EventDetails;
import java.io.Serializable;

public class EventDetailsV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long eventId;

    public long getEventId() {
        return eventId;
    }

    public EventDetailsV1() {
    }

    /**
     * Copies the matching values of the given EventDetails.
     */
    public EventDetailsV1(EventDetails that) {
        this.eventId = that.getEventId();
    }
}
