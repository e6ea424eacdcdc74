package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.actions.api.internal.ICustomActionManagerInternal;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowServiceImpl;

/**
 * Binds the action services, and the container's action executor bean.
 */
public class ActionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActionService.class).to(ActionServiceImpl.class);
        bind(ICustomActionManagerInternal.class).to(CustomActionManagerInternalImpl.class);
        bind(ActionSuppressionWindowService.class).to(ActionSuppressionWindowServiceImpl.class);
        bind(IActionExecutor.class).toInstance(ContextImpl.getInstance().getGlobalBeanInstance(IActionExecutor.class));
    }
}
