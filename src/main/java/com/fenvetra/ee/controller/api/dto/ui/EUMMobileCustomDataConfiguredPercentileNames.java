/*
 * Holds three optional arrays of percentile names, for timer durations, response times and
 * averages. Each array is stored and returned by reference.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen

@TSCodeGen(exclude=true)
public class EUMMobileCustomDataConfiguredPercentileNames {

    private String[] timerDurationTimePercentileNames;

    private String[] responseTimePercentilesNames;

    private String[] averagePercentileNames;

    public EUMMobileCustomDataConfiguredPercentileNames() { }

    public EUMMobileCustomDataConfiguredPercentileNames(String[] timerDurationTimePercentileNames,  String[] responseTimePercentilesNames, String[] averagePercentileNames) {
        this.timerDurationTimePercentileNames = timerDurationTimePercentileNames;
        this.responseTimePercentilesNames = responseTimePercentilesNames;
        this.averagePercentileNames = averagePercentileNames;
    }

    /**
     * Sets only the timer duration names, so the response time and average arrays stay null. All
     * three stay null after the no-arg constructor.
     */
    public EUMMobileCustomDataConfiguredPercentileNames(String[] timerDurationTimePercentileNames) {
        this.timerDurationTimePercentileNames = timerDurationTimePercentileNames;
    }

    /**
     * The accessor pair is named getTimerDurationPercentileNames and
     * setTimerDurationPercentileNames while the field is timerDurationTimePercentileNames.
     * Bean-based tools therefore see the property as timerDurationPercentileNames.
     */
    public String[] getTimerDurationPercentileNames() {
        return timerDurationTimePercentileNames;
    }

    public void setTimerDurationPercentileNames(String[] timerDurationTimePercentileNames) {
        this.timerDurationTimePercentileNames = timerDurationTimePercentileNames;
    }

    /**
     * responseTimePercentilesNames keeps the plural Percentiles in both field and accessors, so
     * its property name matches the field.
     */
    public String[] getResponseTimePercentilesNames() {
        return responseTimePercentilesNames;
    }

    public void setResponseTimePercentilesNames(String[] responseTimePercentilesNames) {
        this.responseTimePercentilesNames = responseTimePercentilesNames;
    }

    public String[] getAveragePercentileNames() {
        return averagePercentileNames;
    }

    public void setAveragePercentileNames(String[] averagePercentileNames) {
        this.averagePercentileNames = averagePercentileNames;
    }
}
