/*
 * Serves the typed metric query settings. At construction it records, by method name, the
 * ConfigValue of every annotated method of the three interfaces it implements. Each getter looks
 * up its own name and reads the controller item of the annotated key. It then parses the trimmed
 * text, or the annotated default when the item is missing or blank.
 */
package com.appdynamics.metric.query.config;

import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the metric query configuration from the controller configuration items named by the
 * {@link ConfigValue} annotations of the getters, falling back to the annotated default while an
 * item is not set.
 */
@Singleton
public class ConfiguredMetricQueryConfiguration implements MetricQueryConfiguration, MetricQuerySqlConfiguration,
        MetricQueryHierarchyFlagsService {

    private final IConfigurationManager configurationManager;
    /**
     * Keyed by method name alone, so two annotated methods sharing a name would keep only the last
     * one read.
     */
    private final Map<String, ConfigValue> annotationsByMethod = new ConcurrentHashMap<>();

    @Inject
    public ConfiguredMetricQueryConfiguration(IConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        for (Class<?> type : new Class<?>[]{MetricQueryConfiguration.class, MetricQuerySqlConfiguration.class,
                MetricQueryHierarchyFlagsService.class}) {
            for (Method method : type.getMethods()) {
                ConfigValue annotation = ConfigurationUtils.getConfigurationAnnotation(method);
                if (annotation != null) {
                    annotationsByMethod.put(method.getName(), annotation);
                }
            }
        }
    }

    @Override
    public boolean isMetricHierarchyMigrationRecreateProcedure() {
        // parseBoolean yields true only for "true" in any letter case; any other text, such as
        // "yes", yields false.
        return Boolean.parseBoolean(getValue("isMetricHierarchyMigrationRecreateProcedure"));
    }

    @Override
    public int getMetricHierarchyMigrationMaxAttemptsOnDeadlock() {
        // A non-numeric configured value makes parseInt throw NumberFormatException on every call,
        // because each call reads the item again.
        return Integer.parseInt(getValue("getMetricHierarchyMigrationMaxAttemptsOnDeadlock"));
    }

    @Override
    public int getMetricHierarchyMigrationBatchSize() {
        return Integer.parseInt(getValue("getMetricHierarchyMigrationBatchSize"));
    }

    @Override
    public boolean isDynamicMetricDataMetadataCacheEnabled() {
        return Boolean.parseBoolean(getValue("isDynamicMetricDataMetadataCacheEnabled"));
    }

    @Override
    public int getMetricDataCacheIdleMetricPurgeMinutes() {
        return Integer.parseInt(getValue("getMetricDataCacheIdleMetricPurgeMinutes"));
    }

    @Override
    public int getMetricRegistrationInsertTimeoutSeconds() {
        return Integer.parseInt(getValue("getMetricRegistrationInsertTimeoutSeconds"));
    }

    @Override
    public boolean isWriteHierarchyEnabledEffective() {
        return Boolean.parseBoolean(getValue("isWriteHierarchyEnabledEffective"));
    }

    /** The configured value of the getter's item, or its default when the item is not set. */
    private String getValue(String getterName) {
        // The string passed by each getter must equal its method name exactly, or no annotation is
        // found.
        ConfigValue annotation = annotationsByMethod.get(getterName);
        ConfigurationItem item = configurationManager.getConfigurationItem(annotation.key());
        // Example: a value of "  " falls back to the default, while " 500 " yields "500".
        if (item == null || item.getValue() == null || item.getValue().trim().isEmpty()) {
            return annotation.defaultValue();
        }
        return item.getValue().trim();
    }
}
