package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.Set;

public class MetricQueryEntityDefinition {
    private Set<Long> type;
    private Object entityId;
    private EntityType entityType;
    private long value;

    public MetricQueryEntityDefinition(EntityType entityType, long value) {
        this.entityType = entityType;
        this.value = value;
    }

    public MetricQueryEntityDefinition(EntityType entityType, Long value) {
        this.entityType = entityType;
        this.value = value;
    }

    public Set<Long> getType() {
        return type;
    }

    public Object getEntityId() {
        return entityId;
    }
}
