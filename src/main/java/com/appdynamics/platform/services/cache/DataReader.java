package com.appdynamics.platform.services.cache;

/**
 * Supplies the field of a map entry that a cache store reads.
 */
public interface DataReader {

    byte[] getField();
}
