/*
 * Waterfall element for info points, with type "INFO_POINT", marker and hasTooltip both false, and
 * no fields of its own.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class InfoPointWaterfallElement extends WaterfallElement {

    public InfoPointWaterfallElement() {
        type = "INFO_POINT";
        marker = false;
        hasTooltip = false;
    }
}
