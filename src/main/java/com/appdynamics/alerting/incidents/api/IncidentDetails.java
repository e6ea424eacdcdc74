/*
 * Exposes an incident together with an account id.
 */
package com.appdynamics.alerting.incidents.api;

import com.fenvetra.ee.controller.api.dto.Incident;

public interface IncidentDetails {

    Incident getIncident();

    long getAccountId();
}
