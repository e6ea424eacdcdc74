package com.appdynamics.platform.services.metering.client;

/**
 * Result of checking a meter against its limits.
 */
public enum MeterStatus {
    NOT_METERED,
    WITHIN_LIMIT,
    SOFT_LIMIT_REACHED,
    HARD_LIMIT_REACHED
}
