package com.appdynamics.netviz.ui.impl.resource.guice;

import com.google.inject.servlet.ServletModule;

/**
 * The servlet module of the network visibility UI resources, served under
 * {@link #NETVIZ_UI_PATH} (/controller/restui/netviz/agents, .../netviz/flowgroups, ...).
 */
public class NetVizUIModule extends ServletModule {

    public static final String NETVIZ_UI_PATH = "/restui/netviz";

    @Override
    protected void configureServlets() {
        // No implementation of the network visibility UI resources is in this tree yet. A Jersey
        // container without root resources fails its init and with it the Guice filter, so none
        // is served here until the resources exist.
    }
}
