package com.appdynamics.mobileapp.dto.v3;

import com.appdynamics.mobileapp.dto.v1.ApplicationDiagnosticDataV1;
import com.appdynamics.mobileapp.dto.v1.EventDetailsV1;
import com.appdynamics.mobileapp.dto.v1.IncidentV1;
import java.io.Serializable;

public class EventDetailsResponseV3 implements Serializable {

    private static final long serialVersionUID = 1L;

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
}
