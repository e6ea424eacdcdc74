/*
 * Carries one error's name with two counters. It does no arithmetic, so callers supply both the
 * per-minute rate and the total.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Occurrences of one error.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorADDPerfData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String errorName;
    /**
     * Both counters start at 0, and neither is derived from the other; for example, setting count
     * to 120 leaves errorsPerMinute at whatever it was.
     */
    private long errorsPerMinute;
    private long count;

    public ErrorADDPerfData() {
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public long getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(long errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

}
