package com.appdynamics.voltron.configuration;

/**
 * Checks a configuration value beyond its bean validation constraints.
 */
public interface CustomValidator<T> {

    /**
     * Throws IllegalArgumentException when the named configuration is not valid.
     */
    void validate(String name, T configuration);
}
