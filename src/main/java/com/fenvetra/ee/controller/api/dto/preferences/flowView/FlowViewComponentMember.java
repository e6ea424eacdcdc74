/*
 * Adds a single long component id to the inherited id, position and flag state, with no checks on
 * the value set.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A tier on the older flow map, known by its component id.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewComponentMember extends FlowViewMember {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when never set, since the field is a primitive.
     */
    private long componentId;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }
}
