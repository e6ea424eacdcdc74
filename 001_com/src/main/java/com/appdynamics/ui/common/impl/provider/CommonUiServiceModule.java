package com.appdynamics.ui.common.impl.provider;

import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.api.security.SecurityManagerUiService;
import com.appdynamics.ui.common.impl.events.EventsUiServiceImpl;
import com.appdynamics.ui.common.impl.security.SecurityManagerUiServiceImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the common UI service interfaces to their implementations.
 */
public class CommonUiServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SecurityManagerUiService.class).to(SecurityManagerUiServiceImpl.class);
        bind(EventsUiService.class).to(EventsUiServiceImpl.class);
    }
}
