package com.appdynamics.analytics.scheduledquery;

/**
 * Distinguishes a JSON-formatted query from an ADQL query string.
 */
public enum AnalyticsQueryType {
    JSON_QUERY,
    ADQL_QUERY;
}
