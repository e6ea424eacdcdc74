package com.appdynamics.pi.impl.util;

public interface AnomalyDetectionConfigUtil {

    boolean getPiConfigStatus(long appId);
}
