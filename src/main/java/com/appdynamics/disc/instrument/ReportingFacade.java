package com.appdynamics.disc.instrument;

/**
 * Reports the pipeline's own metrics.
 */
public interface ReportingFacade {

    void reportCountMetric(String metricPath, long count);
}
