/*
 * Describes how one policy stands for a single affected entity: the entity, an evaluation status
 * text, a health value and the states of its aggregation scopes. It is a plain serializable bean
 * whose accessors store and return values as given.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.io.Serializable;

/**
 * Runtime state of a policy for one affected entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AffectedEntityState implements Serializable {
    private static final long serialVersionUID = 1L;

    private EntityDefinition affectedEntity;
    /**
     * Free text with no fixed set of values here, unlike health, which is an enum.
     */
    private String evaluationStatus;
    private PerformanceState health;
    /**
     * Holds one AggregationScopeState per scope. The array is stored and returned by reference,
     * not copied, and may be null.
     */
    private AggregationScopeState[] aggregationScopesStates;

    public EntityDefinition getAffectedEntity() {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity) {
        this.affectedEntity = affectedEntity;
    }

    public String getEvaluationStatus() {
        return evaluationStatus;
    }

    public void setEvaluationStatus(String evaluationStatus) {
        this.evaluationStatus = evaluationStatus;
    }

    public PerformanceState getHealth() {
        return health;
    }

    public void setHealth(PerformanceState health) {
        this.health = health;
    }

    public AggregationScopeState[] getAggregationScopesStates() {
        return aggregationScopesStates;
    }

    public void setAggregationScopesStates(AggregationScopeState[] aggregationScopesStates) {
        this.aggregationScopesStates = aggregationScopesStates;
    }

}
