/*
 * Waterfall element for session frames, with type "SESSION_FRAME", marker and hasTooltip both
 * false, adding no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SessionFrameWaterfallElement extends WaterfallElement {

    public SessionFrameWaterfallElement() {
        type = "SESSION_FRAME";
        marker = false;
        hasTooltip = false;
    }
}
