package com.appdynamics.alerting.logging;

import org.slf4j.Logger;

/**
 * Loggers of the alerting code. They are the entity context loggers of the platform, so what they
 * log carries the context of the entity being processed.
 */
public final class EntityContextLoggerFactory {

    private EntityContextLoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return com.appdynamics.platform.logging.EntityContextLoggerFactory.getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz) {
        return com.appdynamics.platform.logging.EntityContextLoggerFactory.getLogger(clazz);
    }

    /**
     * A plain logger over java.util.logging, without entity context.
     */
    public static Logger getJulLogger(String name) {
        return com.appdynamics.platform.logging.EntityContextLoggerFactory.getJulLogger(name);
    }

    public static Logger getJulLogger(Class<?> clazz) {
        return com.appdynamics.platform.logging.EntityContextLoggerFactory.getJulLogger(clazz);
    }
}
