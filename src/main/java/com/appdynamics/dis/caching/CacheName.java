package com.appdynamics.dis.caching;

/**
 * The metadata caches of the pipeline, named after what they map.
 */
public enum CacheName {
    ACCOUNT_BY_ACCOUNT_ID,
    AGENT_BY_NODE_ID,
    ALL_EUM_APPS_BY_BACKEND_ID,
    EUM_APP_BY_APP_ID,
    METRIC_COUNT_BY_METRIC_COUNT_REQUEST,
    METRIC_MAPPING_TYPE_BY_NODE_ID,
    SIM_NODE_BY_MACHINE_ID
}
