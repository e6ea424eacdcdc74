package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.dto.ConditionValueFunction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;

import java.util.Arrays;

/**
 * Models a policy condition of type leaf.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyLeafCondition extends APolicyCondition {
    private static final long serialVersionUID = 1L;
    /**
     * Metric expression associated with the condition
     */
    private AMetricExpression metricExpression;
    /**
     * Operator associated with the condition
     */
    private ConditionOperator operator;
    /**
     * The service Level Upper Bound Value
     */
    private double value;
    /**
     * Unit type for value
     */
    private ConditionUnitType valueUnitType;
    /**
     * does this condition use an active baseline?
     */
    private boolean useActiveBaseline;
    /**
     * baseline associated with this condition, can be a dynamic baseline
     */
    private long baselineId;
    /**
     * this is a human readable string which shows the expressoin [metric operator metric2] <baseline boilerpate> 'Current Baseline Display Name'
     */
    private String conditionExpression;
    /**
     * this is a human readable display name
     */
    private String conditionDisplayName;
    /**
     * join this with activePolicyViolationSummaries for this key
     */
    private String shortName;
    /**
     * Based on condition value function display the condition expression appropriately.
     */
    private ConditionValueFunction conditionValueFunction;
    /**
     * This is used by the UI for editing a policy's conditions. It provides the selectable affected entities from which a user can chose actual metric data for
     * a condition.
     */
    private EntityDefinition[] entityDefs;
    /**
     * This is used by the UI for editing a policy's conditions. It provides the candidate metrics to choose from for a metric path specified on a condtion.
     */
    private Metric[] metrics;
    /**
     * Specifies if the condition should trigger if there is no data for the metric being evaluated. The default behavior is not to trigger.
     */
    private boolean triggerOnNoData;

    /**
     * Specifies the minimum number of times the condition has to be satisfied/trigger before a policy violation is generated.
     */
    private int minTriggers;

    /**
     * Fixes the condition type so that every leaf condition reports POLICY_LEAF_CONDITION without
     * callers having to set it.
     */
    public PolicyLeafCondition() {
        this.setType(APolicyConditionType.POLICY_LEAF_CONDITION);
    }

    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * @return the useActiveBaseline
     */
    public boolean isUseActiveBaseline() {
        return useActiveBaseline;
    }

    /**
     * @param useActiveBaseline the useActiveBaseline to set
     */
    public void setUseActiveBaseline(boolean useActiveBaseline) {
        this.useActiveBaseline = useActiveBaseline;
    }

    /**
     * @return the baselineId
     */
    public long getBaselineId() {
        // Holds 0 until it is set, because a long field cannot be null.
        return baselineId;
    }

    /**
     * @param baselineId the baselineId to set
     */
    public void setBaselineId(long baselineId) {
        this.baselineId = baselineId;
    }

    /**
     * @return the conditionValueFunction
     */
    public ConditionValueFunction getConditionValueFunction() {
        return conditionValueFunction;
    }

    /**
     * @param conditionValueFunction the conditionValueFunction to set
     */
    public void setConditionValueFunction(ConditionValueFunction conditionValueFunction) {
        this.conditionValueFunction = conditionValueFunction;
    }

    /**
     * Returns metric expression associated with the condition
     *
     * @return the metric expression
     */
    public AMetricExpression getMetricExpression() {
        // May be null; isWildcardCondition treats a null expression as not wildcard.
        return metricExpression;
    }

    /**
     * Sets metricExpression used by the condition
     *
     * @param metricExpression value to be used by the condition
     */
    public void setMetricExpression(AMetricExpression metricExpression) {
        this.metricExpression = metricExpression;
    }

    /**
     * Returns operator
     *
     * @return the operator
     */
    public ConditionOperator getOperator() {
        return operator;
    }

    /**
     * Sets operator
     *
     * @param operator operator to be used
     */
    public void setOperator(ConditionOperator operator) {
        this.operator = operator;
    }

    /**
     * Returns value unit type. Can be percentage, count etc
     *
     * @return the value unit type
     */
    public ConditionUnitType getValueUnitType() {
        return valueUnitType;
    }

    /**
     * Sets value unit type. The input can be in percentage, count etc
     *
     * @param valueUnitType
     */
    public void setValueUnitType(ConditionUnitType valueUnitType) {
        // Any value, including null, is stored without checking.
        this.valueUnitType = valueUnitType;

    }

    /**
     * @return the conditionExpression
     */
    public String getConditionExpression() {
        return conditionExpression;
    }

    /**
     * @param conditionExpression the conditionExpression to set
     */
    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

    /**
     * @return the conditionDisplayName
     */
    public String getConditionDisplayName() {
        return conditionDisplayName;
    }

    /**
     * @param conditionDisplayName the conditionDisplayName to set
     */
    public void setConditionDisplayName(String conditionDisplayName) {
        this.conditionDisplayName = conditionDisplayName;
    }

    /**
     * @return the shortName
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @param shortName the shortName to set
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return the entities for which this condition can be used
     */
    public EntityDefinition[] getEntityDefs() {
        // Returns the stored array itself, so changes made by the caller show through in this
        // condition.
        return entityDefs;
    }

    /**
     * @param entityDefs the policy condition entities
     */
    public void setEntityDefs(EntityDefinition[] entityDefs) {
        // The array is kept by reference, not copied.
        this.entityDefs = entityDefs;
    }

    /**
     * @param metrics the policy condition metrics which can be used for the given condition
     */
    public void setMetrics(Metric[] metrics) {
        // The array is kept by reference, not copied. Later changes to the caller's array show
        // through in this condition.
        this.metrics = metrics;
    }

    /**
     * @return metrics which can be used by the condition
     */
    public Metric[] getMetrics() {
        return metrics;
    }

    /**
     * @return the triggerOnNoData
     */
    public boolean isTriggerOnNoData() {
        // A new instance holds false, which matches the default of not triggering when there is no
        // data.
        return triggerOnNoData;
    }

    /**
     * @param triggerOnNoData the triggerOnNoData to set
     */
    public void setTriggerOnNoData(boolean triggerOnNoData) {
        this.triggerOnNoData = triggerOnNoData;
    }

    /**
     * @return the minTriggers
     */
    public int getMinTriggers() {
        // A new instance holds 0. The setter accepts any int, including negative values.
        return minTriggers;
    }

    /**
     * @param minTriggers the minTriggers to set
     */
    public void setMinTriggers(int minTriggers) {
        this.minTriggers = minTriggers;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
    @Override
    public String toString() {
        // Arrays.toString prints the elements of entityDefs and metrics and prints "null" for null
        // arrays. The shortName value is labeled conditionShortName in the output.
        final StringBuilder sb = new StringBuilder("PolicyLeafCondition{");
        sb.append("metricExpression=").append(metricExpression);
        sb.append(", operator=").append(operator);
        sb.append(", value=").append(value);
        sb.append(", valueUnitType=").append(valueUnitType);
        sb.append(", useActiveBaseline=").append(useActiveBaseline);
        sb.append(", baselineId=").append(baselineId);
        sb.append(", conditionExpression='").append(conditionExpression).append('\'');
        sb.append(", conditionDisplayName='").append(conditionDisplayName).append('\'');
        sb.append(", conditionShortName='").append(shortName).append('\'');
        sb.append(", conditionValueFunction=").append(conditionValueFunction);
        sb.append(", entityDefs=").append(Arrays.toString(entityDefs));
        sb.append(", metrics=").append(Arrays.toString(metrics));
    	sb.append(", triggerOnNoData=").append(triggerOnNoData);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean isWildcardCondition() {
        // The null check comes first, so a condition without a metric expression is never wildcard
        // and the expression is not called.
        return (metricExpression != null && metricExpression.isWildcardExpression());

    }
}
