/*
 * Evaluates a tree of metric expressions into a result of type T, with subclasses choosing T, the
 * four arithmetic operations and the visit entry point. handleBooleanExpression recurses into both
 * operands through visit, and getMetricDataForLeaf supplies each leaf's data. Leaves read from a
 * logical and an absolute data array through two cursors held in the instance. For that reason
 * setup must be called before each evaluation, and one instance must not evaluate two trees at
 * once.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

/**
 * A generic visitor for an AMetricExpression.
 * <p/>
 * Instances of this class are NOT thread-safe.
 *
 * @param <T>
 */
public abstract class AMetricExpressionEvaluatingVisitor<T> {

    // These fields define the cursor positions within the data arrays when visit() is moving between metric definitions.
    protected int logicalMetricIndex;
    /**
     * Both cursors only move forward: each leaf read takes the entry at its cursor and then
     * advances it. The order in which leaves are visited therefore decides which array entry each
     * leaf receives.
     */
    protected int absoluteMetricIndex;


    /**
     * Logical reads start at the given offset while absolute reads always restart at zero;
     * setup(2) makes the first logical leaf read logicalData[2] and the first absolute leaf read
     * absoluteData[0].
     */
    public void setup(int logicalIndex) {
        this.logicalMetricIndex = logicalIndex;
        this.absoluteMetricIndex = 0;
    }

    /**
     * The public visit method.  Use this method to start evaluation.
     *
     * @param expression
     * @param logicalData
     * @param absoluteData
     * @throws IllegalObjectStateException
     */
    public abstract T visit(final AMetricExpression expression,
                            final MetricData[] logicalData,
                            final MetricData[] absoluteData) throws IllegalObjectStateException;

    /**
     * Both operands are evaluated before the operator is checked, left first, so the left
     * subtree's leaves take the earlier cursor positions; in a - b the leaf a reads the earlier
     * entry. An unknown operator still throws only after both sides have advanced the cursors.
     */
    protected T handleBooleanExpression(final BooleanMetricExpression expression,
                                        final MetricData[] logicalData,
                                        final MetricData[] absoluteData) throws IllegalObjectStateException {
        // Visit sub-expressions
        final T left = visit(expression.getExpression1(), logicalData, absoluteData);
        final T right = visit(expression.getExpression2(), logicalData, absoluteData);

        T retVal;

        // The operator type is compared as a string, so only the exact names DIVIDE, MULTIPLY,
        // PLUS and MINUS are accepted.
        switch (expression.getOperator().getType()) {
            case "DIVIDE":
                retVal = doDivide(left, right);
                break;
            case "MULTIPLY":
                retVal = doMultiply(left, right);
                break;
            case "PLUS":
                retVal = doAdd(left, right);
                break;
            case "MINUS":
                retVal = doSubtract(left, right);
                break;
            default:
                throw new IllegalObjectStateException("Metric expression had unsupported operator " +
                        expression.getOperator().getType());
        }

        return retVal;
    }

    protected abstract T doDivide(T score1, T score2);

    protected abstract T doMultiply(T score1, T score2);

    protected abstract T doAdd(T score1, T score2);

    protected abstract T doSubtract(T score1, T score2);

    /**
     * Gets the metric data for the leaf expression.
     *
     * @param expression
     * @param logicalData
     * @param absoluteData
     * @throws IllegalObjectStateException
     */
    protected MetricData getMetricDataForLeaf(final LeafMetricExpression expression,
                                              final MetricData[] logicalData,
                                              final MetricData[] absoluteData) throws IllegalObjectStateException {

        // Returns the next entry of whichever array matches the leaf's definition type and
        // advances only that cursor. A cursor past the end of its array raises
        // ArrayIndexOutOfBoundsException, and any other definition type raises
        // IllegalObjectStateException without moving either cursor.
        AbstractMetricDefinition metricDef = expression.getMetricDefinition();

        MetricData data;

        // Search the appropriate set of data, and advance the corresponding cursor.
        if (metricDef.getType() == AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE) {
            data = absoluteData[absoluteMetricIndex];
            absoluteMetricIndex++;
        } else if (metricDef.getType() == AbstractMetricDefinitionType.LOGICAL_METRIC) {
            data = logicalData[logicalMetricIndex];
            logicalMetricIndex++;
        } else {
            throw new IllegalObjectStateException("Metric expressions only support logical and absolute metric definitions.");
        }
        return data;

    }

    /**
     * True only for non-null data with at least one timeslice; a null timeslice array counts as
     * empty.
     */
    protected boolean dataHasTimeslices(final MetricData metricData) {
        return metricData != null
                && metricData.getDataTimeslices() != null
                && metricData.getDataTimeslices().length != 0;
    }

    /**
     * A timeslice has data only when its metric value exists and its count is above zero, so a
     * value with count 0 is treated like a missing one.
     */
    protected boolean timesliceHasData(final MetricDataTimeslice metricTimeslice) {
        return metricTimeslice != null
                && metricTimeslice.getMetricValue() != null
                && metricTimeslice.getMetricValue().getCount() > 0;
    }
}
