package com.appdynamics.platform.services.metering.model.id;

/**
 * What a meter counts: TOTAL counts the entities that exist.
 */
public enum MeterType {
    TOTAL
}
