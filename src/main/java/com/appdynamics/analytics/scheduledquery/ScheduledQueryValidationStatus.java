/*
 * Lists the possible outcomes of validating a scheduled query request.
 */
package com.appdynamics.analytics.scheduledquery;

public enum ScheduledQueryValidationStatus {
    INVALID_SCHEDULED_QUERY_REQUEST_PARAM,
    INVALID_SCHEDULED_QUERY,
    VALID_ADQL_UNSUPPORTED_AGGR_QUERY,
    VALID_SCHEDULED_QUERY
}
