/*
 * Two-value setting that MetricContextPredicate stores alongside its category names.
 */
package com.appdynamics.platform.services.metricmetadata.dto;

public enum MatchCriteria {
    ALL,
    ANY
}
