package com.appdynamics.sim.controller.biz.log;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Log markers of server infrastructure monitoring.
 */
public enum SimMarker {
    SIM_AGENT_POLLING_REQUEST_FAILED,
    SIM_AGENT_POLLING_RESPONSE_FAILED;

    private final Marker marker = MarkerFactory.getMarker(name());

    /**
     * The log marker of the same name.
     */
    public Marker toMarker() {
        return marker;
    }
}
