/*
 * Wraps the pipeline mode and answers whether it is asynchronous.
 */
package com.appdynamics.dis;

/**
 * System-wide settings of the embedded DIS pipeline.
 */
public class DisSystemConfiguration {

    private final PipelineMode pipelineMode;

    public DisSystemConfiguration(PipelineMode pipelineMode) {
        this.pipelineMode = pipelineMode;
    }

    public PipelineMode getPipelineMode() {
        return pipelineMode;
    }

    /**
     * False for SYNC and also for a null mode.
     */
    public boolean isAsync() {
        return pipelineMode == PipelineMode.ASYNC;
    }
}
