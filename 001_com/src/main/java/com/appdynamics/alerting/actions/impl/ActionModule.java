package com.appdynamics.alerting.actions.impl;

import com.google.inject.AbstractModule;

/**
 * Binds the action services.
 */
public class ActionModule extends AbstractModule {

    @Override
    protected void configure() {
        // ActionService, ICustomActionManagerInternal: no implementation in this tree yet, so not bound here.
    }
}
