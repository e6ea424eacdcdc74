package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudIgnoreJavaScriptErrorConfigRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private Object scriptName;
    private int lineNumber;
    private Object errorMessage;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getScriptName() {
        return scriptName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }
}
