/*
 * Gives an application's anomaly detection configuration status, looked up by id.
 */
package com.appdynamics.pi.impl.util;

public interface AnomalyDetectionConfigUtil {

    int getPiConfigStatus(long appId);
}
