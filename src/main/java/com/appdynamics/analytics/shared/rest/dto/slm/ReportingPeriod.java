/*
 * Named period lengths: a day, a week or a month.
 */
package com.appdynamics.analytics.shared.rest.dto.slm;

public enum ReportingPeriod {
    DAILY,
    WEEKLY,
    MONTHLY
}
