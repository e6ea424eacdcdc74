package com.appdynamics.disc.instrument;

import com.google.inject.AbstractModule;

/**
 * Binds metric reporting for the controller injector.
 */
public class ReportingModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ReportingFacade.class).to(AgentReportingFacade.class);
    }
}
