package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A group of items on the older flow map. The members share the group's position.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewGroup extends FlowViewMember {
    private static final long serialVersionUID = 1L;

    private FlowViewMember[] members = new FlowViewMember[0];

    public FlowViewMember[] getMembers() {
        return members;
    }

    public void setMembers(FlowViewMember[] members) {
        this.members = members;
    }
}
