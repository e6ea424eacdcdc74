/*
 * Three analytics search types, each carrying a string equal to its constant name, exposed through
 * getSearchType.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsSearchType {

    LEGACY42("LEGACY42"),
    MULTI("MULTI"),
    SINGLE("SINGLE");

    /**
     * Each constant passes its own name here, so getSearchType returns the same text as name().
     */
    private final String searchType;

    AnalyticsSearchType(String type) {
        this.searchType = type;
    }

    public String getSearchType() {
        return searchType;
    }
}
