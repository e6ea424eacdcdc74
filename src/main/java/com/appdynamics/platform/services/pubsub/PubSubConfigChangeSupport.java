package com.appdynamics.platform.services.pubsub;

/**
 * Publishes configuration changes as CONFIG_CHANGE with the property name and value.
 */
public final class PubSubConfigChangeSupport {

    private PubSubConfigChangeSupport() {
    }

    public static void publish(PubSubService pubSubService, String propertyName, String propertyValue) {
        pubSubService.publish(Topic.CONFIG_CHANGE, propertyName, propertyValue);
    }

    public static String getConfigName(String... args) {
        return args == null || args.length < 1 ? null : args[0];
    }

    /**
     * The published value of a boolean property.
     */
    public static Boolean deSerializeConfigValue(String... args) {
        if (args == null || args.length < 2) {
            throw new IllegalArgumentException("A configuration change needs name and value arguments");
        }
        return Boolean.valueOf(args[1]);
    }
}
