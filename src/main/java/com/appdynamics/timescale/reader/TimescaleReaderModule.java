package com.appdynamics.timescale.reader;

import com.google.inject.AbstractModule;

/**
 * Binds the reader of the time series store.
 */
public class TimescaleReaderModule extends AbstractModule {

    @Override
    protected void configure() {
        // the time series reader: no implementation in this tree yet, so not bound here.
    }
}
