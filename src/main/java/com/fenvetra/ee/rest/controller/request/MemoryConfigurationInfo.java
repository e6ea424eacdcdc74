/*
 * Carries a tier's memory monitoring settings, with their instance tracker configurations and a
 * change time, as a plain serializable value. It is filled either through the three-argument
 * constructor or through the no-argument constructor and setters. The getters return the stored
 * references unchanged, with no copying or null handling.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;

/**
 * The memory monitoring configuration of a tier sent to its agents, with the time it last changed.
 */
public class MemoryConfigurationInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Time of the last change as supplied by the caller; 0 when never set.
     */
    private long timestamp;
    private MemoryConfiguration memoryConfiguration;
    /**
     * May be null or empty. The array is shared with the caller, so later changes to its elements
     * show here.
     */
    private InstanceTrackerConfiguration[] instanceTrackerConfigurations;

    /**
     * All fields stay at their defaults until the setters run.
     */
    public MemoryConfigurationInfo() {
    }

    public MemoryConfigurationInfo(long timestamp, MemoryConfiguration memoryConfiguration, InstanceTrackerConfiguration[] instanceTrackerConfigurations) {
        this.timestamp = timestamp;
        this.memoryConfiguration = memoryConfiguration;
        this.instanceTrackerConfigurations = instanceTrackerConfigurations;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public MemoryConfiguration getMemoryConfiguration() {
        return memoryConfiguration;
    }

    public void setMemoryConfiguration(MemoryConfiguration memoryConfiguration) {
        this.memoryConfiguration = memoryConfiguration;
    }

    public InstanceTrackerConfiguration[] getInstanceTrackerConfigurations() {
        return instanceTrackerConfigurations;
    }

    public void setInstanceTrackerConfigurations(InstanceTrackerConfiguration[] instanceTrackerConfigurations) {
        this.instanceTrackerConfigurations = instanceTrackerConfigurations;
    }

    @Override
    public String toString() {
        return "MemoryConfigurationInfo{" + "timestamp=" + timestamp + ", " + "memoryConfiguration=" + memoryConfiguration + ", " + "instanceTrackerConfigurations=" + instanceTrackerConfigurations + "}";
    }
}
