/*
 * Lists the three search modes a saved analytics search can record, BASIC, ADVANCED and DEBUG.
 * Each stores a string equal to its constant name, and getSearchMode returns that string.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsSearchMode {

    BASIC("BASIC"),
    ADVANCED("ADVANCED"),
    DEBUG("DEBUG");

    private final String searchMode;

    AnalyticsSearchMode(String mode) {
        this.searchMode = mode;
    }

    public String getSearchMode() {
        return searchMode;
    }
}
