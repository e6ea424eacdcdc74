package com.appdynamics.platform.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Method level annotation to measure method execution time performance
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportMethodExecutionTimeMetric
{
    /**
     * The name of the metric to be recorded for this method
     */
    String metricName();

    /**
     * The granularity of the metric data
     */
    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
}
