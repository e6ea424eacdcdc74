/*
 * Identifies a metric either by logical name under an entity scope or by numeric id. It turns that
 * into a MetricDefinition or a cache key text. Both toMetricDefinition and getCacheKey read scope
 * and metricId, and only getCacheKey also uses type and logicalMetricName.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

import java.io.Serializable;

/**
 * Names the metric a leaf expression reads: a logical metric name under a scope, or a metric id.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AbstractMetricDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private AbstractMetricDefinitionType type;
    private String logicalMetricName;
    private IEntityDefinition scope;
    /**
     * Primitive, so an unset id is 0 and still goes into both the metric definition and the cache
     * key.
     */
    private long metricId;

    public AbstractMetricDefinitionType getType() {
        return type;
    }

    public void setType(AbstractMetricDefinitionType type) {
        this.type = type;
    }

    public String getLogicalMetricName() {
        return logicalMetricName;
    }

    public void setLogicalMetricName(String logicalMetricName) {
        this.logicalMetricName = logicalMetricName;
    }

    public IEntityDefinition getScope() {
        return scope;
    }

    public void setScope(IEntityDefinition scope) {
        this.scope = scope;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    /**
     * The metric definition of the scope and metric id, or null without a scope.
     */
    public MetricDefinition toMetricDefinition() {
        if (scope == null) {
            return null;
        }
        EntityDefinition entityDefinition;
        // An EntityDefinition scope is reused as is. Any other IEntityDefinition is copied by its
        // entity type and id into a new EntityDefinition.
        if (scope instanceof EntityDefinition) {
            entityDefinition = (EntityDefinition) scope;
        } else {
            entityDefinition = new EntityDefinition();
            entityDefinition.setEntityType(scope.getEntityType());
            entityDefinition.setEntityId(scope.getEntityId());
        }
        // The logical metric name and type are not carried over; only the scope and metricId reach
        // the result.
        MetricDefinition metricDefinition = new MetricDefinition();
        metricDefinition.setEntityDefinition(entityDefinition);
        metricDefinition.setMetricId(metricId);
        return metricDefinition;
    }

    @JsonIgnore
    public IEntityDefinition getEntityDefinition() {
        return scope;
    }

    @JsonIgnore
    public String getCacheKey() {
        // Joins the fields with colons and renders scope as type/id. For example, type X, no name,
        // id 42 and a scope with entity type T and id 7 give "X:null:42:T/7". A null scope or name
        // shows as the word null.
        return type + ":" + logicalMetricName + ":" + metricId + ":"
                + (scope == null ? null : scope.getEntityType() + "/" + scope.getEntityId());
    }
}
