package com.appdynamics.dis.services;

/**
 * Where end user monitoring metrics are processed: inside the controller or by a stand-alone
 * pipeline.
 */
public enum MetricProcessingMode {
    EMBEDDED,
    STAND_ALONE
}
