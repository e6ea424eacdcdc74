package com.appdynamics.alerting.controllerbridge;

import com.google.inject.AbstractModule;

/**
 * Binds the alerting services that the controller beans call.
 */
public class AlertingControllerBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        // EmailActionHandler: no implementation in this tree yet, so not bound here.
    }
}
