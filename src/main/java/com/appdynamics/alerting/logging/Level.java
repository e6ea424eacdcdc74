package com.appdynamics.alerting.logging;

/**
 * Log level of an entity context logger; named as the REST API's LevelEnum.Level, which
 * EntityContextLoggerResource converts by name.
 */
public enum Level {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
