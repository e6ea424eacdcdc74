/*
 * Holds the configured network request time percentile names as a single array.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Holds configured percentile names
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileConfiguredPercentileNames {

    private String[] networkRequestTimePercentileNames;

    /**
     * The no-arg constructor leaves the array null, so readers must handle null as well as an
     * empty array.
     */
    public EUMMobileConfiguredPercentileNames() { }

    public EUMMobileConfiguredPercentileNames(String[] networkRequestTimePercentileNames) {
        // Keeps the caller's array itself, so later changes to it show through the getter.
        this.networkRequestTimePercentileNames = networkRequestTimePercentileNames;
    }

    public String[] getNetworkRequestTimePercentileNames() {
        return networkRequestTimePercentileNames;
    }

    public void setNetworkRequestTimePercentileNames(String[] networkRequestTimePercentileNames) {
        this.networkRequestTimePercentileNames = networkRequestTimePercentileNames;
    }
}
