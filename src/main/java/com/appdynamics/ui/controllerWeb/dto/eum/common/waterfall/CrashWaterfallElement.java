/*
 * Waterfall element for crashes, with type "CRASH" and marker and hasTooltip both true, carrying
 * crash and crash group ids, the group name, and the file, function and line of the crash.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CrashWaterfallElement extends WaterfallElement {
    public String crashId;
    public String crashGroupId;
    public String crashGroupName;
    public boolean symbolicDeobfuscated;
    public String crashFile;
    public String crashFunction;
    /**
     * Boxed, so it may be null, where a primitive long would default to zero.
     */
    public Long crashLineNumber;

    public CrashWaterfallElement() {
        type = "CRASH";
        marker = true;
        hasTooltip = true;
    }
}
