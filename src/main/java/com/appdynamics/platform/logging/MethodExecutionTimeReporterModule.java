package com.appdynamics.platform.logging;

import com.appdynamics.platform.NonSyntheticMethodMatcher;
import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

/**
 * Reports the execution time of the methods of Guice built objects annotated with
 * ReportMethodExecutionTimeMetric.
 */
public class MethodExecutionTimeReporterModule extends AbstractModule {

    @Override
    protected void configure() {
        bindInterceptor(Matchers.any(),
                NonSyntheticMethodMatcher.INSTANCE.and(Matchers.annotatedWith(ReportMethodExecutionTimeMetric.class)),
                new MethodExecutionTimeReporterGuiceInterceptor());
    }
}
