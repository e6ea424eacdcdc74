/*
 * Turns a health rule's metric expression tree into a flat postfix list, once, in of. Metric names
 * without an id are resolved to ids along the way. calculate then walks the list with one stack,
 * asking the caller for each metric's value. getMetricIds gives the ids the caller must fetch
 * values for.
 */
package com.appdynamics.alerting.healthrules.metadata.calculator;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The metric expression of a health rule condition, flattened into postfix order: operands come
 * before the operator that joins them, so the expression is calculated with one stack.
 */
public final class CalcExpression implements Expression {

    /**
     * Postfix order, read-only after construction.
     */
    private final List<ExpressionElement> exprParts;
    private final boolean wildCardExpression;

    /**
     * Private; instances come only from of.
     */
    private CalcExpression(List<ExpressionElement> exprParts, boolean wildCardExpression) {
        this.exprParts = Collections.unmodifiableList(exprParts);
        this.wildCardExpression = wildCardExpression;
    }

    /**
     * @param metricIdsByName resolves the name of a metric that the expression names without
     *                        its id to the id, or to null when the metric is not registered
     */
    public static CalcExpression of(AMetricExpression metricExpression, Function<String, Long> metricIdsByName) {
        // A null expression yields an empty list: getMetricIds is empty and calculate returns
        // null.
        List<ExpressionElement> parts = new ArrayList<>();
        if (metricExpression != null) {
            flatten(metricExpression, parts, metricIdsByName);
        }
        return new CalcExpression(parts, metricExpression != null && metricExpression.isWildcardExpression());
    }

    /**
     * A post-order walk: left operand, right operand, then operator. Example: (A / B) * 100
     * becomes [A, B, DIVIDE, 100, MULTIPLY].
     */
    private static void flatten(AMetricExpression expression, List<ExpressionElement> parts,
                                Function<String, Long> metricIdsByName) {
        if (expression instanceof BooleanMetricExpression) {
            BooleanMetricExpression bme = (BooleanMetricExpression) expression;
            flatten(bme.getExpression1(), parts, metricIdsByName);
            flatten(bme.getExpression2(), parts, metricIdsByName);
            parts.add(new OperatorElement(bme.getOperator().getType()));
        } else if (expression instanceof LeafMetricExpression) {
            LeafMetricExpression leaf = (LeafMetricExpression) expression;
            // A leaf with no metric definition is treated as a literal.
            if (leaf.isLiteralValueExpression() || leaf.getMetricDefinition() == null) {
                parts.add(new LiteralElement(leaf.getLiteralValue()));
            } else {
                AbstractMetricDefinition definition = leaf.getMetricDefinition();
                long metricId = definition.getMetricId();
                // Only an id of 0 or less with a name is looked up. A name that does not resolve
                // leaves the id at 0.
                if (metricId <= 0 && definition.getLogicalMetricName() != null) {
                    Long resolved = metricIdsByName.apply(definition.getLogicalMetricName());
                    metricId = resolved == null ? 0L : resolved;
                }
                parts.add(new MetricElement(definition, leaf.getFunctionType(), metricId));
            }
        } else {
            // Any other expression subclass is rejected while the expression is built.
            throw new IllegalArgumentException("Unsupported metric expression " + expression);
        }
    }

    @Override
    public Iterable<Long> getMetricIds() {
        // LinkedHashSet keeps first-appearance order and lists a metric used twice only once;
        // unresolved metrics contribute id 0.
        Set<Long> ids = new LinkedHashSet<>();
        for (ExpressionElement part : exprParts) {
            if (part instanceof MetricElement) {
                ids.add(((MetricElement) part).getMetricId());
            }
        }
        return ids;
    }

    @Override
    public Collection<ExpressionElement> getExprParts() {
        return exprParts;
    }

    @Override
    public boolean isWildCardExpression() {
        return wildCardExpression;
    }

    /**
     * @param metricValues the value of each metric part, or null when the metric has no data
     * @return the value of the expression, or null when a metric has no data or a divisor is 0
     */
    public Double calculate(Function<MetricElement, Double> metricValues) {
        // Trace of [A, B, DIVIDE, 100, MULTIPLY] with A=10, B=4: push 10 and 4, DIVIDE gives 2.5,
        // push 100, MULTIPLY gives 250.
        Deque<Double> stack = new ArrayDeque<>();
        for (ExpressionElement part : exprParts) {
            if (part instanceof LiteralElement) {
                // The long literal is widened to double before any arithmetic.
                stack.push((double) ((LiteralElement) part).getValue());
            } else if (part instanceof MetricElement) {
                Double value = metricValues.apply((MetricElement) part);
                if (value == null) {
                    return null;
                }
                stack.push(value);
            } else {
                // The right operand is popped first because it was pushed last; swapping the two
                // would invert DIVIDE and MINUS.
                double right = stack.pop();
                double left = stack.pop();
                Double result = ((OperatorElement) part).apply(left, right);
                if (result == null) {
                    return null;
                }
                stack.push(result);
            }
        }
        // A complete expression leaves exactly one value; an empty list leaves none and yields
        // null.
        return stack.size() == 1 ? stack.pop() : null;
    }

    /**
     * A metric operand: the metric and the function of its values the condition uses.
     */
    public static final class MetricElement implements ExpressionElement, MetricExpressionElement {
        private final AbstractMetricDefinition metricDefinition;
        private final FunctionType functionType;
        private final long metricId;

        MetricElement(AbstractMetricDefinition metricDefinition, FunctionType functionType, long metricId) {
            this.metricDefinition = metricDefinition;
            // A missing function type defaults to VALUE.
            this.functionType = functionType == null ? FunctionType.VALUE : functionType;
            this.metricId = metricId;
        }

        /**
         * @return the id of the metric, 0 when its name is not registered
         */
        @Override
        public Long getMetricId() {
            return metricId;
        }

        public AbstractMetricDefinition getMetricDefinition() {
            return metricDefinition;
        }

        public FunctionType getFunctionType() {
            return functionType;
        }
    }

    /**
     * A literal operand.
     */
    public static final class LiteralElement implements ExpressionElement {
        private final long value;

        LiteralElement(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * An operator joining the two operands before it.
     */
    public static final class OperatorElement implements ExpressionElement {
        private final String operator;

        OperatorElement(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }

        Double apply(double left, double right) {
            switch (operator) {
                case "DIVIDE":
                    // A zero divisor yields null rather than infinity, which makes the whole
                    // calculation null.
                    return right == 0 ? null : left / right;
                case "MULTIPLY":
                    return left * right;
                case "PLUS":
                    return left + right;
                case "MINUS":
                    return left - right;
                default:
                    // An unknown operator fails only when calculate reaches it, not when of builds
                    // the list.
                    throw new IllegalArgumentException("Metric expression had unsupported operator " + operator);
            }
        }
    }
}
