package com.appdynamics.dis.config;

/**
 * Fixed settings of the queue that publishes processed metric packets to the controller cache.
 */
public class ControllerCachePublishQueueConfig {

    private int startDelay = 0;
    private int priority = 100;
    private int batchSize = 1;
    private String name = "dis-cache-publish";

    public int getStartDelay() {
        return startDelay;
    }

    public int getPriority() {
        return priority;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public String getName() {
        return name;
    }
}
