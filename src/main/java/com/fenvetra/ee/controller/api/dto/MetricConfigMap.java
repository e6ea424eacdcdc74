/*
 * Immutable link between a metric and an entity definition under a given metric tree root type,
 * with its own id and version. Every field is final and set once in the constructor, and the class
 * offers only getters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricConfigMap {

    public MetricConfigMap(long id, int version, MetricTreeRootType metricTreeRootType, EntityDefinition entityDefinition, Metric metric) {
        this.id = id;
        this.version = version;
        this.metricTreeRootType = metricTreeRootType;
        this.entityDefinition = entityDefinition;
        this.metric = metric;
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public MetricTreeRootType getMetricTreeRootType() {
        return metricTreeRootType;
    }


    public EntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    public Metric getMetric() {
        return metric;
    }

    /**
     * No field can be reassigned after construction, though the objects they refer to may still
     * change.
     */
    private final long id;
    private final int version;
    private final MetricTreeRootType metricTreeRootType;
    private final EntityDefinition entityDefinition;
    private final Metric metric;
}
