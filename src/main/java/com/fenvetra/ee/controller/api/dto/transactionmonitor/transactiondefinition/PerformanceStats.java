/*
 * Collects the metrics of a period, each as a PerformanceValue that keeps the metric id it came
 * from, plus an optional end-to-end latency and a flag for whether average response time is
 * defined. copy duplicates every value holder so the result can be changed without touching the
 * source, and getErrorPercentage derives errors per hundred calls from two of the held values.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Average response time, calls and errors of a flow item, each with the metric it was read from.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PerformanceStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The no-argument PerformanceValue holds -1 as metric id and value, which PerformanceValue
     * treats as no data.
     */
    private PerformanceValue averageResponseTime = new PerformanceValue();
    private PerformanceValue numberOfCalls = new PerformanceValue();
    private PerformanceValue numberOfErrors = new PerformanceValue();
    private PerformanceValue callsPerMinute = new PerformanceValue();
    private PerformanceValue errorsPerMinute = new PerformanceValue();
    /**
     * Unlike the others this starts null, and copy keeps it null.
     */
    private PerformanceValue endToEndLatencyTime;
    private boolean artDefined = true;

    public PerformanceValue getAverageResponseTime() {
        return averageResponseTime;
    }

    public void setAverageResponseTime(PerformanceValue averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }

    public PerformanceValue getNumberOfCalls() {
        return numberOfCalls;
    }

    public void setNumberOfCalls(PerformanceValue numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    public PerformanceValue getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(PerformanceValue numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public PerformanceValue getCallsPerMinute() {
        return callsPerMinute;
    }

    public void setCallsPerMinute(PerformanceValue callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public PerformanceValue getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(PerformanceValue errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public PerformanceValue getEndToEndLatencyTime() {
        return endToEndLatencyTime;
    }

    public void setEndToEndLatencyTime(PerformanceValue endToEndLatencyTime) {
        this.endToEndLatencyTime = endToEndLatencyTime;
    }

    public boolean isArtDefined() {
        return artDefined;
    }

    public void setArtDefined(boolean artDefined) {
        this.artDefined = artDefined;
    }

    public PerformanceStats() {
    }

    /**
     * Each value gets metric id -1, since these numbers are not tied to a metric; end-to-end
     * latency stays null.
     */
    public PerformanceStats(float averageResponseTime, float numberOfCalls, float numberOfErrors,
                            float callsPerMinute, float errorsPerMinute) {
        this.averageResponseTime = new PerformanceValue(-1, averageResponseTime);
        this.numberOfCalls = new PerformanceValue(-1, numberOfCalls);
        this.numberOfErrors = new PerformanceValue(-1, numberOfErrors);
        this.callsPerMinute = new PerformanceValue(-1, callsPerMinute);
        this.errorsPerMinute = new PerformanceValue(-1, errorsPerMinute);
    }

    /**
     * A copy with copied values.
     */
    public PerformanceStats copy() {
        PerformanceStats copy = new PerformanceStats();
        copy.setAverageResponseTime(copyOf(averageResponseTime));
        copy.setNumberOfCalls(copyOf(numberOfCalls));
        copy.setNumberOfErrors(copyOf(numberOfErrors));
        copy.setCallsPerMinute(copyOf(callsPerMinute));
        copy.setErrorsPerMinute(copyOf(errorsPerMinute));
        // copyOf maps null to null, so a copy of stats with no end-to-end latency also has none.
        copy.setEndToEndLatencyTime(copyOf(endToEndLatencyTime));
        copy.setArtDefined(artDefined);
        return copy;
    }

    private static PerformanceValue copyOf(PerformanceValue value) {
        if (value == null) {
            return null;
        }
        PerformanceValue copy = new PerformanceValue(value.getMetricId(), value.getValue());
        // The MetricValue object itself is passed on, not duplicated, so source and copy refer to
        // the same one.
        copy.setMetricValue(value.getMetricValue());
        return copy;
    }

    /**
     * Stats with every value at zero.
     */
    public static PerformanceStats createEmptyStats() {
        // Zeros rather than the -1 no-data marker, so the values read as a measured zero; the
        // metric ids are -1.
        return new PerformanceStats(0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Errors as a percentage of calls, 0 when there are no calls.
     */
    @JsonIgnore
    public float getErrorPercentage() {
        // A null holder counts as 0 calls or 0 errors.
        float calls = numberOfCalls == null ? 0 : numberOfCalls.getValue();
        float errors = numberOfErrors == null ? 0 : numberOfErrors.getValue();
        // Calls or errors at 0 or at the -1 no-data marker give 0; otherwise 5 errors in 200 calls
        // give 5 * 100 / 200 = 2.5. @JsonIgnore keeps Jackson from writing it as a property.
        return calls <= 0 || errors <= 0 ? 0f : errors * 100f / calls;
    }

    @Override
    public String toString() {
        // Values print through PerformanceValue's toString; end-to-end latency and artDefined are
        // left out.
        return "art=" + averageResponseTime + ", calls=" + numberOfCalls + ", errors=" + numberOfErrors
                + ", cpm=" + callsPerMinute + ", epm=" + errorsPerMinute;
    }
}
