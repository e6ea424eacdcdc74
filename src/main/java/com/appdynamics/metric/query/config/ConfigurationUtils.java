/*
 * Streams the ConfigValue annotations of the public methods of the three configuration interfaces,
 * skipping methods without one.
 */
package com.appdynamics.metric.query.config;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Reads the {@link ConfigValue} annotations of the metric query configuration interfaces.
 */
public final class ConfigurationUtils {
    /**
     * These are the same three types that the configuration reader scans in its constructor, so a
     * new configuration interface belongs in both lists.
     */
    private static final Class<?>[] CONFIGURATION_TYPES = {
            MetricQueryConfiguration.class,
            MetricQuerySqlConfiguration.class,
            MetricQueryHierarchyFlagsService.class
    };

    private ConfigurationUtils() {
    }

    public static Stream<ConfigValue> getAllConfigurationAnnotations() {
        return Arrays.stream(CONFIGURATION_TYPES)
                .flatMap(type -> Arrays.stream(type.getMethods()))
                .map(ConfigurationUtils::getConfigurationAnnotation)
                .filter(annotation -> annotation != null);
    }

    /**
     * Returns null for a method without the annotation.
     */
    public static ConfigValue getConfigurationAnnotation(Method method) {
        return method.getAnnotation(ConfigValue.class);
    }
}
