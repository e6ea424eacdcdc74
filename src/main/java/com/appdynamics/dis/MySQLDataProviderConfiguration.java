package com.appdynamics.dis;

/**
 * Settings of the MySQL data provider: write interval in seconds, number of writer threads and
 * buffer size.
 */
public class MySQLDataProviderConfiguration {

    private final int writeIntervalSeconds;
    private final int writeThreadCount;
    private final int bufferSize;

    public MySQLDataProviderConfiguration(int writeIntervalSeconds, int writeThreadCount, int bufferSize) {
        this.writeIntervalSeconds = writeIntervalSeconds;
        this.writeThreadCount = writeThreadCount;
        this.bufferSize = bufferSize;
    }

    public int getWriteIntervalSeconds() {
        return writeIntervalSeconds;
    }

    public int getWriteThreadCount() {
        return writeThreadCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
