/*
 * Gathers the alert and respond UI service classes into a list for a caller to register. Only
 * Class objects are handed over, and nothing is instantiated here.
 */
package com.appdynamics.ui.alertrespond.impl;

import com.appdynamics.ui.controllerWeb.services.alertRespond.AppAdjudicateActionUIService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.CustomActionUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.EventReactorUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.PolicyUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.WorkflowUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.actions.JiraActionUiService;
import com.appdynamics.ui.controllerWeb.services.alertRespond.emailAction.EmailActionUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert and respond UI REST services (policies, actions, event reactors) to register with the UI application.
 */
public class AlertRespondServiceProvider {

    /**
     * Builds a new mutable list on every call, so a caller may add to it or reorder it without
     * affecting later calls. The seven entries are in alphabetical order of simple class name, and
     * a service not added here is not returned.
     */
    public List<Class<?>> getServices() {
        List<Class<?>> services = new ArrayList<Class<?>>();
        services.add(AppAdjudicateActionUIService.class);
        services.add(CustomActionUiService.class);
        services.add(EmailActionUiService.class);
        services.add(EventReactorUiService.class);
        services.add(JiraActionUiService.class);
        services.add(PolicyUiService.class);
        services.add(WorkflowUiService.class);
        return services;
    }
}
