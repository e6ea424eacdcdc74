package com.appdynamics.ui.dashkit.impl;

import com.google.inject.servlet.ServletModule;

/**
 * The servlet module of the dashboard kit UI services.
 */
public class DashKitUiServiceServletModule extends ServletModule {

    @Override
    protected void configureServlets() {
        // No dashboard kit UI service is in this tree yet. A Jersey container without root
        // resources fails its init and with it the Guice filter, so none is served here until the
        // services exist.
    }
}
