/*
 * Looks up the agent's publisher once, at construction, and keeps three reflective Method handles
 * on it; each report call then invokes one of them. Construction fails with
 * AgentConnectionException when the delegate class is absent, when the publisher is null, or when
 * a method is missing, so a built instance holds every handle. Failures while reporting go as text
 * to the given error logger and are not rethrown. Both count overloads call the same sum method.
 */
package com.appdynamics.sdk;

import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Reports metrics to the monitoring agent through the publisher of the agent's AgentDelegate,
 * found by reflection so that the controller does not link against the agent's classes.
 */
public class ReflectiveADAppAgent implements ADAppAgent {

    private static final String AGENT_DELEGATE_CLASS_NAME = "com.appdynamics.apm.appagent.api.AgentDelegate";

    private final Consumer<String> errorLogger;
    private final Object publisher;
    private final Method reportSumMetric;
    private final Method reportAverageMetric;
    private final Method reportObservedMetric;

    public ReflectiveADAppAgent(Consumer<String> errorLogger) throws AgentConnectionException {
        this.errorLogger = errorLogger;
        try {
            Class<?> delegate = Class.forName(AGENT_DELEGATE_CLASS_NAME);
            // The null receiver works only because getMetricAndEventPublisher is invoked as a
            // static method. If it were an instance method, the resulting NullPointerException
            // would be wrapped by the catch below.
            this.publisher = delegate.getMethod("getMetricAndEventPublisher").invoke(null);
            if (publisher == null) {
                // AgentConnectionException is neither a ReflectiveOperationException nor a
                // RuntimeException, so it passes through the catch unwrapped.
                throw new AgentConnectionException("The agent has no metric publisher");
            }
            Class<?> publisherClass = publisher.getClass();
            // The handles are looked up with a primitive long parameter, so the value passed to
            // them must be a long.
            this.reportSumMetric = publisherClass.getMethod("reportSumMetric", String.class, long.class);
            this.reportAverageMetric = publisherClass.getMethod("reportAverageMetric", String.class, long.class);
            this.reportObservedMetric = publisherClass.getMethod("reportObservedMetric", String.class, long.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new AgentConnectionException("Cannot connect to the agent: " + e, e);
        }
    }

    @Override
    public void reportCountMetric(String name, int value) {
        // The int is widened to long by the parameter type of invoke, which matches the long that
        // reportSumMetric was looked up with.
        invoke(reportSumMetric, name, value);
    }

    @Override
    public void reportAverageMetric(String name, long value) {
        invoke(reportAverageMetric, name, value);
    }

    @Override
    public void reportCountMetric(String name, long value) {
        invoke(reportSumMetric, name, value);
    }

    @Override
    public void reportObservedMetric(String name, long value) {
        invoke(reportObservedMetric, name, value);
    }

    private void invoke(Method method, String name, long value) {
        try {
            // An exception thrown inside the agent arrives as an InvocationTargetException, which
            // is a ReflectiveOperationException, so it is logged as well. Errors are not caught
            // and still propagate.
            method.invoke(publisher, name, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            errorLogger.accept("Failed to report metric " + name + ": " + e);
        }
    }

    /**
     * Thrown when the agent's publisher cannot be reached.
     */
    public static class AgentConnectionException extends Exception {

        private static final long serialVersionUID = 1L;

        public AgentConnectionException(String message) {
            super(message);
        }

        public AgentConnectionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
