package com.appdynamics.limits;

/**
 * Every value gets its own count and limit in each lifecycle step.
 */
public enum EntityState {
    ACTIVE, // Currently active entities
    TOTAL; // All entities, active or not
}
