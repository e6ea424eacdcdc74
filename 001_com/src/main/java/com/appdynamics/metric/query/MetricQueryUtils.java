package com.appdynamics.metric.query;

public class MetricQueryUtils {
    public static int millisToMins(long time) {
        TODO
    }

    public static void minsToMillis(int startTime) {
        TODO
    }

    public static MetricData transform(MetricValueV2 v2Data) {
        TODO
    }
}
