package com.appdynamics.blitz.shared.avro;

/**
 * Time granularity of entity liveness.
 */
public enum LivenessGranularity {
    DAY;
}
