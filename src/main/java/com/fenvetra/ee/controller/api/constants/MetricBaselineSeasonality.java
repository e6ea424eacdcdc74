/*
 * Seasonality of a metric baseline: none, daily, weekly or monthly.
 */
package com.fenvetra.ee.controller.api.constants;

public enum MetricBaselineSeasonality
{
    NONE,
    DAILY,
    WEEKLY,
    MONTHLY
}
