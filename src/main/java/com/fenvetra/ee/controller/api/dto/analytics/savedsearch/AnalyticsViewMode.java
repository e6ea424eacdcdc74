/*
 * Lists the four view modes a saved analytics search can record: DATA, RESULTS, STATISTICS and
 * VISUALIZATION. Each constant stores a string identical to its own name, and getViewMode returns
 * that string.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsViewMode {
    DATA("DATA"),
    RESULTS("RESULTS"),
    STATISTICS("STATISTICS"),
    VISUALIZATION("VISUALIZATION");

    private final String viewMode;

    AnalyticsViewMode(String mode) {
        this.viewMode = mode;
    }

    public String getViewMode() {
        return viewMode;
    }
}
