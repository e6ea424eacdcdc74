/*
 * Value object pairing one entity, given by id, name and EntityType, with its PerformanceState and
 * the time that state was evaluated. It is filled through setters after the no-argument
 * constructor.
 */
package com.appdynamics.ui.common.api.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

/**
 * Current evaluation state of a health rule for one affected entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CurrentEvaluationStatus {

    private long entityId;
    private String entityName;
    private EntityType entityType;
    /**
     * Stays null until set, so readers must be ready for an entity with no state yet.
     */
    private PerformanceState performanceState;
    /**
     * A plain long that is 0 until set; its unit is whatever the filling code supplies.
     */
    private long evaluationTime;

    public CurrentEvaluationStatus() {
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public PerformanceState getPerformanceState() {
        return performanceState;
    }

    public void setPerformanceState(PerformanceState performanceState) {
        this.performanceState = performanceState;
    }

    public long getEvaluationTime() {
        return evaluationTime;
    }

    public void setEvaluationTime(long evaluationTime) {
        this.evaluationTime = evaluationTime;
    }
}
