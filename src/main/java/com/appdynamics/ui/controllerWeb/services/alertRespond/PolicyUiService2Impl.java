/*
 * Passes the application id straight to the policy manager and returns its policy templates as
 * they come, with no filtering, conversion or state of its own.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import com.appdynamics.ui.api.platform.alertRespond.PolicyUiService2;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The health rules (policies) of an application, through the policy manager.
 */
public class PolicyUiService2Impl extends AUiService implements PolicyUiService2 {

    @Override
    public PolicyTemplate[] getPolicies(Long id) throws ServerException {
        return getUIServiceLocator().getPolicyManager().getAllPoliciesForApplication(id);
    }
}
