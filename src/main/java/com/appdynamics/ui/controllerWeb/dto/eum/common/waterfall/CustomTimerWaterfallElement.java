/*
 * Waterfall element for custom timers, with type "CUSTOM_TIMER", marker false and hasTooltip true,
 * adding no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomTimerWaterfallElement extends WaterfallElement {

    public CustomTimerWaterfallElement() {
        type = "CUSTOM_TIMER";
        marker = false;
        hasTooltip = true;
    }
}
