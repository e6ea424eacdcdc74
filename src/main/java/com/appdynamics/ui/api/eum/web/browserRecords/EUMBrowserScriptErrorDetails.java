/*
 * Holds one script error's message, origin, line number and timestamp as plain public fields.
 */
package com.appdynamics.ui.api.eum.web.browserRecords;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserScriptErrorDetails {
    public String message;
    public String origin;
    /**
     * Primitive int, so it reads 0 when unset, while timestamp stays null.
     */
    public int linenumber;
    public Long timestamp;
}
