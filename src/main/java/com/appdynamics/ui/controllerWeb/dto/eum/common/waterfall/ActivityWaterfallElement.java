/*
 * Waterfall element for activities: the constructor sets the inherited type to "ACTIVITY" and
 * marker and hasTooltip to false, and the class adds no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ActivityWaterfallElement extends WaterfallElement {

    public ActivityWaterfallElement() {
        type = "ACTIVITY";
        marker = false;
        hasTooltip = false;
    }
}
