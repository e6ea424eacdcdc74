package com.appdynamics.disc.instrument;

import com.google.inject.AbstractModule;

/**
 * Metric reporting for the pipeline injector. The pipeline injector is a child of the controller
 * injector, which binds {@link ReportingFacade} (see {@link ReportingModule}); this module only
 * declares that the pipeline needs it, so the binding is not configured twice.
 */
public class InstrumentationModule extends AbstractModule {

    @Override
    protected void configure() {
        requireBinding(ReportingFacade.class);
    }
}
