/*
 * Carries the metric series for one custom mobile data type, plus an identifier, for reading
 * through getters. Callers fill the fields one at a time through setters, or they route the four
 * numbered time-duration series through setPercentileMetricData by slot index. Nothing is computed
 * here, and any series that is never set stays null.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCustomPerformanceData {

    /**
     * Label passed to the one-argument constructor. The no-argument constructor leaves it null
     * until setCustomDataType is called.
     */
    private String                  customDataType;
    private MetricData              averageData;
    private MetricData              dataPointsPerMinuteData;
    private MetricData              sumData;
    private MetricData              invocationsPerMinuteData;
    private MetricData              insertionsPerMinuteData;
    private MetricData              responseTimeData;
    private MetricData              timeDuration;
    /**
     * The four numbered duration series can be filled by slot number through
     * setPercentileMetricData, where slot 0 goes to P0 and slot 3 goes to P3.
     */
    private MetricData              timeDurationP0;
    private MetricData              timeDurationP1;
    private MetricData              timeDurationP2;
    private MetricData              timeDurationP3;

    /**
     * Kept apart from the metric series and assigned only through setIdentifier.
     */
    private EUMIdentifer identifier;

    public EUMMobileCustomPerformanceData() {
    }

    /**
     * Sets only the data type, so every metric field and the identifier start as null.
     */
    public EUMMobileCustomPerformanceData(String aCustomDataType) {
        this.customDataType = aCustomDataType;
    }

    public String getCustomDataType() {
        return customDataType;
    }

    public void setCustomDataType(String customDataType) {
        this.customDataType = customDataType;
    }

    public MetricData getAverageData() {
        return averageData;
    }

    public void setAverageData(MetricData averageData) {
        this.averageData = averageData;
    }

    public MetricData getDataPointsPerMinuteData() {
        return dataPointsPerMinuteData;
    }

    public void setDataPointsPerMinuteData(MetricData dataPointsPerMinuteData) {
        this.dataPointsPerMinuteData = dataPointsPerMinuteData;
    }

    public MetricData getSumData() {
        return sumData;
    }

    public void setSumData(MetricData sumData) {
        this.sumData = sumData;
    }

    public MetricData getInvocationsPerMinuteData() {
        return invocationsPerMinuteData;
    }

    public void setInvocationsPerMinuteData(MetricData invocationsPerMinuteData) {
        this.invocationsPerMinuteData = invocationsPerMinuteData;
    }

    public MetricData getInsertionsPerMinuteData() {
        return insertionsPerMinuteData;
    }

    public void setInsertionsPerMinuteData(MetricData insertionsPerMinuteData) {
        this.insertionsPerMinuteData = insertionsPerMinuteData;
    }

    public MetricData getResponseTimeData() {
        return responseTimeData;
    }

    public void setResponseTimeData(MetricData responseTimeData) {
        this.responseTimeData = responseTimeData;
    }

    public MetricData getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(MetricData timeDuration) {
        this.timeDuration = timeDuration;
    }

    public MetricData getTimeDurationP0() {
        return timeDurationP0;
    }

    public void setTimeDurationP0(MetricData timeDurationP0) {
        this.timeDurationP0 = timeDurationP0;
    }

    public MetricData getTimeDurationP1() {
        return timeDurationP1;
    }

    public void setTimeDurationP1(MetricData timeDurationP1) {
        this.timeDurationP1 = timeDurationP1;
    }

    public MetricData getTimeDurationP2() {
        return timeDurationP2;
    }

    public void setTimeDurationP2(MetricData timeDurationP2) {
        this.timeDurationP2 = timeDurationP2;
    }

    public MetricData getTimeDurationP3() {
        return timeDurationP3;
    }

    public void setTimeDurationP3(MetricData timeDurationP3) {
        this.timeDurationP3 = timeDurationP3;
    }

    public EUMIdentifer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(EUMIdentifer identifier) {
        this.identifier = identifier;
    }

    /**
     * Maps a slot number onto one of the four numbered duration setters, so a caller looping over
     * results can store each one by index. For example, slot 2 calls setTimeDurationP2 and
     * replaces whatever series was there. A slot below 0 or above 3 matches no case, so the call
     * changes nothing and the data is not stored anywhere. Passing null data clears the chosen
     * slot.
     */
    public void setPercentileMetricData(int slot, MetricData data) {
        switch (slot) {
        case 0:
            setTimeDurationP0(data);
            break;
        case 1:
            setTimeDurationP1(data);
            break;
        case 2:
            setTimeDurationP2(data);
            break;
        case 3:
            setTimeDurationP3(data);
            break;
        }
    }
}
