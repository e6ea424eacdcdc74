package com.appdynamics.alerting.incidents.api;

public interface IncidentDetails {

    Object getIncident();

    long getAccountId();
}
