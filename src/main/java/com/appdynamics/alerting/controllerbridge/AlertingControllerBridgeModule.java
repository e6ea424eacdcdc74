package com.appdynamics.alerting.controllerbridge;

import com.appdynamics.alerting.actions.api.EmailActionHandler;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the alerting services that the controller beans call.
 */
public class AlertingControllerBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EmailActionHandler.class).to(EmailActionHandlerImpl.class).in(Singleton.class);
    }
}
