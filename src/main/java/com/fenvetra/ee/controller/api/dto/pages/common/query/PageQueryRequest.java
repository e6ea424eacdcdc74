/*
 * Abstract base for paged query requests that keeps two time ranges, the requested range and a
 * time range specifier, in protected fields that subclasses such as PageQueryDataRequest can read
 * directly or through these getters and setters.
 */
package com.fenvetra.ee.controller.api.dto.pages.common.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

/** Represents a general paged query request to a table for keys. */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public abstract class PageQueryRequest implements SingularitySerializable {

    /**
     * Both fields start null because the no-argument constructor assigns nothing, so each getter
     * returns null until its setter runs.
     */
    protected TimeRangeSpecifier requestedTimeRange;
    protected TimeRangeSpecifier timeRangeSpecifier;

    public PageQueryRequest() {
    }

    public TimeRangeSpecifier getRequestedTimeRange() {
        return requestedTimeRange;
    }

    public void setRequestedTimeRange(TimeRangeSpecifier requestedTimeRange) {
        this.requestedTimeRange = requestedTimeRange;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }
}
