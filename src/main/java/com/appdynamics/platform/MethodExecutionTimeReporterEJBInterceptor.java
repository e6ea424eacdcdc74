/*
 * Times EJB method calls that carry ReportMethodExecutionTimeMetric and reports each duration as
 * an average metric under the annotation's name. Calls without the annotation pass straight
 * through.
 */
package com.appdynamics.platform;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ReportMethodExecutionTimeMetric;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.concurrent.TimeUnit;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class MethodExecutionTimeReporterEJBInterceptor {

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception {
        // Only the invoked method's own annotation is checked, so annotating just the bean class
        // turns on no timing.
        ReportMethodExecutionTimeMetric annotation = ctx.getMethod().getAnnotation(ReportMethodExecutionTimeMetric.class);
        if (null != annotation) {
            long startTime = ClockUtils.getCurrentTime();
            try {
                return ctx.proceed();
            } finally {
                // This runs in finally, so calls that throw are timed too. The elapsed value is
                // treated as milliseconds, and convert truncates: for example, 1500 with a SECONDS
                // unit reports 1.
                long executionTime = ClockUtils.getCurrentTime() - startTime;
                AgentReportingHelper.reportAverageMetric(annotation.metricName(), annotation.timeUnit().convert(executionTime, TimeUnit.MILLISECONDS));
            }
        } else {
            return ctx.proceed();
        }
    }

}
