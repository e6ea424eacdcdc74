package com.appdynamics.alerting.servlet;

import com.google.inject.AbstractModule;

/**
 * Binds the alerting servlets.
 */
public class AlertingServletModule extends AbstractModule {

    @Override
    protected void configure() {
        // the alerting servlets: no implementation in this tree yet, so not bound here.
    }
}
