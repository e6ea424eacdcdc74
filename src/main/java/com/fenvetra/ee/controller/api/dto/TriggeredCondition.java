/*
 * Records one condition that fired: its name and id, operator, value function, threshold, the
 * observed value, baseline and standard-deviation values, baseline identity, the unit type, an
 * aggregation scope and the metric display name. Most accessors store and return values as given;
 * setObservedValue is the one setter that changes its input, and two getters derive display text
 * through the helper classes from valueUnitType and operator.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionOperatorHelper;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.constants.ConditionUnitTypeHelper;
import com.fenvetra.ee.util.math.DoubleUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TriggeredCondition extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String conditionName;

    private long conditionId;

    private ConditionOperator operator;

    private ConditionValueFunction valueFunction;

    /**
     * The four numeric values default to 0.0 when never set, so an unset threshold or baseline
     * reads the same as a real zero.
     */
    private double thresholdValue;

    private double observedValue;

    private double baselineValue;

    private double stddevValue;

    private String baselineDisplayName;

    private long baselineId;

    private boolean useDefaultBaseline;

    /**
     * Drives both getValueUnitTypeDisplayName and the branch taken in getOperatorDisplayName; left
     * null, the latter fails.
     */
    private ConditionUnitType valueUnitType;

    private IEntityDefinition aggregationScope;

    private String triggeredMetricDisplayName;

    /**
     * An array with zero length.
     */
    public static final TriggeredCondition[] EMPTY_TRIGGERED_CONDITION = new TriggeredCondition[] {};

    public String getBaselineDisplayName()
    {
        return baselineDisplayName;
    }

    public void setBaselineDisplayName(String baselineDisplayName)
    {
        this.baselineDisplayName = baselineDisplayName;
    }

    public long getBaselineId()
    {
        return baselineId;
    }

    public void setBaselineId(long baselineId)
    {
        this.baselineId = baselineId;
    }

    public boolean isUseDefaultBaseline()
    {
        return useDefaultBaseline;
    }

    public void setUseDefaultBaseline(boolean useDefaultBaseline)
    {
        this.useDefaultBaseline = useDefaultBaseline;
    }

    public ConditionUnitType getValueUnitType()
    {
        return valueUnitType;
    }

    public void setValueUnitType(ConditionUnitType valueUnitType)
    {
        this.valueUnitType = valueUnitType;
    }

    /**
     * Hands valueUnitType to ConditionUnitTypeHelper as is, null included, without the switch used
     * in getOperatorDisplayName.
     */
    public String getValueUnitTypeDisplayName()
    {
        return ConditionUnitTypeHelper.getDisplayName(valueUnitType);
    }

    public ConditionOperator getOperator()
    {
        return operator;
    }

    public void setOperator(ConditionOperator operator)
    {
        this.operator = operator;
    }

    public String getOperatorDisplayName()
    {
        // A switch on an enum throws NullPointerException when valueUnitType is null, so the unit
        // type must be set before this is called.
        switch (valueUnitType) {
            case ABSOLUTE:
                return ConditionOperatorHelper.getDisplayName(operator);
            case BASELINE_STANDARD_DEVIATION:
            // All three baseline-relative unit types share the baseline wording of the operator,
            // while ABSOLUTE uses the plain wording; any other constant of ConditionUnitType falls
            // to default and yields null.
            case BASELINE_PERCENTAGE:
            case BASELINE_PERCENTILE:
                return ConditionOperatorHelper.getDisplayNameForBaseline(operator);
            default:
                return null;
        }
    }

    public ConditionValueFunction getValueFunction()
    {
        return valueFunction;
    }

    public void setValueFunction(ConditionValueFunction valueFunction)
    {
        this.valueFunction = valueFunction;
    }

    public double getThresholdValue()
    {
        return thresholdValue;
    }

    public void setThresholdValue(double thresholdValue)
    {
        this.thresholdValue = thresholdValue;
    }

    public double getObservedValue()
    {
        return observedValue;
    }

    public void setObservedValue(double observedValue)
    {
        // Stores the value after DoubleUtils.roundToOneDigitAfterDecimalPoint, so getObservedValue
        // returns that result rather than the raw input, unlike thresholdValue and baselineValue
        // which are kept exactly.
        this.observedValue = DoubleUtils.roundToOneDigitAfterDecimalPoint(observedValue);
    }

    public double getBaselineValue()
    {
        return baselineValue;
    }

    public void setBaselineValue(double baselineValue)
    {
        this.baselineValue = baselineValue;
    }

    public double getStddevValue()
    {
        return stddevValue;
    }

    public void setStddevValue(double stddevValue)
    {
        this.stddevValue = stddevValue;
    }

    /**
     * The scope object is stored by reference; toString prints it through its own toString.
     */
    public void setAggregationScope(IEntityDefinition aggregationScope) {
        this.aggregationScope = aggregationScope;
    }

    public IEntityDefinition getAggregationScope() {
        return aggregationScope;
    }

    public long getConditionId()
    {
        return conditionId;
    }

    public void setConditionId(long conditionId)
    {
        this.conditionId = conditionId;
    }

    public String getConditionName()
    {
        return conditionName;
    }

    public void setConditionName(String conditionName)
    {
        this.conditionName = conditionName;
    }

    public String getTriggeredMetricDisplayName()
    {
        return triggeredMetricDisplayName;
    }

    public void setTriggeredMetricDisplayName(String metricDisplayName)
    {
        this.triggeredMetricDisplayName = metricDisplayName;
    }

    @Override
    public String toString()
    {
        // Lists the fields declared here except triggeredMetricDisplayName; no inherited state is
        // printed.
        final StringBuilder sb = new StringBuilder("TriggeredCondition{");
        sb.append("conditionName='").append(conditionName).append('\'');
        sb.append(", conditionId=").append(conditionId);
        sb.append(", operator=").append(operator);
        sb.append(", valueFunction=").append(valueFunction);
        sb.append(", thresholdValue=").append(thresholdValue);
        sb.append(", observedValue=").append(observedValue);
        sb.append(", baselineValue=").append(baselineValue);
        sb.append(", stddevValue=").append(stddevValue);
        sb.append(", baselineDisplayName='").append(baselineDisplayName).append('\'');
        sb.append(", baselineId=").append(baselineId);
        sb.append(", useDefaultBaseline=").append(useDefaultBaseline);
        sb.append(", valueUnitType=").append(valueUnitType);
        sb.append(", aggregationScope=").append(aggregationScope);
        sb.append('}');
        return sb.toString();
    }
}
