/*
 * Binds DevModeRequestSegmentDataMonitor and DevModeConfigCache in Guice singleton scope, so an
 * injector hands out one shared instance of each wherever either is injected.
 */
package com.fenvetra.ee.controller.beans.manage.devmode.module;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeConfigCache;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeRequestSegmentDataMonitor;

public class DevModeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DevModeRequestSegmentDataMonitor.class).in(Singleton.class);
        bind(DevModeConfigCache.class).in(Singleton.class);
    }
}
