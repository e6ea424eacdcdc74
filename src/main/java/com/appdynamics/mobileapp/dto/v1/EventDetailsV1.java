package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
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

    private static final String[] INCIDENT_ID_NAMES = {"incidentId", EventCorrelationType.INCIDENT_ID.name()};

    /**
     * @return the id of the incident a policy event belongs to, read from the event's properties or
     * details
     * @throws IllegalArgumentException when the event names no incident
     */
    public static long getIncidentId(EventDetails eventDetails) {
        for (String name : INCIDENT_ID_NAMES) {
            Long id = TypedNameValuePair.getLongValue(name, eventDetails.getEventProperties());
            if (id != null) {
                return id;
            }
        }
        if (eventDetails.getEventDetails() != null) {
            for (NameValuePair pair : eventDetails.getEventDetails()) {
                for (String name : INCIDENT_ID_NAMES) {
                    if (name.equalsIgnoreCase(pair.getName()) && pair.getValue() != null) {
                        return Long.parseLong(pair.getValue().trim());
                    }
                }
            }
        }
        throw new IllegalArgumentException("Event " + eventDetails.getEventId() + " names no incident");
    }
}
