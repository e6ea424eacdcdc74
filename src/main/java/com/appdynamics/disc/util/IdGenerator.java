package com.appdynamics.disc.util;

/**
 * Hands out unique ids from a named sequence of a backend.
 */
public interface IdGenerator {

    /**
     * @param backendId    controller the id is for
     * @param sequenceName sequence to draw from
     * @param metricPrefix metric path prefix under which the generator reports its use
     */
    long getNextId(String backendId, String sequenceName, String metricPrefix);
}
