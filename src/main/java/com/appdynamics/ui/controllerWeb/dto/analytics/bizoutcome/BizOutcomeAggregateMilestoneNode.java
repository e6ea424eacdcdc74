/*
 * One step in an aggregated chain of business outcome milestones, linked to the following step
 * through next, with Lombok generating the accessors.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import lombok.Data;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeAggregateMilestoneNode {

    private String name;
    /**
     * Lombok's equals, hashCode and toString follow this link, so they walk the whole rest of the
     * chain.
     */
    private BizOutcomeAggregateMilestoneNode next;

    @TSCodeGen(optional = true)
    private Long timeTaken;
    @TSCodeGen(optional = true)
    private Long milestoneReachedCount;
}
