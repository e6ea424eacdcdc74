package com.appdynamics.disc.instrument;

import com.google.inject.AbstractModule;

/**
 * Binds metric reporting for the pipeline injector.
 */
public class InstrumentationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ReportingFacade.class).to(AgentReportingFacade.class);
    }
}
