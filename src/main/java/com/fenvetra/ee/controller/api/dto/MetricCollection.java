/*
 * Gathers metric items reported for one node at one timestamp, with its component, application and
 * account ids and its agent type. addItem appends each item to the list and records its metric id
 * in a set, so the list keeps every item while the set holds each id once.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
@Data
@RequiredArgsConstructor
@ToString
public class MetricCollection {
    /**
     * Lombok's generated constructor takes nodeId, applicationComponentId, applicationId,
     * accountId, timestamp and agentType in that order.
     */
    private final long nodeId;
    private final long applicationComponentId;
    private final long applicationId;
    private final long accountId;
    private final long timestamp;
    private final List<MetricItem> metrics = new ArrayList<>();
    private final AgentType agentType;
    private final Set<Long> metricIds = new HashSet<>();

    // written out because the getMetrics(int) overload keeps Lombok from generating it
    public List<MetricItem> getMetrics() {
        return this.metrics;
    }

    public MetricItem getMetrics(int pos) {
        return this.metrics.get(pos);
    }

    public void addItem(MetricItem item) {
        this.metrics.add(item);
        // Two items with metric id 7 leave metrics at size 2 but metricIds at size 1.
        this.metricIds.add((long) item.getMetricId());
    }

    public void addItems(MetricItem... items) {
        for (MetricItem item : items) {
            addItem(item);
        }
    }

}
