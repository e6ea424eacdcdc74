/*
 * Supplies the default health rule templates for the application with the given id.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import java.util.Set;

public interface IDefaultHealthRulesManager {

    Set<PolicyTemplate> getAllDefaultHealthRules(long applicationId);
}
