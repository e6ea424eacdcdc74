/*
 * Describes one rule for ignoring JavaScript errors, as listed by ErrorDetectionConfigData. It
 * holds an enabled flag, match criteria for the script name and the error message, and a line
 * number.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class IgnoreJavaScriptErrorConfigRule{
    private boolean enabled;
    /**
     * Both criteria fields stay null until they are set.
     */
    private URLMatchCriteria scriptName;
    /**
     * An int, so an unset line number reads as 0. This class gives 0 no special meaning.
     */
    private int lineNumber;
    private URLMatchCriteria errorMessage;
    
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public URLMatchCriteria getScriptName() {
        return scriptName;
    }
    public void setScriptName(URLMatchCriteria scriptName) {
        this.scriptName = scriptName;
    }
    public int getLineNumber() {
        return lineNumber;
    }
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
    public URLMatchCriteria getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(URLMatchCriteria errorMessage) {
        this.errorMessage = errorMessage;
    }
    
}
