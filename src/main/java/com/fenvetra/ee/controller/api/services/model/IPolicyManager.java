/*
 * Local EJB contract for policies held as PolicyTemplate: create, update through updateRule,
 * single and bulk delete, lookup by id or by name within an application, filtered listings,
 * runtime state, a per-application processing switch, and parsing a condition expression into an
 * APolicyCondition. Every method declares ServerException only.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.RuleFilter;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IPolicyManager
{
    PolicyTemplate createPolicy(PolicyTemplate policy) throws ServerException;

    void deletePolicy(long policyId) throws ServerException;

    /**
     * Varargs, so callers may pass separate ids or one long array; a call with no arguments is
     * also legal Java.
     */
    void deletePolicies(long... policyIds) throws ServerException;

    PolicyTemplate getPolicyById(long policyId) throws ServerException;

    PolicyTemplate getPolicyByNameForApplication(long applicationId, String name) throws ServerException;

    PolicyTemplate updateRule(PolicyTemplate policy) throws ServerException;

    PolicyTemplate[] getAllPoliciesForApplication(long applicationId) throws ServerException;

    PolicyTemplate[] getPolicies(long applicationId, RuleFilter filter) throws ServerException;

    PolicyTemplate[] getPoliciesFilteredByApplicationType(long applicationId) throws ServerException;

    void setPolicyProcessingEnabledForApplication(long applicationId, boolean enabled) throws ServerException;

    PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(long applicationId) throws ServerException;

    /**
     * Varargs like deletePolicies, returning runtime state for the given ids rather than for a
     * whole application as getPolicyRuntimeStateForAllPolicies does.
     */
    PolicyRuntimeState[] getPolicyRuntimeStateForPolicies(long... healthRuleIds) throws ServerException;

    APolicyCondition parsePolicyConditionExpression(HealthRuleConditionExpression expression) throws ServerException;
}
