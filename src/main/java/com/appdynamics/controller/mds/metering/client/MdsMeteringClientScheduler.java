/*
 * Starts (run) and cancels (stop) the periodic meter configuration synchronisation.
 */
package com.appdynamics.controller.mds.metering.client;

public interface MdsMeteringClientScheduler {

    void stop();

    void run();
}
