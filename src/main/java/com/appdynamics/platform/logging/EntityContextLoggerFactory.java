/*
 * Hands out SLF4J loggers backed by java.util.logging. getLogger wraps the named JUL logger in an
 * EntityContextLogger when a config has been injected into the static eclConfig field, and
 * otherwise in Slf4jJulImplementation. getJulLogger takes the second path whatever the config.
 * Each call builds a new wrapper around the JUL logger of that name, and creation is traced at
 * FINE on the internal logger.
 */
package com.appdynamics.platform.logging;

import com.google.inject.Inject;

import java.util.logging.Logger;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Acts as a wrapper for the JUL logger
 */
public final class EntityContextLoggerFactory {

    private static final Logger eclfLogger = Logger.getLogger(EntityContextLogger.LOGGER_NAME);

    /**
     * Guice fills a static field only through static injection. Until then it stays null and every
     * getLogger call falls back to the plain wrapper; loggers created before injection keep that
     * type.
     */
    @Inject
    private static EntityContextLoggerConfig eclConfig;

    private EntityContextLoggerFactory() {
    }

    public static org.slf4j.Logger getLogger(String name) {
        Logger delegateLogger = Logger.getLogger(name);
        org.slf4j.Logger logger = null;
        eclfLogger.fine("Creating logger instance with name: " + name);

        // create the custom marked logger if config present
        if (eclConfig != null) {
            logger = new EntityContextLogger(delegateLogger, eclConfig);
        }

        // create the default JUL logger if custom logger is not created
        if (logger == null) {
            logger = new Slf4jJulImplementation(delegateLogger);
        }

        if (eclfLogger.isLoggable(java.util.logging.Level.FINE)) {
            String msg = "SUCCESSFULLY created logger instance. {Name = " + logger.getName()
                         + ", Instance Type = " + logger.getClass().getName() + " }";
            eclfLogger.fine(msg);
        }
        return logger;
    }

    public static org.slf4j.Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static org.slf4j.Logger getJulLogger(String name) {
        Logger delegateLogger = Logger.getLogger(name);
        org.slf4j.Logger logger = null;

        // always create the plain JUL-backed logger
        logger = new Slf4jJulImplementation(delegateLogger);

        return logger;
    }

    public static org.slf4j.Logger getJulLogger(Class<?> clazz) {
        return getJulLogger(clazz.getName());
    }

    /**
     * Returns SLF4J's own bound factory, which does not create the wrappers built here.
     */
    public static ILoggerFactory getILoggerFactory() {
        return LoggerFactory.getILoggerFactory();
    }
}
