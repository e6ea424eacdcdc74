/*
 * Carries the network metrics of one network element, keyed by metric name, with the element's
 * entity definition, which identifies it. Lombok generates accessors, equality and an all-fields
 * constructor.
 */
package com.appdynamics.netviz.api.dto.metrics.networkelement;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor=@__(@ConstructorProperties({"entity", "networkMetricsByMetricName"})))
public class NetworkElementMetrics {

    private EntityDefinition entity;

    private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;

}
