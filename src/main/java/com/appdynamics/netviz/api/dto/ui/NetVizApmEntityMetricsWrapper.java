/*
 * Bundles one node's APM metrics with its node name and id, component name and id, entity type and
 * agent-up flag. The object is built in a single call to the all-args constructor.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmEntityMetrics;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"nodeName", "nodeId", "componentId", "componentName",
        "entityType", "isAgentUp", "nodeMetrics"})))
public class NetVizApmEntityMetricsWrapper {
    private String nodeName;

    private long nodeId;

    private long componentId;

    private String componentName;

    private EntityType entityType;

    private boolean isAgentUp;

    private NetVizApmEntityMetrics nodeMetrics;

}
