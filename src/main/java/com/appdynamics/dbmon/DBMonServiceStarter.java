package com.appdynamics.dbmon;

import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.DBMonServiceSynchronizer;
import com.google.inject.Injector;

import java.util.logging.Logger;

/**
 * Starts and stops the embedded database monitoring service inside the controller: on start the
 * synchronizer is created and subscribed to the store event bus, so changes of an account's
 * stores are synced to the controller; on stop it is unsubscribed again. Calling start twice, or
 * stop without start, does nothing.
 */
public final class DBMonServiceStarter {

    private static final Logger LOGGER = Logger.getLogger(DBMonServiceStarter.class.getName());

    private static DBMonServiceSynchronizer synchronizer;
    private static boolean running;

    private DBMonServiceStarter() {
    }

    public static synchronized void start(Injector injector) {
        if (running) {
            return;
        }
        if (synchronizer == null) {
            // The synchronizer registers itself on the store event bus when it is built.
            synchronizer = injector.getInstance(DBMonServiceSynchronizer.class);
        } else {
            injector.getInstance(DBMonStoreEventBus.class).register(synchronizer);
        }
        running = true;
        LOGGER.info("Started the embedded database monitoring service");
    }

    public static synchronized void stop(Injector injector) {
        if (!running) {
            return;
        }
        injector.getInstance(DBMonStoreEventBus.class).unregister(synchronizer);
        running = false;
        LOGGER.info("Stopped the embedded database monitoring service");
    }
}
