/*
 * Exposes health-rule operations on a controller by forwarding each call, unchanged, to the policy
 * service fetched once when the object is built. Health rules are passed and returned as
 * PolicyTemplate objects, and results and ServerExceptions come straight from that service.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

public class PolicyManager extends ControllerManager {

    /**
     * Fetched in the constructor through the base class, so it is bound to the client given there
     * and reused by every method.
     */
    private final IPolicyManager policyManager;

    public PolicyManager() {
        // Uses the shared default client, so instances built this way talk to the same controller.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public PolicyManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.policyManager = getPolicyManager();
    }

    public PolicyTemplate createHealthRule(PolicyTemplate template) throws ServerException {
        return policyManager.createPolicy(template);
    }

    public PolicyTemplate updateHealthRule(PolicyTemplate template) throws ServerException {
        return policyManager.updateRule(template);
    }

    public void deleteHealthRule(long healthRuleId) throws ServerException {
        policyManager.deletePolicy(healthRuleId);
    }

    public PolicyTemplate getHealthRuleById(long healthRuleId) throws ServerException {
        return policyManager.getPolicyById(healthRuleId);
    }

    public PolicyTemplate[] getAllPoliciesForApplication(long applicationId) throws ServerException {
        return policyManager.getAllPoliciesForApplication(applicationId);
    }

    public void setPolicyProcessingEnabledForApplication(long applicationId, boolean enabled) throws ServerException {
        policyManager.setPolicyProcessingEnabledForApplication(applicationId, enabled);
    }
}
