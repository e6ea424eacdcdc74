/*
 * Three sort orders for reports: by calls, calls per minute, or CPU load.
 */
package com.fenvetra.ee.controller.beans.manage;

public enum ReportSortType
{
    BY_CALLS,
    BY_CALLS_PER_MIN,
    BY_CPU_LOAD
}
