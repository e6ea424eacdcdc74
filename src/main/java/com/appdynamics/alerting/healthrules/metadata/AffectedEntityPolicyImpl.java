package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * A health rule as it applies to one of its affected entities: the entities each condition is
 * evaluated on, their calculated conditions, and the result of the last evaluation.
 */
public class AffectedEntityPolicyImpl implements AffectedEntityPolicy {

    private final EntityDefinition affectedEntity;
    private final long componentId;
    private final Map<HealthRuleConditionType, Map<EntityDefinition, ExecutionCriteriaCache>> criteriaByConditionType =
            new EnumMap<>(HealthRuleConditionType.class);

    private volatile HealthRuleEvalResult lastEvalResult = new HealthRuleEvalResult(null, 0L, 0L, 0L,
            TristateBoolean.UNDEFINED, Collections.emptyMap(), TristateBoolean.UNDEFINED, Collections.emptyMap(), false);
    private volatile Long lastEndTimeForViolation;
    private volatile Long openIncidentId;

    public AffectedEntityPolicyImpl(EntityDefinition affectedEntity, long componentId) {
        this.affectedEntity = affectedEntity;
        this.componentId = componentId;
    }

    /**
     * Takes over the evaluation state of the policy this one replaces when its health rule is
     * loaded again, so that a violation in progress goes on with its incident.
     */
    void carryOverState(AffectedEntityPolicyImpl previous) {
        this.lastEvalResult = previous.lastEvalResult;
        this.lastEndTimeForViolation = previous.lastEndTimeForViolation;
        this.openIncidentId = previous.openIncidentId;
    }

    /**
     * Sets the entities a condition is evaluated on, each with its calculated leaf conditions.
     */
    void setExecutionCriteria(HealthRuleConditionType conditionType, Map<EntityDefinition, ExecutionCriteriaCache> criteria) {
        criteriaByConditionType.put(conditionType, Collections.unmodifiableMap(criteria));
    }

    @Override
    public EntityDefinition getAffectedEntity() {
        return affectedEntity;
    }

    @Override
    public long getComponentId() {
        return componentId;
    }

    @Override
    public HealthRuleEvalResult getLastEvalResult() {
        return lastEvalResult;
    }

    public void setLastEvalResult(HealthRuleEvalResult lastEvalResult) {
        this.lastEvalResult = lastEvalResult;
    }

    /**
     * @return the end of the evaluated time range of the last violation, or null when the rule
     * has not been violated for the entity
     */
    @Override
    public Long getLastEndTimeForViolation() {
        return lastEndTimeForViolation;
    }

    public void setLastEndTimeForViolation(Long lastEndTimeForViolation) {
        this.lastEndTimeForViolation = lastEndTimeForViolation;
    }

    /**
     * @return the incident opened for the current violation, or null
     */
    public Long getOpenIncidentId() {
        return openIncidentId;
    }

    public void setOpenIncidentId(Long openIncidentId) {
        this.openIncidentId = openIncidentId;
    }

    /**
     * @return the entities the condition is evaluated on, or null when the health rule has no
     * condition of that type
     */
    @Override
    public Set<EntityDefinition> getEvalEntities(HealthRuleConditionType conditionType) {
        Map<EntityDefinition, ExecutionCriteriaCache> criteria = criteriaByConditionType.get(conditionType);
        return criteria == null ? null : criteria.keySet();
    }

    @Override
    public ExecutionCriteriaCache getExecutionCriteriaCache(HealthRuleConditionType conditionType, EntityDefinition evalEntity) {
        Map<EntityDefinition, ExecutionCriteriaCache> criteria = criteriaByConditionType.get(conditionType);
        return criteria == null ? null : criteria.get(evalEntity);
    }
}
