package com.appdynamics.platform.logging;

import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Interceptor that reads the {@link ReportMethodExecutionTimeMetric} annotation and
 * sends the method execution time metric to the appropriate reporter based on the annotation parameters
 */
public class MethodExecutionTimeReporterGuiceInterceptor implements MethodInterceptor
{
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable
    {
        final ReportMethodExecutionTimeMetric annotation = invocation.getMethod().getAnnotation(
                ReportMethodExecutionTimeMetric.class);
        if (null != annotation) {
            long startTime = System.currentTimeMillis();
            // The metric is reported in finally, so a call that throws is still timed and
            // reported, and its exception then propagates unchanged.
            try {
                return invocation.proceed();
            } finally {
                final long executionTime = System.currentTimeMillis() - startTime;
                // convert truncates, so 1500 ms reported with TimeUnit.SECONDS becomes 1.
                AgentReportingHelper.reportAverageMetric(annotation.metricName(),
                        annotation.timeUnit().convert(executionTime, TimeUnit.MILLISECONDS));
            }
        }
        // Methods without the annotation run untimed.
        return invocation.proceed();
    }
}
