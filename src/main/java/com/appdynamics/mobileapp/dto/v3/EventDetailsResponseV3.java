/*
 * Serializable response that bundles the parts for one event: its V1 details, the related
 * incident, diagnostic data, the stream item and an array of event summaries. Callers fill each
 * part by setter. Only the summaries and the stream item can be read back.
 */
package com.appdynamics.mobileapp.dto.v3;

import com.appdynamics.mobileapp.dto.v1.ApplicationDiagnosticDataV1;
import com.appdynamics.mobileapp.dto.v1.EventDetailsV1;
import com.appdynamics.mobileapp.dto.v1.EventStreamItemV1;
import com.appdynamics.mobileapp.dto.v1.EventSummaryV1;
import com.appdynamics.mobileapp.dto.v1.IncidentV1;
import java.io.Serializable;

public class EventDetailsResponseV3 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The array is stored as given, not copied, so changes to it after setEventSummaries show in
     * this response; null is kept as null.
     */
    private EventSummaryV1[] eventSummaries;
    private EventStreamItemV1 eventStreamItem;

    private EventDetailsV1 eventDetails;
    private IncidentV1 incident;
    private ApplicationDiagnosticDataV1 applicationDiagnosticData;

    public void setEventDetails(EventDetailsV1 eventDetails) {
        this.eventDetails = eventDetails;
    }

    public void setIncident(IncidentV1 incident) {
        this.incident = incident;
    }

    public void setApplicationDiagnosticData(ApplicationDiagnosticDataV1 applicationDiagnosticData) {
        this.applicationDiagnosticData = applicationDiagnosticData;
    }

    public EventSummaryV1[] getEventSummaries() {
        return eventSummaries;
    }

    public void setEventSummaries(EventSummaryV1[] eventSummaries) {
        this.eventSummaries = eventSummaries;
    }

    public EventStreamItemV1 getEventStreamItem() {
        return eventStreamItem;
    }

    public void setEventStreamItem(EventStreamItemV1 eventStreamItem) {
        this.eventStreamItem = eventStreamItem;
    }
}
