package com.appdynamics.alerting.logging;

import com.google.inject.AbstractModule;

/**
 * Binds the per-entity logging configuration.
 */
public class LoggingModule extends AbstractModule {

    @Override
    protected void configure() {
        // EntityContextLoggerDao is bound by EJBInstanceModule (the bean EntityContextLoggerDbDao), so not bound here.
        bind(EntityContextLoggerConfig.class).to(EntityContextLoggerConfigImpl.class);
    }
}
