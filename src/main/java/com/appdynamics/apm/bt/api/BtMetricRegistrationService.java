/*
 * Contract that registers metrics for a business transaction within its component and application,
 * and returns the resulting ids.
 */
package com.appdynamics.apm.bt.api;

public interface BtMetricRegistrationService {

    long[] registerMetricsForBt(long btId, long componentId, long applicationId);
}
