/*
 * Pairs the summary of an activity trace event with its details in one serializable bean, so both
 * travel together.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ActivityTraceEventDetails;
import com.fenvetra.ee.controller.api.dto.EventSummary;

import java.io.Serializable;

/**
 * An activity trace event with its details.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ActivityTrace implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The two parts are set separately and either may be null; nothing checks that the summary and
     * the details describe the same event.
     */
    private EventSummary summary;
    private ActivityTraceEventDetails details;

    public EventSummary getSummary() {
        return summary;
    }

    public void setSummary(EventSummary summary) {
        this.summary = summary;
    }

    public ActivityTraceEventDetails getDetails() {
        return details;
    }

    public void setDetails(ActivityTraceEventDetails details) {
        this.details = details;
    }
}
