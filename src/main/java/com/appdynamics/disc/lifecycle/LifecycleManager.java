package com.appdynamics.disc.lifecycle;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts all managed services of the pipeline, and stops them in reverse order.
 */
@Singleton
public class LifecycleManager {

    private static final Logger LOGGER = Logger.getLogger(LifecycleManager.class.getName());

    public enum State {
        NEW,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED,
        FAILED
    }

    private final List<Managed> services;
    private volatile State state = State.NEW;

    @Inject
    public LifecycleManager(Set<Managed> services) {
        this.services = new ArrayList<>(services);
    }

    public State getState() {
        return state;
    }

    /**
     * Starts each service in turn. When one fails, the ones already started are stopped again and
     * the failure is rethrown.
     */
    public synchronized void start() throws Exception {
        if (state == State.STARTED) {
            return;
        }
        state = State.STARTING;
        List<Managed> started = new ArrayList<>();
        try {
            for (Managed service : services) {
                service.start();
                started.add(service);
            }
        } catch (Exception e) {
            state = State.FAILED;
            stopAll(started);
            throw e;
        }
        state = State.STARTED;
    }

    /**
     * Stops the services in reverse start order; a failing service is logged and the others are
     * still stopped.
     */
    public synchronized void stop() {
        if (state != State.STARTED && state != State.FAILED) {
            return;
        }
        state = State.STOPPING;
        stopAll(services);
        state = State.STOPPED;
    }

    private static void stopAll(List<Managed> started) {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).stop();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed to stop " + started.get(i).getClass().getName(), e);
            }
        }
    }
}
