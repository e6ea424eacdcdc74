package com.appdynamics.controller.mds.metering.client;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the metering client and the scheduler of its meter configuration synchronisation.
 */
public class MdsMeteringClientModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MdsMeteringClientScheduler.class).to(MdsMeteringClientSchedulerImpl.class).in(Singleton.class);
        bind(MdsMeteringClient.class).to(MdsMeteringClientImpl.class);
    }
}
