/*
 * Pairs an array of EUMPerformanceData, one element per entry, with one EUMPercentileInformation.
 * Both are set either through the two-argument constructor or through the setters after the
 * no-argument one.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * EUM performance data together with the percentile information that applies to it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPerformanceDataAndPercentileInfo {
    private EUMPerformanceData[] performanceData;
    private EUMPercentileInformation percentileInfo;

    public EUMPerformanceData[] getPerformanceData() {
        return performanceData;
    }

    public void setPerformanceData(EUMPerformanceData[] performanceData) {
        this.performanceData = performanceData;
    }

    public EUMPercentileInformation getPercentileInfo() {
        return percentileInfo;
    }

    public void setPercentileInfo(EUMPercentileInformation percentileInfo) {
        this.percentileInfo = percentileInfo;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public EUMPerformanceDataAndPercentileInfo() {
    }

    /**
     * Stores both references as given and does not copy the array, so changes a caller makes to it
     * afterward show through getPerformanceData.
     */
    public EUMPerformanceDataAndPercentileInfo(EUMPerformanceData[] performanceData, EUMPercentileInformation percentileInfo) {
        this.performanceData = performanceData;
        this.percentileInfo = percentileInfo;
    }
}
