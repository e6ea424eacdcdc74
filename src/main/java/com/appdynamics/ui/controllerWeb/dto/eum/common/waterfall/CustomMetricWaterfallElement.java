/*
 * Waterfall element for custom metrics, with type "CUSTOM_METRIC", marker true and hasTooltip
 * false, adding no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomMetricWaterfallElement extends WaterfallElement {

    public CustomMetricWaterfallElement() {
        type = "CUSTOM_METRIC";
        marker = true;
        hasTooltip = false;
    }
}
