package com.appdynamics.voltron.configuration;

/**
 * Receives each new value of a named configuration.
 */
public interface ConfigurationListener<T> {

    /**
     * Applies the configuration; an exception marks the configuration as failed for this listener.
     */
    void apply(String name, T configuration);
}
