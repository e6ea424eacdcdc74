/*
 * Same graph shape as AggregateFlowMap, but with MilestoneVertex nodes. A Guava Multimap holds the
 * edges for each milestone name, and a Map holds one vertex per name.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import com.google.common.collect.Multimap;
import java.io.Serializable;
import java.util.Map;

public class EventDetailFlowMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Multimap<String, OutgoingEdge> milestoneNameToEdges;
    private Map<String, MilestoneVertex> milestoneNameToVertex;

    public Multimap<String, OutgoingEdge> getMilestoneNameToEdges() {
        return milestoneNameToEdges;
    }

    public Map<String, MilestoneVertex> getMilestoneNameToVertex() {
        return milestoneNameToVertex;
    }
}
