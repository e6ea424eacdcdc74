/*
 * Waterfall element for breadcrumbs with no fields of its own; the constructor sets type
 * "BREADCRUMB", marker true and hasTooltip false.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BreadcrumbWaterfallElement extends WaterfallElement {

    public BreadcrumbWaterfallElement() {
        type = "BREADCRUMB";
        marker = true;
        hasTooltip = false;
    }
}
