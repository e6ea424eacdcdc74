package com.appdynamics.ui.common.impl.provider;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.common.api.events.EventsUiService;

/**
 * Static access to the common UI services bound in the application injector.
 */
public final class CommonUiServiceLocator {

    private CommonUiServiceLocator() {
    }

    public static EventsUiService getEventsUiService() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(EventsUiService.class);
    }
}
