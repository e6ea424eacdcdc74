/*
 * PHP error settings: the shared ErrorConfiguration fields plus a detection flag and a PHP
 * error-level threshold.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PhpErrorLevel;

public class PhpErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    private boolean detectPhpErrors;
    /**
     * Null after the plain constructor; getDefaultValue sets it to ERROR.
     */
    private PhpErrorLevel errorThreshold;

    public static PhpErrorConfiguration getDefaultValue()
    {
        PhpErrorConfiguration config = new PhpErrorConfiguration();
        applyDefaults(config);
        // The PHP fields are set after applyDefaults, so the default turns detection on and puts
        // the threshold at ERROR.
        config.setDetectPhpErrors(true);
        config.setErrorThreshold(PhpErrorLevel.ERROR);
        return config;
    }

    public boolean isDetectPhpErrors()
    {
        return detectPhpErrors;
    }

    public void setDetectPhpErrors(boolean detectPhpErrors)
    {
        this.detectPhpErrors = detectPhpErrors;
    }

    public PhpErrorLevel getErrorThreshold()
    {
        return errorThreshold;
    }

    public void setErrorThreshold(PhpErrorLevel errorThreshold)
    {
        this.errorThreshold = errorThreshold;
    }
}
