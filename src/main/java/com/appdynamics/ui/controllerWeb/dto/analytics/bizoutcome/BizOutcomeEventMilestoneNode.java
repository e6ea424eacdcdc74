/*
 * One milestone in a single event's business outcome path, linked to the next milestone and
 * recording whether the event reached it. Lombok generates the accessors, equals and hashCode.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import lombok.Data;

import java.util.List;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeEventMilestoneNode {

    private String name;
    /**
     * Primitive, so it defaults to false and is never null.
     */
    private boolean milestoneReached;
    /**
     * Lombok's equals and hashCode follow this link through the rest of the chain.
     */
    private BizOutcomeEventMilestoneNode next;

    @TSCodeGen(optional = true)
    private Long timeTaken;
    @TSCodeGen(optional = true)
    private String indexType;
    @TSCodeGen(optional = true)
    private List<BizOutcomeEventDrillDownFilter> drillDownFilters;
}
