package com.appdynamics.platform.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Marker to define a set of service modules, one for each service module.
 *
 * Markers cannot do anything without a backend. The backend is provided by the
 * sl4j impplementation. The logs will be sent out based on their backend logger configuration.
 */
public enum ServiceMarker
{

    /**
     * Each constant name becomes the marker name and also the service segment of the
     * repetitive-logging property names. Renaming one changes both the log routing and the
     * configuration keys.
     */
    CONTROLLER_BEANS,
    METRICDATA_CACHE,
    ENTITYSTORE,
    LICENSE,
    METERING,
    CACHE,
    PUB_SUB,
    CONFIG,
    RBAC,
    ALERTING,
    INFRA_CORE,
    INFRA_SERVER,
    INFRA_COMMON,
    INFRA_NETWORK,
    NETVIZ,
    DASHBOARD,
    DBMON,
    MQS,
    TELEMETRY,
    AGENT_CHANNELS,
    FMM;

    public Marker toMarker(){
        return MarkerFactory.getMarker(this.name());
    }

}
