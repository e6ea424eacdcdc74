package com.appdynamics.eum.dis.core.meter;

public interface EumMetricCountHelper {
}
