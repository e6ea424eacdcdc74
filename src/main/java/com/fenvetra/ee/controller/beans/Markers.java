/*
 * Named SLF4J markers shared across the controller beans, so log calls can be tagged by subsystem
 * and logging configuration can filter or route on the tag. Every constant is obtained from
 * MarkerFactory.getMarker, which returns the factory's single marker for a given name, so two
 * lookups of the same string yield the same marker. Interface fields are implicitly public, static
 * and final, so each marker is created once when the interface initializes and is used as
 * Markers.NAME. Filters match the string passed to getMarker, not the Java constant name, and
 * several constants below differ from their strings.
 */
package com.fenvetra.ee.controller.beans;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public interface Markers {
    /**
     * A marker carries no level or behavior of its own; it only matters when a logger call passes
     * it and the logging backend's configuration reacts to its name.
     */
    Marker PUBLISH_METRICS = MarkerFactory.getMarker("PUBLISH_METRICS");
    /**
     * This is a separate name from PUBLISH_METRICS, so a filter on one does not catch lines tagged
     * with the other; this file adds no references between markers.
     */
    Marker PUBLISH_METRICS_APP_MISMATCH = MarkerFactory.getMarker("PUBLISH_METRICS_APP_MISMATCH");

    Marker WRITE_METRICS = MarkerFactory.getMarker("WRITE_METRICS");
    Marker WRITE_EVENTS = MarkerFactory.getMarker("WRITE_EVENTS");

    Marker READ_EVENTS_DIS = MarkerFactory.getMarker("READ_EVENTS_DIS");
    Marker READ_SNAPSHOTS_DIS = MarkerFactory.getMarker("READ_SNAPSHOTS_DIS");

    Marker WRITE_SNAPSHOTS = MarkerFactory.getMarker("WRITE_SNAPSHOTS");
    Marker WRITE_PROCESS_SNAPSHOTS = MarkerFactory.getMarker("WRITE_PROCESS_SNAPSHOTS");

    Marker METRICS_UPLOAD = MarkerFactory.getMarker("METRICS_UPLOAD");
    Marker METRIC_CACHE = MarkerFactory.getMarker("METRIC_CACHE");
    Marker BASELINE_CACHE= MarkerFactory.getMarker("BASELINE_CACHE");
    Marker METADATA_CACHE = MarkerFactory.getMarker("METADATA_CACHE");

    Marker BLITZ_PUBLISH = MarkerFactory.getMarker("BLITZ_PUBLISH");

    Marker TSS_UPLOAD = MarkerFactory.getMarker("TSS_UPLOAD");
    Marker BUSINESS_TRANSACTIONS = MarkerFactory.getMarker("BUSINESS_TRANSACTIONS");
    Marker WRITE_MACHINE_SNAPSHOTS = MarkerFactory.getMarker("WRITE_MACHINE_SNAPSHOTS");

    Marker AGENT_CONFIGURATION = MarkerFactory.getMarker("AGENT_CONFIGURATION");
    Marker EVENTSVC_API = MarkerFactory.getMarker("EVENTSVC_API");

    Marker AGENT_SERVLET_HANDLER = MarkerFactory.getMarker("AGENT_SERVLET_HANDLER");
    Marker DB_MONITOR_CONFIG_REQUEST_CONFIGS = MarkerFactory.getMarker("DB_MONITOR_CONFIG_REQUEST_CONFIGS");
    /**
     * From here the constant names say DB_MONITOR but the marker strings say DBMON, so log
     * configuration must use DBMON_SERVICE_SYNCHRONIZER and its suffixed forms.
     */
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER");
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER_MODIFIED_AFTER = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER_MODIFIED_AFTER");
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER_RESET = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER_RESET");
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER_VALIDATE = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER_VALIDATE");
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER_EVALUATE = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER_EVALUATE");
    Marker DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION = MarkerFactory.getMarker("DBMON_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION");
    Marker DB_ENTITY_REGISTRATION = MarkerFactory.getMarker("DB_ENTITY_REGISTRATION");
    Marker EVENT_SERVICE_NOT_CONFIGURED = MarkerFactory.getMarker("EVENT_SERVICE_NOT_CONFIGURED");
    Marker NETVIZ_FLOW_STATS = MarkerFactory.getMarker("NETVIZ_FLOW_STATS");

    Marker SIM_BACKGROUND_TASK_QUEUE_FAILED = MarkerFactory.getMarker("SIM_BACKGROUND_TASK_QUEUE_FAILED");
    Marker SIM_BACKGROUND_TASK_PROCESS_FAILED = MarkerFactory.getMarker("SIM_BACKGROUND_TASK_PROCESS_FAILED");
    Marker SIM_LICENSE_FAILED = MarkerFactory.getMarker("SIM_LICENSE_FAILED");

    Marker SIM_BACKGROUND_RETRY_MAX_OUT = MarkerFactory.getMarker("SIM_BACKGROUND_RETRY_MAX_OUT");
    Marker MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND =
        MarkerFactory.getMarker("MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND");
    Marker UI_METRIC_DATA_CACHE = MarkerFactory.getMarker("UI_METRIC_DATA_CACHE");
    Marker HOTSPOT_LEARNING_MANAGER = MarkerFactory.getMarker("HOTSPOT_LEARNING_MANAGER");
    Marker ACCOUNT_ACCESSKEY_ENCRYPTOR = MarkerFactory.getMarker("ACCOUNT_ACCESSKEY_ENCRYPTOR");
    /**
     * The constant SCS_ENCRYPTOR yields a marker named SCS_INITIALIZATION_CHECKS, and filters must
     * use that string.
     */
    Marker SCS_ENCRYPTOR = MarkerFactory.getMarker("SCS_INITIALIZATION_CHECKS");
    Marker LDAP_OLD_ENCODER = MarkerFactory.getMarker("LDAP_OLD_ENCODER");

    Marker DBMON_SERVICE_OBTAIN_LICENSE_USAGE =
            MarkerFactory.getMarker("DBMON_SERVICE_OBTAIN_LICENSE_USAGE");

    Marker METRIC_TREE_EVENT_HANDLER =
            MarkerFactory.getMarker("METRIC_TREE_EVENT_HANDLER");
    Marker METRICS_REGISTRATION = MarkerFactory.getMarker("METRICS_REGISTRATION");
    Marker APPLICATION_COMPONENT_MANAGER_BEAN =
        MarkerFactory.getMarker("APPLICATION_COMPONENT_MANAGER_BEAN");
    Marker BACKEND_SERVICE = MarkerFactory.getMarker("BACKEND_SERVICE");
    /**
     * The marker string lacks the word BUSINESS found in the constant name, so configuration must
     * use APPLICATION_TRANSACTION_CONFIGURATION_MANAGER_BEAN.
     */
    Marker APPLICATION_BUSINESS_TRANSACTION_CONFIGURATION_MANAGER_BEAN =
        MarkerFactory.getMarker("APPLICATION_TRANSACTION_CONFIGURATION_MANAGER_BEAN");
    Marker BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN =
        MarkerFactory.getMarker("BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN");
    Marker TASK_MANAGER_BEAN = MarkerFactory.getMarker("TASK_MANAGER_BEAN");
    Marker AGENT_OPERATIONS_CACHE_REFRESH = MarkerFactory.getMarker("AGENT_OPERATIONS_CACHE_REFRESH");
  Marker DELETED_ENTITY_ID_CACHE_REFRESH = MarkerFactory.getMarker("DELETED_ENTITY_ID_CACHE_REFRESH");
  Marker RULES_PROCESSING_HEALTH_RULES = MarkerFactory.getMarker("RULES_PROCESSING_HEALTH_RULES");
    Marker RULES_PROCESSING_EVENT_REACTORS = MarkerFactory.getMarker("RULES_PROCESSING_EVENT_REACTORS");
    Marker INCIDENT_MANAGER = MarkerFactory.getMarker("INCIDENT_MANAGER");
    Marker ACTION_EXECUTION = MarkerFactory.getMarker("ACTION_EXECUTION");

    Marker GET_BACKEND_METRICS = MarkerFactory.getMarker("GET_BACKEND_METRICS");

    Marker EVENTS_PROCESSING = MarkerFactory.getMarker("EVENTS_PROCESSING");

    Marker FEDERATED_SNAPSHOT_FETCHING = MarkerFactory.getMarker("FEDERATED_SNAPSHOT_FETCHING");
    Marker APPLICATION_FLOW_MAP = MarkerFactory.getMarker("APPLICATION_FLOW_MAP");
    Marker CROSSAPP_FLOW_MAP = MarkerFactory.getMarker("CROSSAPP_FLOW_MAP");
    Marker SNAPSHOT_FLOW_MAP = MarkerFactory.getMarker("SNAPSHOT_FLOW_MAP");

    Marker FEDERATION_ENTITY_UPDATING_TIMER_TASK  = MarkerFactory.getMarker("FEDERATION_ENTITY_UPDATING_TIMER_TASK");
    Marker CONTROLLER_TIMER_TASK_BEAN = MarkerFactory.getMarker("CONTROLLER_TIMER_TASK_BEAN");
    Marker JMX_ENTITY_MANAGER_BEAN = MarkerFactory.getMarker("JMX_ENTITY_MANAGER_BEAN");
    Marker NODE_PURGER = MarkerFactory.getMarker("NODE_PURGER");
    Marker METRIC_PURGER = MarkerFactory.getMarker("METRIC_PURGER");
    Marker AUTO_DISCOVERY_RULES_SERVICE = MarkerFactory.getMarker("AUTO_DISCOVERY_RULES_SERVICE");
    /**
     * HEALTH_RULE_METRIC_CACHE and HEALTHRULES_METRIC_CACHE (two lines below) are two distinct
     * markers with distinct names, so a filter on one does not see lines tagged with the other.
     */
    Marker HEALTH_RULE_METRIC_CACHE = MarkerFactory.getMarker("HEALTH_RULE_METRIC_CACHE");
    Marker BACKEND_CONFIG_IMPORT_EXPORT_HANDLER = MarkerFactory.getMarker("BACKEND_CONFIG_IMPORT_EXPORT_HANDLER");
    Marker HEALTHRULES_METRIC_CACHE = MarkerFactory.getMarker("HEALTHRULES_METRIC_CACHE");

    /**
     * Applications, tiers and nodes each get their own marker, so each kind of request can be
     * enabled or filtered separately.
     */
    Marker REQUESTED_ACCESS_TO_UNAUTHORIZED_APPLICATIONS  =
            MarkerFactory.getMarker("REQUESTED_ACCESS_TO_UNAUTHORIZED_APPLICATIONS");
    Marker REQUESTED_ACCESS_TO_UNAUTHORIZED_TIERS  =
            MarkerFactory.getMarker("REQUESTED_ACCESS_TO_UNAUTHORIZED_TIERS");
    Marker REQUESTED_ACCESS_TO_UNAUTHORIZED_NODES  =
            MarkerFactory.getMarker("REQUESTED_ACCESS_TO_UNAUTHORIZED_NODES");
    Marker NODE_DELETE_SERVICE  =
            MarkerFactory.getMarker("NODE_DELETE_SERVICE");
    Marker BACKEND_METRIC_RESOLUTION_SERVICE = MarkerFactory.getMarker("BACKEND_METRIC_RESOLUTION_SERVICE");
}
