/*
 * Ways a dashboard graph series is drawn: line, area or column.
 */
package com.fenvetra.ee.controller.api.constants;

public enum CustomDashboardGraphSeriesType
{
    LINE,
    AREA,
    COLUMN
}
