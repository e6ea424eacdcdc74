/*
 * Holds, fixed at construction, one named MySQL writer's thread count, flush interval and buffer
 * set.
 */
package com.appdynamics.dis;

import java.util.Set;

/**
 * A named MySQL writer: its thread count, flush interval and the buffers it writes.
 */
public class MySQLWriterConfiguration {

    private final String name;
    private final int writerThreadsCount;
    private final int flushInterval;
    /**
     * Kept as the set passed in, not copied, so later changes the caller makes to it are visible
     * here.
     */
    private final Set<MySQLBufferConfiguration> bufferConfigurations;

    public MySQLWriterConfiguration(String name, int writerThreadsCount, int flushInterval,
                                    Set<MySQLBufferConfiguration> bufferConfigurations) {
        this.name = name;
        this.writerThreadsCount = writerThreadsCount;
        this.flushInterval = flushInterval;
        this.bufferConfigurations = bufferConfigurations;
    }

    public String getName() {
        return name;
    }

    public int getWriterThreadsCount() {
        return writerThreadsCount;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public Set<MySQLBufferConfiguration> getBufferConfigurations() {
        return bufferConfigurations;
    }
}
