package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.ActionService;
import com.google.inject.AbstractModule;

/**
 * Binds the action services.
 */
public class ActionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActionService.class).to(ActionServiceImpl.class);
        // ICustomActionManagerInternal: no implementation in this tree yet, so not bound here.
    }
}
