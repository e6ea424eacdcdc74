package com.appdynamics.metric.query.config;

public class ConfigurationUtils {
    public static void getAllConfigurationAnnotations() {
        TODO
    }
}
