/*
 * Handles enablement-update events from a Guava EventBus by starting a new thread per event, which
 * makes the configuration loader persist the enablement state so that posters do not wait on the
 * database.
 */
package com.appdynamics.eventsvc;

import com.google.common.eventbus.Subscribe;

public class APMEventEnablementUpdateRecorder {
    public class APMEventEnablementUpdateRunner implements Runnable {
        @Override
        public void run() {
            APMEventsConfigurationLoader.getInstance().updateEnablementState();
        }
    }

    @Subscribe
    public void recordEnablementUpdate(APMEventEnablementUpdateEvent event) {
        Runnable updateRunner = new APMEventEnablementUpdateRunner();
        Thread thread = new Thread(updateRunner);
        thread.start();
    }
}
