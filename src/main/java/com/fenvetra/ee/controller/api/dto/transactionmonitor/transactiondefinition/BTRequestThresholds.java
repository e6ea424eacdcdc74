/*
 * Holds the four response-time thresholds of business transaction requests (starting node slow and
 * extremely slow, exit calls, continuing segments) plus stall and percentile settings, as a
 * persistent object with plain getters and setters. getDefaultThresholds is the one factory: it
 * builds each threshold through the private standardDeviation helper, so every default threshold
 * uses standard-deviation evaluation with its own multiplier. It takes the stall and percentile
 * parts from those classes' own default factories. Setters neither check nor copy, so any field
 * can be null and objects passed in are stored as given.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;

/**
 * The request thresholds of business transactions.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTRequestThresholds extends APersistentObject {
    private static final long serialVersionUID = 1L;

    /**
     * All six fields start null after the no-argument constructor; getDefaultThresholds is the
     * only code here that fills them.
     */
    private RequestThreshold startingNodeSlowThreshold;
    private RequestThreshold startingNodeExtremelySlowThreshold;
    private RequestThreshold exitCallSlowThreshold;
    private RequestThreshold continuingSegmentSlowThreshold;
    private StallConfiguration stallConfig;
    private PercentileConfiguration percentileConfig;

    public BTRequestThresholds() {
    }

    public RequestThreshold getStartingNodeSlowThreshold() {
        return startingNodeSlowThreshold;
    }

    public void setStartingNodeSlowThreshold(RequestThreshold startingNodeSlowThreshold) {
        this.startingNodeSlowThreshold = startingNodeSlowThreshold;
    }

    public RequestThreshold getStartingNodeExtremelySlowThreshold() {
        return startingNodeExtremelySlowThreshold;
    }

    public void setStartingNodeExtremelySlowThreshold(RequestThreshold startingNodeExtremelySlowThreshold) {
        this.startingNodeExtremelySlowThreshold = startingNodeExtremelySlowThreshold;
    }

    public RequestThreshold getExitCallSlowThreshold() {
        return exitCallSlowThreshold;
    }

    public void setExitCallSlowThreshold(RequestThreshold exitCallSlowThreshold) {
        this.exitCallSlowThreshold = exitCallSlowThreshold;
    }

    public RequestThreshold getContinuingSegmentSlowThreshold() {
        return continuingSegmentSlowThreshold;
    }

    public void setContinuingSegmentSlowThreshold(RequestThreshold continuingSegmentSlowThreshold) {
        this.continuingSegmentSlowThreshold = continuingSegmentSlowThreshold;
    }

    public StallConfiguration getStallConfig() {
        return stallConfig;
    }

    public void setStallConfig(StallConfiguration stallConfig) {
        this.stallConfig = stallConfig;
    }

    public PercentileConfiguration getPercentileConfig() {
        return percentileConfig;
    }

    public void setPercentileConfig(PercentileConfiguration percentileConfig) {
        this.percentileConfig = percentileConfig;
    }

    /**
     * Slow at 3 and extremely slow at 4 standard deviations, exit calls slow at 3 standard
     * deviations, continuing segments slow at 3 standard deviations.
     */
    public static BTRequestThresholds getDefaultThresholds() {
        // A new object and four new RequestThreshold instances are built on each call, so a caller
        // may change the returned thresholds without touching another caller's defaults.
        BTRequestThresholds thresholds = new BTRequestThresholds();
        thresholds.setStartingNodeSlowThreshold(standardDeviation(3));
        // The multiplier 4 is above the 3 used for slow on the previous line, so a request must
        // deviate further to count as extremely slow than to count as slow.
        thresholds.setStartingNodeExtremelySlowThreshold(standardDeviation(4));
        thresholds.setExitCallSlowThreshold(standardDeviation(3));
        thresholds.setContinuingSegmentSlowThreshold(standardDeviation(3));
        thresholds.setStallConfig(StallConfiguration.getDefaultStallConfiguration());
        thresholds.setPercentileConfig(PercentileConfiguration.getDefaultPercentileConfiguration());
        return thresholds;
    }

    /**
     * The int arguments 3 and 4 widen to float; each call returns a fresh threshold, so no two
     * defaults share a RequestThreshold instance.
     */
    private static RequestThreshold standardDeviation(float deviations) {
        RequestThreshold threshold = new RequestThreshold();
        threshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
        threshold.setStandardDeviationThreshold(deviations);
        // The percentage evaluation window is set to 120 on every default threshold, independent
        // of the standard-deviation evaluation type chosen above.
        threshold.setPercentageThresholdEvaluationMinutes(120);
        return threshold;
    }
}
