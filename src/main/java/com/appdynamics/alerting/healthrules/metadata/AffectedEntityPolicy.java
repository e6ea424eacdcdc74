/*
 * Read view of a health rule applied to one affected entity: its component id, last evaluation and
 * violation end, and per condition type the evaluation entities with their criteria.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import java.util.Set;

public interface AffectedEntityPolicy {

    EntityDefinition getAffectedEntity();

    long getComponentId();

    HealthRuleEvalResult getLastEvalResult();

    Object getLastEndTimeForViolation();

    Set<EntityDefinition> getEvalEntities(HealthRuleConditionType conditionType);

    ExecutionCriteriaCache getExecutionCriteriaCache(HealthRuleConditionType conditionType, EntityDefinition evalEntity);
}
