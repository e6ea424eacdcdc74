/*
 * Describes a threshold as an evaluation type plus the settings each kind of evaluation can use: a
 * static time in milliseconds, a standard deviation value, and a percentage with the minutes it is
 * evaluated over. The object only carries these values; which field applies, and how a request is
 * compared, is decided outside this class.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A threshold a request is compared with: static, by standard deviation or by percentage deviation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RequestThreshold implements Serializable {
    private static final long serialVersionUID = 1L;

    private ThresholdEvaluationType evaluationType;
    private int staticThresholdInMillis;
    /**
     * A float, unlike the other thresholds, so fractional values such as 2.5 are kept.
     */
    private float standardDeviationThreshold;
    private int percentageThreshold;
    /**
     * No check ties this to percentageThreshold or requires it to be positive.
     */
    private int percentageThresholdEvaluationMinutes;

    public RequestThreshold() {
    }

    /**
     * Fills only the type and percentage settings; the static and standard deviation thresholds
     * stay 0.
     */
    public RequestThreshold(ThresholdEvaluationType evaluationType, int percentageThreshold, int percentageThresholdEvaluationMinutes) {
        this.evaluationType = evaluationType;
        this.percentageThreshold = percentageThreshold;
        this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
    }

    public ThresholdEvaluationType getEvaluationType() {
        return evaluationType;
    }

    public void setEvaluationType(ThresholdEvaluationType evaluationType) {
        this.evaluationType = evaluationType;
    }

    public int getStaticThresholdInMillis() {
        return staticThresholdInMillis;
    }

    public void setStaticThresholdInMillis(int staticThresholdInMillis) {
        this.staticThresholdInMillis = staticThresholdInMillis;
    }

    public float getStandardDeviationThreshold() {
        return standardDeviationThreshold;
    }

    public void setStandardDeviationThreshold(float standardDeviationThreshold) {
        this.standardDeviationThreshold = standardDeviationThreshold;
    }

    public int getPercentageThreshold() {
        return percentageThreshold;
    }

    public void setPercentageThreshold(int percentageThreshold) {
        this.percentageThreshold = percentageThreshold;
    }

    public int getPercentageThresholdEvaluationMinutes() {
        return percentageThresholdEvaluationMinutes;
    }

    public void setPercentageThresholdEvaluationMinutes(int percentageThresholdEvaluationMinutes) {
        this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
    }

}
