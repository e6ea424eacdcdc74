package com.appdynamics.platform.services.threads;

/**
 * A task that runs on timers: init starts its timers and cancelTimers stops them.
 */
public interface ScheduledTimer {

    void init();

    void cancelTimers();
}
