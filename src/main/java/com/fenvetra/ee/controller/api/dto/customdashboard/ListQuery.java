/*
 * Wraps a single event stream item filter as the query of a list widget; the getter and setter
 * store the reference as given.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class ListQuery {

    
    /**
     * Null until set; no default filter is built here.
     */
    private EventStreamItemFilter eventStreamItemFilter;

    public EventStreamItemFilter getEventStreamItemFilter() {
        return eventStreamItemFilter;
    }

    public void setEventStreamItemFilter(EventStreamItemFilter eventStreamItemFilter) {
        this.eventStreamItemFilter = eventStreamItemFilter;
    }
}
