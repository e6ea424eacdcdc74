/*
 * Guice module that binds ApplicationWriterFactory as a singleton, so every injection point shares
 * one factory.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class ApplicationExportModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationWriterFactory.class).in(Singleton.class);
    }

}
