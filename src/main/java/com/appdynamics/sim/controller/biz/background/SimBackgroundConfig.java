package com.appdynamics.sim.controller.biz.background;

import com.google.inject.Singleton;

/**
 * Sizes of the background task queue and of one processing batch, read from system properties
 * with defaults.
 */
@Singleton
public class SimBackgroundConfig implements ISimBackgroundConfig {

    public static final String QUEUE_SIZE_PROPERTY = "appdynamics.controller.sim.background.queue.size";
    public static final String BATCH_SIZE_PROPERTY = "appdynamics.controller.sim.background.batch.size";
    public static final int DEFAULT_QUEUE_SIZE = 10000;
    public static final int DEFAULT_BATCH_SIZE = 100;

    @Override
    public int getSimBackgroundTaskQueueSize() {
        return Integer.getInteger(QUEUE_SIZE_PROPERTY, DEFAULT_QUEUE_SIZE);
    }

    @Override
    public int getSimBackgroundProcessingBatchSize() {
        return Integer.getInteger(BATCH_SIZE_PROPERTY, DEFAULT_BATCH_SIZE);
    }
}
