package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The milestones one event went through, as a list starting at root.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeGraph {

    private BizOutcomeEventMilestoneNode root;

    public BizOutcomeGraph() {
    }

    public BizOutcomeEventMilestoneNode getRoot() {
        return root;
    }

    public void setRoot(BizOutcomeEventMilestoneNode root) {
        this.root = root;
    }
}
