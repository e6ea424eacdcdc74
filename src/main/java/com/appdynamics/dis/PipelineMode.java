package com.appdynamics.dis;

/**
 * How the DIS pipeline hands packets between its stages.
 */
public enum PipelineMode {
    ASYNC,
    SYNC
}
