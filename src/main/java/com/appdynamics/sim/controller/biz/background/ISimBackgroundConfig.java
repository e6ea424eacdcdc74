package com.appdynamics.sim.controller.biz.background;

/**
 * Sizes of the background task queue and of one processing batch.
 */
public interface ISimBackgroundConfig {

    int getSimBackgroundTaskQueueSize();

    int getSimBackgroundProcessingBatchSize();
}
