/*
 * Describes one rule for ignoring JavaScript errors: an enabled flag, string matches on the script
 * name and the error message, and a line number. Every field has a getter and a setter.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudIgnoreJavaScriptErrorConfigRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so a rule built without setEnabled(true) carries a false flag.
     */
    private boolean enabled;
    private EUMCloudStringMatch scriptName;
    /**
     * A primitive int starting at 0, so an unset line number cannot be told apart from an explicit
     * 0.
     */
    private int lineNumber;
    /**
     * Both match objects start null and are stored by reference, so a match shared between rules
     * changes in every rule that holds it.
     */
    private EUMCloudStringMatch errorMessage;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EUMCloudStringMatch getScriptName() {
        return scriptName;
    }

    public void setScriptName(EUMCloudStringMatch scriptName) {
        this.scriptName = scriptName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public EUMCloudStringMatch getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(EUMCloudStringMatch errorMessage) {
        this.errorMessage = errorMessage;
    }
}
