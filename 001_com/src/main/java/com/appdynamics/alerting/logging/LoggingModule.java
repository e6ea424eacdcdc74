package com.appdynamics.alerting.logging;

import com.google.inject.AbstractModule;

/**
 * Binds the per-entity logging configuration.
 */
public class LoggingModule extends AbstractModule {

    @Override
    protected void configure() {
        // EntityContextLoggerDao is bound by EJBInstanceModule: no implementation in this tree yet, so not bound here.
    }
}
