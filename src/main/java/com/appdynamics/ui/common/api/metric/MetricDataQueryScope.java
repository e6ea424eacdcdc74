/*
 * Names one metric of one entity by entity type, entity id and metric id, filled through setters;
 * it holds no query logic itself.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * One metric of one entity to query.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricDataQueryScope {

    private EntityType entityType;
    private long entityId;
    /**
     * The ids stay 0 and entityType null until set, so a scope built only with the no-argument
     * constructor names nothing.
     */
    private long metricId;

    public MetricDataQueryScope() {
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }
}
