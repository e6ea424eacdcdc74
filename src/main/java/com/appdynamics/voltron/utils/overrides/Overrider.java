package com.appdynamics.voltron.utils.overrides;

/**
 * Changes the fields of a configuration object in place, e.g. from system properties or
 * environment variables.
 */
public interface Overrider {

    /**
     * Applies the overrides to the given object and the objects its fields hold. A null object is
     * left alone.
     */
    void override(Object object);
}
