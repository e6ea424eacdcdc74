/*
 * Holds one error's name with its count and errors-per-minute rate, both floats; the constructor
 * fills all three through the setters. ErrorsUiService.getErrorBreakdown returns an array of
 * these.
 */
package com.appdynamics.ui.api.apm.errors;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorADDStats {
    private String errorName;
    private float count;
    private float errorsPerMinute;

    public ErrorADDStats(String name, float count, float errorsPerMinute) {
        setName(name);
        setCount(count);
        setErrorsPerMinute(errorsPerMinute);
    }

    public float getCount() {
        return count;
    }

    public float getErrorsPerMinute() {
        return errorsPerMinute;
    }

    /**
     * Writes errorName, which getErrorName reads back; there is no setErrorName.
     */
    public void setName(String name) {
        this.errorName = name;
    }

    public void setCount(float count) {
        this.count = count;
    }

    public void setErrorsPerMinute(float errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public String getErrorName() {
        return errorName;
    }
}
