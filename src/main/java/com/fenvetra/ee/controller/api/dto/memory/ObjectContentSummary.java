/*
 * Pairs an event's summary with its object content details in one serializable holder. Both are
 * plain fields, set and read through the accessors with no checks, so either may be null.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.ObjectContentSummaryEventDetails;

import java.io.Serializable;

/**
 * An object content event with its details.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectContentSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here checks that this summary and the details below describe the same event.
     */
    private EventSummary summary;
    private ObjectContentSummaryEventDetails details;

    public EventSummary getSummary() {
        return summary;
    }

    public void setSummary(EventSummary summary) {
        this.summary = summary;
    }

    public ObjectContentSummaryEventDetails getDetails() {
        return details;
    }

    public void setDetails(ObjectContentSummaryEventDetails details) {
        this.details = details;
    }
}
