/*
 * Evaluates a metric expression tree to a single Double, reading only the first timeslice of each
 * leaf's metric data. Operator nodes go to the base visitor's handleBooleanExpression, and the do*
 * overrides supply the arithmetic through MathUtil's safe operations.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.AMetricExpressionEvaluatingVisitor;
import com.fenvetra.ee.controller.beans.util.MathUtil;

public class MetricExpressionRollupEvaluatingVisitor  extends AMetricExpressionEvaluatingVisitor<Double> {

    @Override
    public Double visit(AMetricExpression expr, MetricData[] logical, MetricData[] absolute) throws IllegalObjectStateException {
        Double retVal;
        if( expr instanceof BooleanMetricExpression ){
            retVal = handleBooleanExpression((BooleanMetricExpression)expr, logical, absolute);
        }else{
            // Any expression that is not a BooleanMetricExpression is cast to
            // LeafMetricExpression, so any other subtype throws ClassCastException here.
            LeafMetricExpression leafExpr = (LeafMetricExpression)expr;

            if( leafExpr.isLiteralValueExpression()){
                retVal = new Double(leafExpr.getLiteralValue());
            }else{
                MetricData data = getMetricDataForLeaf(leafExpr,logical,absolute);
                // Only the first timeslice is read; if there are no timeslices, or the first one
                // has no data, the leaf yields null and that null is handed on to the MathUtil
                // operations.
                if (dataHasTimeslices(data) && timesliceHasData(data.getDataTimeslices()[0])){
                    MetricDataTimeslice timeslice = data.getDataTimeslices()[0];
                    //noinspection deprecation
                    retVal = new Double(timeslice.getMetricValue().getTypedValue(leafExpr.getFunctionType()));
                }else{
                    retVal = null;
                }
            }
        }
        return retVal;
    }

    @Override
    protected Double doDivide(Double left, Double right) {
        return MathUtil.doSafeDivide(left,right);
    }

    @Override
    protected Double doMultiply(Double left, Double right) {
        return MathUtil.doSafeMultiply(left, right);
    }

    @Override
    protected Double doAdd(Double left, Double right) {
        return MathUtil.doSafeAdd(left, right);
    }

    @Override
    protected Double doSubtract(Double left, Double right) {
        return MathUtil.doSafeSubtract(left, right);
    }
}
