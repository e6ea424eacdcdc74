/*
 * Service tags passed to ADCLog.setService and returned by its getService.
 */
package com.appdynamics.platform.logging;

public enum ADCLogService
{
    ALL,
    DASHBOARD,
    ALERT
}
