package com.appdynamics.platform.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Marker to define a set of modules, one instance for each module.
 *
 * Markers cannot do anything without a backend. The backend is provided by the
 * sl4j impplementation. The logs will be sent out based on their backend logger configuration.
 */
public enum ModuleMarker
{
    /**
     * Each constant name becomes the marker name and also a segment of the repetitive-logging
     * system property names, so renaming a constant changes both the log routing and the
     * configuration keys.
     */
    LICENSE,
    MDS,
    CACHE,
    ARRAY_CACHE,
    METRICS_UPLOAD,
    ENTITY_JOURNAL,
    GRAPH_JOURNAL,
    AGENT_AUTHORIZATION,
    METERING_CLIENT,
    BT_DISCOVERY,
    RBAC_MODULE,
    ENTITY_HEALTH,
    HEALTH_RULES,
    INCIDENTS,
    AGENT,
    GROUP,
    INTERFACE,
    SERVER,
    ACCOUNT_CREATE_SUBSCRIBER,
    SERVER_ENTITY_MAPPER,
    CORE_ENTITY_DELETE_SUBSCRIBER,
    METRIC_BROWSER,
    FLOWMAP,
    METADATA_PROCESSING,
    METADATA_CACHE,
    CPU,
    DISK,
    PROCESS,
    VOLUME,
    SERVER_ENTITY_DELETE_SUBSCRIBER,
    SERVER_COMPONENT_ENTITY_DELETE_SUBSCRIBER,
    REST_EXCEPTION_MAPPER,
    LIFECYCLE_LISTENER,
    PURGER,
    CONTROLLER,
    EVENTS_PROCESSING,
    WIDGET_DATA,
    UI_CACHE,
    AGENT_REGISTRATION_CONFIGURATION,
    SNAPSHOT_CORRELATION,
    QUERY_SERVICE,
    ACTION_SUPPRESSION_WINDOW,
    BACKEND,
    SYNTHETIC_AGENT,
    ENTITY_STORE,
    CONFIG_STORE,
    SCHEMA_STORE,
    ENTITY_INGESTION,
    ENTITY_LIFECYCLE,
    ENTITY_REGISTRATION,
    METRIC_REGISTRATION;


    /**
     * MarkerFactory hands back one shared marker per name, so references added to it elsewhere
     * show up for every caller.
     */
    public Marker toMarker(){
        return MarkerFactory.getMarker(this.name());
    }
}
