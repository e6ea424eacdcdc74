/*
 * Waterfall element for script logs, with type "SCRIPT_LOG", textOnly true and hasTooltip false,
 * carrying the severity, full message and logger name; marker is not set here, so it keeps the
 * base class value.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ScriptLogWaterfallElement extends WaterfallElement {

    public String logSeverity;
    public String fullLogMessage;
    public String loggerName;

    public ScriptLogWaterfallElement() {
        type = "SCRIPT_LOG";
        textOnly = true;
        hasTooltip = false;
    }
}
