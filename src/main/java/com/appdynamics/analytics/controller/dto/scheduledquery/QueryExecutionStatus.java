/*
 * Outcomes recorded for a scheduled query's most recent run.
 */
package com.appdynamics.analytics.controller.dto.scheduledquery;

public enum QueryExecutionStatus {
    SUCCESS, FAILED, SVC_UNAVAILABLE, STOPPED
}
