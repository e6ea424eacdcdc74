package com.appdynamics.dis.snapshots.config;

/**
 * How many snapshot ids are reserved from the database at a time.
 */
public class IdGenerationConfiguration {

    private final int chunkSize;

    public IdGenerationConfiguration(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }
}
