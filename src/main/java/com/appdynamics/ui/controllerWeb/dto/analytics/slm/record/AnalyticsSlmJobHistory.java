package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.Data;

/**
 * State of the SLM job that computes a performance record, with its message.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsSlmJobHistory {

    private final String message;
    private final AnalyticsSlmJobHistoryStatus status;

    @ConstructorProperties({"message", "status"})
    public AnalyticsSlmJobHistory(String message, AnalyticsSlmJobHistoryStatus status) {
        this.message = message;
        this.status = status;
    }
}
