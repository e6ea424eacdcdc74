/*
 * Waterfall element for network requests, with type "NETWORK_REQUEST", marker false and hasTooltip
 * true, and no fields of its own.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkRequestWaterfallElement extends WaterfallElement {

    public NetworkRequestWaterfallElement() {
        type = "NETWORK_REQUEST";
        marker = false;
        hasTooltip = true;
    }
}
