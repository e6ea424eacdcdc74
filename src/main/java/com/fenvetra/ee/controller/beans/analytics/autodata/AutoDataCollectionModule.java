/*
 * Guice module that makes DefaultAnalyticsAutoDataCollectionManager the implementation injected
 * wherever AnalyticsAutoDataCollectionManager is requested.
 */
package com.fenvetra.ee.controller.beans.analytics.autodata;

import com.google.inject.AbstractModule;

/**
 * Auto data collection module
 */
public class AutoDataCollectionModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AnalyticsAutoDataCollectionManager.class).to(DefaultAnalyticsAutoDataCollectionManager.class);
    }
}
