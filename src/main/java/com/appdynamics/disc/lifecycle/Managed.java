package com.appdynamics.disc.lifecycle;

/**
 * A service started and stopped with the pipeline.
 */
public interface Managed {

    String getName();

    void start() throws Exception;

    void stop() throws Exception;
}
