/*
 * Converts V2 metric data objects into the older MetricData and MetricValue forms, handing each
 * item to MetricQueryUtils.transform and doing only the array, collection and map handling itself.
 * A null container yields null rather than an empty result.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Utility class for converting MetricDataV2 into MetricData
 */
public class MetricDataConversionUtil
{

    private MetricDataConversionUtil() {
        // Throwing here makes even reflective construction fail.
        throw new IllegalStateException("Do not construct utility class!");
    }

    public static MetricData toMetricData(@Nullable MetricDataV2 v2Data) {
        return MetricQueryUtils.transform(v2Data);
    }

    public static MetricValue toMetricValue(MetricValueV2 value)  {
        return MetricQueryUtils.transform(value);
    }

    public static MetricData[] toMetricDataArray(@Nullable MetricDataV2[] v2Data)
    {
        if (v2Data == null) {
            return null;
        }
        // The output has the same length and order as the input; null elements are passed through
        // toMetricData, whose parameter is marked nullable.
        MetricData[] result = new MetricData[v2Data.length];
        for (int i = 0; i < v2Data.length; i++)
        {
            result[i] = toMetricData(v2Data[i]);
        }
        return result;
    }

    public static MetricData[] toMetricDataArray(@Nullable Collection<MetricDataV2> v2Data)
    {
        if (v2Data == null) {
            return null;
        }
        // The array is sized from size() before iterating and filled in the collection's iteration
        // order.
        MetricData[] result = new MetricData[v2Data.size()];
        int ind = 0;
        for (MetricDataV2 item : v2Data)
        {
            result[ind] = toMetricData(item);
            ind++;
        }
        return result;
    }

    public static Map<Long, MetricData[]> toMetricDataMap(@Nullable Map<Long, List<MetricDataV2>> v2Map) {
        if (v2Map == null) {
            return null;
        }
        // Keys are copied unchanged, and a null list value becomes a null array because
        // toMetricDataArray returns null for null.
        Map<Long, MetricData[]> result = new HashMap<Long, MetricData[]>(v2Map.size());
        for (Map.Entry<Long, List<MetricDataV2>> entry : v2Map.entrySet()) {
            result.put(entry.getKey(), toMetricDataArray(entry.getValue()));
        }
        return result;
    }
}
