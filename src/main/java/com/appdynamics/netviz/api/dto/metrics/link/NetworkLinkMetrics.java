/*
 * Carries one network link's metrics, keyed by metric name, with the link's id; Lombok generates
 * accessors, equality and an all-fields constructor.
 */
package com.appdynamics.netviz.api.dto.metrics.link;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor=@__(@ConstructorProperties({"linkId", "networkMetricsByMetricName"})))
@Data
public class NetworkLinkMetrics {

    private long linkId = -1L;

    // The constructor sets this to exactly what it is given, so null can occur.
    private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;

}
