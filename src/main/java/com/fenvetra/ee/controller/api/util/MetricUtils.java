package com.fenvetra.ee.controller.api.util;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.Collection;

public final class MetricUtils
{
    private MetricUtils()
    {
    }

    /**
     * Aggregates the stats into the target: calls, errors, calls per minute and errors per minute
     * are summed, the average response time is the call weighted average and the end to end
     * latency is the maximum. Values without data (negative) and null entries are skipped; a value
     * without data in every entry stays without data (-1).
     */
    public static void aggregatePerformanceStats(Collection<? extends PerformanceStats> stats, PerformanceStats target)
    {
        if (stats == null || target == null)
        {
            return;
        }
        float calls = -1;
        float errors = -1;
        float callsPerMinute = -1;
        float errorsPerMinute = -1;
        float endToEndLatency = -1;
        double weightedResponseTime = 0;
        float weightedCalls = 0;
        boolean artDefined = false;
        for (PerformanceStats s : stats)
        {
            if (s == null)
            {
                continue;
            }
            float c = valueOf(s.getNumberOfCalls());
            calls = add(calls, c);
            errors = add(errors, valueOf(s.getNumberOfErrors()));
            callsPerMinute = add(callsPerMinute, valueOf(s.getCallsPerMinute()));
            errorsPerMinute = add(errorsPerMinute, valueOf(s.getErrorsPerMinute()));
            endToEndLatency = Math.max(endToEndLatency, valueOf(s.getEndToEndLatencyTime()));
            float art = valueOf(s.getAverageResponseTime());
            if (art >= 0 && c > 0)
            {
                weightedResponseTime += (double) art * c;
                weightedCalls += c;
            }
            artDefined |= s.isArtDefined();
        }
        target.setNumberOfCalls(new PerformanceValue(-1, calls));
        target.setNumberOfErrors(new PerformanceValue(-1, errors));
        target.setCallsPerMinute(new PerformanceValue(-1, callsPerMinute));
        target.setErrorsPerMinute(new PerformanceValue(-1, errorsPerMinute));
        target.setAverageResponseTime(new PerformanceValue(-1, weightedCalls > 0 ? (float) (weightedResponseTime / weightedCalls) : -1));
        target.setEndToEndLatencyTime(endToEndLatency >= 0 ? new PerformanceValue(-1, endToEndLatency) : null);
        target.setArtDefined(artDefined);
    }

    private static float valueOf(PerformanceValue value)
    {
        return value == null ? -1 : value.getValue();
    }

    /**
     * Sum of two values where a negative value means no data.
     */
    private static float add(float sum, float value)
    {
        if (value < 0)
        {
            return sum;
        }
        return sum < 0 ? value : sum + value;
    }
}
