/*
 * Waterfall element for screenshots, with type "SCREENSHOT", marker true and hasTooltip false,
 * carrying a thumbnail url, a full url and a screenshot type string.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ScreenshotWaterfallElement extends WaterfallElement {
    public String thumbnailUrl;
    public String screenshotType;
    public String fullUrl;

    public ScreenshotWaterfallElement() {
        type = "SCREENSHOT";
        marker = true;
        hasTooltip = false;
    }
}
