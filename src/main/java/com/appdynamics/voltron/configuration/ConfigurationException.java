/*
 * Carries, besides the message, the configuration listeners that failed with their throwables and
 * the listeners that timed out, exposed as read-only views.
 */
package com.appdynamics.voltron.configuration;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A configuration could not be applied: the listeners that failed, with their errors, and those
 * that timed out.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Map<ConfigurationListener<?>, Throwable> failedListeners;
    private final Set<ConfigurationListener<?>> timedOutListeners;

    public ConfigurationException(String message, Map<ConfigurationListener<?>, Throwable> failedListeners,
                                  Set<ConfigurationListener<?>> timedOutListeners) {
        super(message);
        // Collections.unmodifiableMap and unmodifiableSet wrap the given collections without
        // copying, so the getters show any later change the caller makes to them, and a null
        // argument throws NullPointerException here.
        this.failedListeners = Collections.unmodifiableMap(failedListeners);
        this.timedOutListeners = Collections.unmodifiableSet(timedOutListeners);
    }

    public Map<ConfigurationListener<?>, Throwable> getFailedListeners() {
        return failedListeners;
    }

    public Set<ConfigurationListener<?>> getTimedOutListeners() {
        return timedOutListeners;
    }
}
