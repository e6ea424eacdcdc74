/*
 * Waterfall element for mobile touches, with type "MOBILE_TOUCH", marker and hasTooltip true and
 * label "Touch Event", holding the same details type as the screenshot element.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileTouchWaterfallElement extends WaterfallElement {

    public MobileScreenshotDetails mobileScreenshotDetails;

    public static final String TOUCHPOINT_EVENT_LABEL = "Touch Event";

    public MobileTouchWaterfallElement() {
        type = "MOBILE_TOUCH";
        marker = true;
        hasTooltip = true;
        label = TOUCHPOINT_EVENT_LABEL;
        // Starts as an empty details object, so it stays non-null unless a caller sets it to null.
        mobileScreenshotDetails = new MobileScreenshotDetails();
    }
}
