/*
 * Lists the outcomes a scheduled query parse result can report as its validation status.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

public enum ScheduledQueryValidationStatus {
    INVALID_SCHEDULED_QUERY_REQUEST_PARAM,
    INVALID_SCHEDULED_QUERY,
    VALID_ADQL_UNSUPPORTED_AGGR_QUERY,
    VALID_SCHEDULED_QUERY,
}
