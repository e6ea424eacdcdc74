/*
 * Guice module binding the SlmPerformanceConfigManager interface to
 * DefaultSlmPerformanceConfigManager for injection.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.google.inject.AbstractModule;

public class SlmModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SlmPerformanceConfigManager.class).to(DefaultSlmPerformanceConfigManager.class);
    }
}
