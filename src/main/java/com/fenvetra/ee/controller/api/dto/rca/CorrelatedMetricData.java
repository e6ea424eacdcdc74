/*
 * Bundles one correlation result for serialization: the entity that reports the metric (its type
 * and id), the correlation probability and the metric data itself. All fields are set through
 * setters after construction, and none is checked or derived here.
 */
package com.fenvetra.ee.controller.api.dto.rca;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.io.Serializable;

/**
 * A metric found to correlate with the problem analysed, the entity reporting it and the probability of the correlation.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CorrelatedMetricData implements Serializable {
    private static final long serialVersionUID = 1L;

    private EntityType entityType;
    /**
     * A primitive, so it reads 0 when unset, while entityType and metricData read null.
     */
    private long entityId;
    /**
     * Stored as given with no range check, so nothing here keeps it between 0 and 1.
     */
    private double probability;
    private MetricData metricData;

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

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public MetricData getMetricData() {
        return metricData;
    }

    public void setMetricData(MetricData metricData) {
        this.metricData = metricData;
    }
}
