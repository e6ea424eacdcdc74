/*
 * Pairs an average response time threshold with an errors per minute threshold; both start null
 * and are read and written only through the getters and setters, with no checks.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Threshold;

import java.io.Serializable;

/**
 * Service level thresholds of a business transaction object.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SLA implements Serializable {
    private static final long serialVersionUID = 1L;

    private Threshold averageResponseTimeThreshold;
    /**
     * Independent of the response time threshold, so either can be set while the other stays null.
     */
    private Threshold errorsPerMinuteThreshold;

    public SLA() {
    }

    public Threshold getAverageResponseTimeThreshold() {
        return averageResponseTimeThreshold;
    }

    public void setAverageResponseTimeThreshold(Threshold averageResponseTimeThreshold) {
        this.averageResponseTimeThreshold = averageResponseTimeThreshold;
    }

    public Threshold getErrorsPerMinuteThreshold() {
        return errorsPerMinuteThreshold;
    }

    public void setErrorsPerMinuteThreshold(Threshold errorsPerMinuteThreshold) {
        this.errorsPerMinuteThreshold = errorsPerMinuteThreshold;
    }

}
