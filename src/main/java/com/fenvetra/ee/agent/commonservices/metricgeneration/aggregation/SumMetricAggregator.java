package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/**
 * Sums the values reported for a metric. aggregate() returns the sum of the values reported since
 * the previous call (as one observation: sum, min, max and current all equal the sum, count 1, or
 * all 0 when nothing was reported) and starts a new sum.
 */
public class SumMetricAggregator
{
    private long sum;
    private boolean reported;

    public synchronized void report(long value)
    {
        sum += value;
        reported = true;
    }

    public synchronized RawMetricValue aggregate()
    {
        RawMetricValue value = new RawMetricValue();
        value.setSum(sum);
        value.setMin(sum);
        value.setMax(sum);
        value.setCurrent(sum);
        value.setCount(reported ? 1L : 0L);
        sum = 0;
        reported = false;
        return value;
    }
}
