package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The milestones of a business outcome with aggregate counts and times, as a list starting at root.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeAggregateGraph {

    private BizOutcomeAggregateMilestoneNode root;

    public BizOutcomeAggregateGraph() {
    }

    public BizOutcomeAggregateMilestoneNode getRoot() {
        return root;
    }

    public void setRoot(BizOutcomeAggregateMilestoneNode root) {
        this.root = root;
    }
}
