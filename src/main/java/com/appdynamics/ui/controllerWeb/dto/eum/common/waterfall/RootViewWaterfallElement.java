/*
 * Waterfall element for root views, with type "ROOT_VIEW", marker and hasTooltip both false,
 * adding no fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RootViewWaterfallElement extends WaterfallElement {

    public RootViewWaterfallElement() {
        type = "ROOT_VIEW";
        marker = false;
        hasTooltip = false;
    }
}
