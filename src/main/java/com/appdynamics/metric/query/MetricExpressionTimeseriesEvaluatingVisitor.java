/*
 * Evaluates a metric expression tree to a time series holding one Double per expected timestamp,
 * computing the expression slot by slot across a fixed window. The constructor fixes the window by
 * mapping each expected timestamp to an array index. Every leaf becomes an array of that length,
 * and the arithmetic hooks combine two arrays element by element through MathUtil. Slots with no
 * matching data stay null.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.agent.AMetricExpressionEvaluatingVisitor;
import com.fenvetra.ee.controller.beans.util.MathUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MetricExpressionTimeseriesEvaluatingVisitor extends AMetricExpressionEvaluatingVisitor<Double[]> {

    /**
     * Length of every array this visitor produces; the arithmetic hooks index both operands from 0
     * to this value minus one.
     */
    private int numTimeslices;
    /**
     * Maps a timestamp to its slot; lookups rely on Date equality, so a timeslice is placed only
     * if it starts at exactly the same millisecond. If a timestamp is given twice, its last index
     * wins.
     */
    private Map<Date, Integer> expectedTimesToIndices;

    /**
     * Must construct with a list of timestamps for the timeslices you expect to see in the metric data.
     * Note that no enforcement code for this is written here, so if you give an incorrect timestamp, it will just never show up in the result.
     * @param expectedTimestamps array of date objects corresponding to timestamps of the time series metric data you'd like to evaluate
     */
    public MetricExpressionTimeseriesEvaluatingVisitor(Date[] expectedTimestamps){
        super();

        numTimeslices = expectedTimestamps.length;
        expectedTimesToIndices = new HashMap<Date, Integer>(numTimeslices);
        for (int i=0; i < numTimeslices; i++){
            expectedTimesToIndices.put(expectedTimestamps[i], i);
        }
    }

    @Override
    public Double[] visit(AMetricExpression expr, MetricData[] logical, MetricData[] absolute) throws IllegalObjectStateException {
        Double[] retVal;
        if(expr instanceof BooleanMetricExpression ){
            retVal = handleBooleanExpression((BooleanMetricExpression)expr, logical, absolute);
        }else{
            LeafMetricExpression leafExpr = (LeafMetricExpression)expr;

            if( leafExpr.isLiteralValueExpression()){
                // A literal is repeated in every slot so it can be combined index by index with
                // metric series; all slots share one Double instance, which is harmless because
                // Double is immutable.
                retVal = new Double[numTimeslices];
                Arrays.fill(retVal, new Double(leafExpr.getLiteralValue()));
            }else{
                MetricData data = getMetricDataForLeaf(leafExpr,logical,absolute);
                retVal = getDatapointsFromMetricData(data, leafExpr.getFunctionType());
            }
        }
        return retVal;
    }

    @Override
    protected Double[] doDivide(Double[] left, Double[] right) {
        // Example: left [4, null] and right [2, 1] give [doSafeDivide(4, 2), doSafeDivide(null,
        // 1)]; how null and zero are handled is left to MathUtil.
        Double [] result = new Double[numTimeslices];
        for( int i = 0; i<numTimeslices; i++){
            result[i] = MathUtil.doSafeDivide(left[i], right[i]);
        }
        return result;
    }

    @Override
    protected Double[] doMultiply(Double[] left, Double[] right) {
        Double [] result = new Double[numTimeslices];
        for( int i = 0; i<numTimeslices; i++){
            result[i] = MathUtil.doSafeMultiply(left[i], right[i]);
        }
        return result;
    }

    @Override
    protected Double[] doAdd(Double[] left, Double[] right) {
        Double [] result = new Double[numTimeslices];
        for( int i = 0; i<numTimeslices; i++){
            result[i] = MathUtil.doSafeAdd(left[i],right[i]);
        }
        return result;
    }

    @Override
    protected Double[] doSubtract(Double[] left, Double[] right) {
        Double [] result = new Double[numTimeslices];
        for( int i = 0; i<numTimeslices; i++){
            result[i] = MathUtil.doSafeSubtract(left[i],right[i]);
        }
        return result;
    }

    private Double[] getDatapointsFromMetricData(MetricData data, FunctionType functionType){

        // Starts all null, so expected times with no data, or leaves with no timeslices at all,
        // stay null.
        Double[] retVal = new Double[numTimeslices];

        if(dataHasTimeslices(data)){

            MetricDataTimeslice[] dataTimeslices = data.getDataTimeslices();

            for (MetricDataTimeslice timeslice : dataTimeslices) {
                // Timeslices that start at a time not in the expected set are dropped; if two
                // timeslices share a start time, the later one in the array overwrites the
                // earlier.
                if( timesliceHasData(timeslice) && expectedTimesToIndices.containsKey(timeslice.getStartTime()) ){
                    //noinspection deprecation
                    retVal[expectedTimesToIndices.get(timeslice.getStartTime())] =
                            new Double(timeslice.getMetricValue().getTypedValue(functionType));
                }
            }
        }

        return retVal;
    }
}
