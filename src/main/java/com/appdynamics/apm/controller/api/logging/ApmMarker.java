package com.appdynamics.apm.controller.api.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Log markers of the application performance components. Each component logs with its own
 * marker, so its messages can be told apart and rate limited on their own.
 */
public enum ApmMarker {
    AGENT_CONFIGURATION,
    AGENT_REGISTRATION,
    AUTO_DISCOVERY_RULES_SERVICE,
    AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2,
    BACKEND_CONFIG_LEGACY_TO_MDS_MIGRATION_HANDLER,
    FEDERATED_ENTITY_HEALTH_FETCHING,
    FEDERATED_ENTITY_HEALTH_FETCHING_UTILS,
    FEDERATED_ENTITY_HEALTH_SUPPLIER,
    FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER,
    FEDERATION_BACKEND_MANAGER,
    FEDERATION_CONFIG_MANAGER,
    FEDERATION_ENTITY_METADATA_CACHE,
    FEDERATION_ENTITY_METADATA_MANAGER,
    FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER,
    NODE_AGENT_ENABLE_DISABLE_MANAGER;

    private final Marker marker = MarkerFactory.getMarker(name());

    public Marker getMarker() {
        return marker;
    }
}
