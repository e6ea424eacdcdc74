/*
 * Looks up a policy by id in the policy cache and returns it as a String.
 */
package com.appdynamics.alerting.operator.api;

public interface PolicyOperator {

    String fetchHealthRuleFromPolicyCache(long policyId);
}
