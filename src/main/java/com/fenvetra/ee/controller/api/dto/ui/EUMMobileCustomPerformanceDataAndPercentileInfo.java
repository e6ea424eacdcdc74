/*
 * Pairs an array of mobile custom performance entries with one percentile description, so both
 * travel in one response; it is a plain mutable bean.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Mobile custom data (timers, metrics, info points) together with the mobile percentile information.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCustomPerformanceDataAndPercentileInfo {
    /**
     * Null until set; the array is held by reference.
     */
    private EUMMobileCustomPerformanceData[] customPerformanceData;
    /**
     * EUMPercentileInformation itself defaults to an empty list and -1, but this field is null
     * until set, so readers must check it before calling into it.
     */
    private EUMPercentileInformation percentileInfo;

    public EUMMobileCustomPerformanceData[] getCustomPerformanceData() {
        return customPerformanceData;
    }

    public void setCustomPerformanceData(EUMMobileCustomPerformanceData[] customPerformanceData) {
        this.customPerformanceData = customPerformanceData;
    }

    public EUMPercentileInformation getPercentileInfo() {
        return percentileInfo;
    }

    public void setPercentileInfo(EUMPercentileInformation percentileInfo) {
        this.percentileInfo = percentileInfo;
    }
}
