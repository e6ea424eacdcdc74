package com.appdynamics.platform.logging;

/**
 * Result of EntityContextLoggerConfig.decide; only ACCEPT and DENY override levels.
 */
public enum FilterReply {

    /**
     * The event should be allowed to be logged
     */
    ACCEPT,

    /**
     * No decision; the logger's own level decides
     */
    NEUTRAL,

    /**
     * The event should not be logged
     */
    DENY;
}
