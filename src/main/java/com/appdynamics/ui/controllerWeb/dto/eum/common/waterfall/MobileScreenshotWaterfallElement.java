/*
 * Waterfall element for mobile screenshots, with type "MOBILE_SCREENSHOT" and marker and
 * hasTooltip true; its label starts as "Screenshot Event".
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileScreenshotWaterfallElement extends WaterfallElement {

    public MobileScreenshotDetails mobileScreenshotDetails;

    public static final String SCREENSHOT_EVENT_LABEL = "Screenshot Event";
    public static final String TOUCHPOINT_EVENT_LABEL = "Touch Event";

    public MobileScreenshotWaterfallElement() {
        type = "MOBILE_SCREENSHOT";
        marker = true;
        hasTooltip = true;
        label = SCREENSHOT_EVENT_LABEL;
        // Created here so the details are never null right after construction; callers fill its
        // fields in place or replace it.
        mobileScreenshotDetails = new MobileScreenshotDetails();
    }
}
