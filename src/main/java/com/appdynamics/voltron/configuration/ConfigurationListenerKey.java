/*
 * Pairs a configuration name with the class it is read into, as a value key whose equals and
 * hashCode cover both fields, so equal pairs find the same map entry.
 */
package com.appdynamics.voltron.configuration;

import java.util.Objects;

/**
 * Identifies the listeners of one configuration: its name and the class it is read into.
 */
public final class ConfigurationListenerKey {

    private final String name;
    private final Class<?> configClass;

    public ConfigurationListenerKey(String name, Class<?> configClass) {
        this.name = name;
        this.configClass = configClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getConfigClass() {
        return configClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigurationListenerKey)) return false;
        ConfigurationListenerKey that = (ConfigurationListenerKey) o;
        // Objects.equals treats two nulls as equal, so a key with a null name or class can still
        // match another key.
        return Objects.equals(name, that.name) && Objects.equals(configClass, that.configClass);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent. For
        // example, ("x", Foo.class) built twice gives equal keys with the same hash.
        return Objects.hash(name, configClass);
    }

    @Override
    public String toString() {
        return "ConfigurationListenerKey{name=" + name + ", configClass=" + configClass + "}";
    }
}
