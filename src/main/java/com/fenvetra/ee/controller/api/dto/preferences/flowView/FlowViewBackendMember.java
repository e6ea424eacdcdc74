/*
 * Adds one long backend id to the inherited member state of id, position and flags, read and
 * written through a plain getter and setter.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A backend on the older flow map, known by its unresolved backend id.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewBackendMember extends FlowViewMember {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a member whose id was never set reads as 0 rather than null.
     */
    private long unresolvedBackendInfoId;

    public long getUnresolvedBackendInfoId() {
        return unresolvedBackendInfoId;
    }

    public void setUnresolvedBackendInfoId(long unresolvedBackendInfoId) {
        this.unresolvedBackendInfoId = unresolvedBackendInfoId;
    }
}
