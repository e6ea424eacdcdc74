/*
 * Waterfall element for UI events, with type "UI_EVENT" and marker and hasTooltip true, carrying
 * the event, root view, labels, responder, class, index and tag of the element.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileUiEventWaterfallElement extends WaterfallElement {
    public String uiEvent;
    public String rootView;
    public String uiLabel;
    public String uiAccessibilityLabel;
    public String uiResponder;
    /**
     * A primitive int, so it reads 0 when never set, while the string fields read null; uiIndex is
     * a string, not a number.
     */
    public int uiTag;
    public String uiClass;
    public String uiIndex;

    public MobileUiEventWaterfallElement() {
        type = "UI_EVENT";
        marker = true;
        hasTooltip = true;
    }
}
