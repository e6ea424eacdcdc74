/*
 * Adds a Python error detection switch and a PythonErrorLevel threshold to the shared error
 * configuration. getDefaultValue builds an instance with the base defaults, then turns detection
 * on at the ERROR level.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PythonErrorLevel;

public class PythonErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    private boolean detectPythonErrors;
    private PythonErrorLevel errorThreshold;

    public static PythonErrorConfiguration getDefaultValue()
    {
        PythonErrorConfiguration config = new PythonErrorConfiguration();
        // Runs before the two Python settings below, so those settings are assigned after it.
        applyDefaults(config);
        config.setDetectPythonErrors(true);
        config.setErrorThreshold(PythonErrorLevel.ERROR);
        return config;
    }

    public boolean isDetectPythonErrors()
    {
        return detectPythonErrors;
    }

    public void setDetectPythonErrors(boolean detectPythonErrors)
    {
        this.detectPythonErrors = detectPythonErrors;
    }

    public PythonErrorLevel getErrorThreshold()
    {
        return errorThreshold;
    }

    public void setErrorThreshold(PythonErrorLevel errorThreshold)
    {
        this.errorThreshold = errorThreshold;
    }
}
