/*
 * A Guice module for the action services. The three service interfaces get linked bindings to
 * their implementations, and the schedule manager is one singleton exposed under two interfaces.
 * The executor and the plan manager are fetched from the container's global beans while
 * configure() runs, so those beans must already exist when the injector is created.
 */
package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.actions.api.internal.ICustomActionManagerInternal;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.api.services.model.IActionScheduleManager;
import com.fenvetra.ee.controller.beans.action.IActionExecutor;
import com.fenvetra.ee.controller.beans.agent.schedule.ActionScheduleManager;
import com.fenvetra.ee.controller.beans.agent.schedule.IActionScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowServiceImpl;

/**
 * Binds the action services (actions, custom actions, suppression windows, action schedules), and the
 * container's action executor and action plan manager beans.
 */
public class ActionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActionService.class).to(ActionServiceImpl.class);
        bind(ICustomActionManagerInternal.class).to(CustomActionManagerInternalImpl.class);
        bind(ActionSuppressionWindowService.class).to(ActionSuppressionWindowServiceImpl.class);
        // one action schedule manager behind both of its interfaces
        bind(ActionScheduleManager.class).in(Singleton.class);
        bind(IActionScheduleManager.class).to(ActionScheduleManager.class);
        bind(IActionScheduleManagerInternal.class).to(ActionScheduleManager.class);
        // toInstance fixes the object found at configure time, so a later replacement of the
        // global bean is not seen through this binding.
        bind(IActionExecutor.class).toInstance(ContextImpl.getInstance().getGlobalBeanInstance(IActionExecutor.class));
        bind(IAlertActionPlanManager.class).toInstance(ContextImpl.getInstance().getGlobalBeanInstance(IAlertActionPlanManager.class));
    }
}
