/*
 * Request filter with one LivenessStatus value; it is null until set, and the class adds no
 * default or validation.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;

@TSCodeGen(exclude = true)
@UiCodeGen
public class TierNodeListFilter {

    private LivenessStatus performanceDataFilter;

    public LivenessStatus getPerformanceDataFilter() {
        return performanceDataFilter;
    }

    public void setPerformanceDataFilter(LivenessStatus performanceDataFilter) {
        this.performanceDataFilter = performanceDataFilter;
    }
}
