/*
 * Bundles the answer to an event details request: event summaries, the affected entity's name, the
 * stream item, the event details, an incident and diagnostic data. Fields are filled by setters
 * and stored by reference. Only the stream item and the summaries array can be read back.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.appdynamics.mobileapp.dto.v1.ApplicationDiagnosticDataV1;
import com.appdynamics.mobileapp.dto.v1.EventDetailsV1;
import com.appdynamics.mobileapp.dto.v1.EventSummaryV1;
import com.appdynamics.mobileapp.dto.v1.IncidentV1;
import java.io.Serializable;

public class EventDetailsResponseV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The array is stored as given and returned as the same instance, so a caller that edits it
     * edits this response.
     */
    private EventSummaryV1[] eventSummaries;

    private String affectedEntityName;
    /**
     * When built from a controller item with EventStreamItemV5's copying constructor, only the
     * request segment data is carried over.
     */
    private EventStreamItemV5 eventStreamItem;
    private EventDetailsV1 eventDetails;
    private IncidentV1 incident;
    private ApplicationDiagnosticDataV1 applicationDiagnosticData;

    public void setAffectedEntityName(String affectedEntityName) {
        this.affectedEntityName = affectedEntityName;
    }

    public EventStreamItemV5 getEventStreamItem() {
        return eventStreamItem;
    }

    public void setEventStreamItem(EventStreamItemV5 eventStreamItem) {
        this.eventStreamItem = eventStreamItem;
    }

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
}
