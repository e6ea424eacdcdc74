package com.appdynamics.dis.time;

/**
 * Source of the current time of the pipeline.
 */
public interface Clock {

    long getCurrentTimeInMillis();
}
