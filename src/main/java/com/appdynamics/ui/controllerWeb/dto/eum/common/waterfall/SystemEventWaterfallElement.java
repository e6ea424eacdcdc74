/*
 * Waterfall element for system events, with type "SYSTEM_EVENT", marker true and hasTooltip false,
 * adding no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SystemEventWaterfallElement extends WaterfallElement {

    public SystemEventWaterfallElement() {
        type = "SYSTEM_EVENT";
        marker = true;
        hasTooltip = false;
    }
}
