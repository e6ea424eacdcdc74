/*
 * Deprecated stateless EJB facade that forwards every policy operation unchanged to the
 * Guice-injected PolicyManager and adds only container transaction attributes. Methods that
 * create, update, delete or toggle processing use REQUIRED, and plain reads use SUPPORTS. The bean
 * is exposed under both IPolicyManager and IPolicyManagerInternal, so the same forwarding applies
 * through either local view.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.RuleFilter;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.beans.alerting.policy.PolicyManager;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Deprecated
@Stateless
@Local({IPolicyManager.class, IPolicyManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class PolicyManagerBean implements IPolicyManager {

   // Injected by Guice through GuiceInterceptor rather than by the EJB container.
   @Inject
   private PolicyManager policyManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PolicyTemplate createPolicy(PolicyTemplate policyTemplate) throws ServerException {
        return policyManager.createPolicy(policyTemplate);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePolicy(long id) throws ServerException {
        policyManager.deletePolicy(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PolicyTemplate getPolicyById(long id) throws ServerException {
        return policyManager.getPolicyById(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PolicyTemplate getPolicyByNameForApplication(long appId, String name) throws ServerException {
        return policyManager.getPolicyByNameForApplication(appId, name);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PolicyTemplate updateRule(PolicyTemplate policyTemplate) throws ServerException {
        return policyManager.updateRule(policyTemplate);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePolicies(long... ids) throws ServerException {
        policyManager.deletePolicies(ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PolicyTemplate[] getAllPoliciesForApplication(long appId) throws ServerException {
        return policyManager.getAllPoliciesForApplication(appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PolicyTemplate[] getPoliciesFilteredByApplicationType(long appId) throws ServerException {
        return policyManager.getPoliciesFilteredByApplicationType(appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PolicyTemplate[] getPolicies(long appId, RuleFilter ruleFilter) throws ServerException {
        return policyManager.getPolicies(appId, ruleFilter);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setPolicyProcessingEnabledForApplication(long appId, boolean enable) throws ServerException {
        policyManager.setPolicyProcessingEnabledForApplication(appId, enable);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(long appId) throws ServerException {
        return policyManager.getPolicyRuntimeStateForAllPolicies(appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PolicyRuntimeState[] getPolicyRuntimeStateForPolicies(long... healthRuleIds) throws ServerException {
        return policyManager.getPolicyRuntimeStateForPolicies(healthRuleIds);
    }

    // With no TransactionAttribute this method takes the EJB default for container-managed
    // transactions, which is REQUIRED.
    @Override
    public APolicyCondition parsePolicyConditionExpression(HealthRuleConditionExpression healthRuleConditionExpression) throws ServerException {
        return policyManager.parsePolicyConditionExpression(healthRuleConditionExpression);
    }
}
