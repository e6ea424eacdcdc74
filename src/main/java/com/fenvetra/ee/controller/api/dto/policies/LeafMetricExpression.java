/*
 * Holds a leaf of a metric expression that is either a fixed number or a metric read through a
 * function type. The literalValueExpression flag picks the mode: the long constructor sets it
 * along with the number, while the no-argument constructor leaves it false for metric mode.
 * isWildcardExpression and getCacheKey both branch on this flag first.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.FunctionType;

/**
 * A metric expression that reads one metric or a literal value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class LeafMetricExpression extends AMetricExpression {
    /**
     * Selects literal mode; when true, the metric definition and function type are ignored by both
     * derived methods.
     */
    private boolean literalValueExpression;
    private long literalValue;
    private AbstractMetricDefinition metricDefinition;
    private FunctionType functionType;
    private String displayName;
    /**
     * Neither this field, displayName, inputMetricText nor value takes part in the cache key or
     * the wildcard check.
     */
    private String inputMetricPath;
    private boolean inputMetricText;
    private long value;

    public boolean isLiteralValueExpression() {
        return literalValueExpression;
    }

    public void setLiteralValueExpression(boolean literalValueExpression) {
        this.literalValueExpression = literalValueExpression;
    }

    public long getLiteralValue() {
        return literalValue;
    }

    public void setLiteralValue(long literalValue) {
        this.literalValue = literalValue;
    }

    public AbstractMetricDefinition getMetricDefinition() {
        return metricDefinition;
    }

    public void setMetricDefinition(AbstractMetricDefinition metricDefinition) {
        this.metricDefinition = metricDefinition;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public void setFunctionType(FunctionType functionType) {
        this.functionType = functionType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getInputMetricPath() {
        return inputMetricPath;
    }

    public void setInputMetricPath(String inputMetricPath) {
        this.inputMetricPath = inputMetricPath;
    }

    public boolean isInputMetricText() {
        return inputMetricText;
    }

    public void setInputMetricText(boolean inputMetricText) {
        this.inputMetricText = inputMetricText;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public LeafMetricExpression() {
    }

    /**
     * An expression of the given literal value.
     */
    public LeafMetricExpression(long literalValue) {
        this.literalValueExpression = true;
        this.literalValue = literalValue;
    }

    @JsonIgnore
    @Override
    public boolean isWildcardExpression() {
        // True only in metric mode with a logical metric name containing "*"; a literal, a missing
        // definition or a null name all give false.
        return !literalValueExpression && metricDefinition != null
                && metricDefinition.getLogicalMetricName() != null
                && metricDefinition.getLogicalMetricName().contains("*");
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        if (literalValueExpression) {
            // For the literal 5 the key is "lit:5".
            return "lit:" + literalValue;
        }
        // A null function type or definition appears as "null", e.g. "lme:null:null" for an empty
        // metric-mode leaf.
        return "lme:" + functionType + ":" + (metricDefinition == null ? null : metricDefinition.getCacheKey());
    }
}
