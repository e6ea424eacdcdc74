/*
 * Waterfall element for ANRs, with type "ANR", marker false and hasTooltip true, carrying an event
 * id and a group id that stay null until assigned.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnrWaterfallElement extends WaterfallElement {
    public String eventId;
    public String groupId;

    public AnrWaterfallElement() {
        type = "ANR";
        marker = false;
        hasTooltip = true;
    }
}
