/*
 * Holds one batch of registered and unregistered raw metric data and can collapse registered
 * entries that share a metric id. fixDuplicateMetrics keeps the first entry per id in a map and
 * passes each later entry to safeMergeDuplicateMetricData, which calls mergeDuplicateMetricData
 * and only logs a failure. The merge folds the duplicate's value into the kept entry according to
 * its aggregator type.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.HashMap;
import java.util.Map;

public class RawMetrics {
    private AgentRawMetricData[] registeredMetrics;
    private AgentRawMetricData[] unregisteredMetrics;

    public RawMetrics(AgentRawMetricData[] registeredMetrics,
                      AgentRawMetricData[] unregisteredMetrics) {
        this.registeredMetrics = registeredMetrics;
        this.unregisteredMetrics = unregisteredMetrics;
    }

    public AgentRawMetricData[] getRegisteredMetrics() {
        return registeredMetrics;
    }

    public void setRegisteredMetrics(AgentRawMetricData[] registeredMetrics) {
        this.registeredMetrics = registeredMetrics;
    }

    public AgentRawMetricData[] getUnregisteredMetrics() {
        return unregisteredMetrics;
    }

    public void setUnregisteredMetrics(AgentRawMetricData[] unregisteredMetrics) {
        this.unregisteredMetrics = unregisteredMetrics;
    }

    /**
     * Scratch map from metric id to the first entry seen; it is shared across calls, which is why
     * fixDuplicateMetrics clears it first and is synchronized.
     */
    private Map<Long, AgentRawMetricData> metricIdVsRawMetricData = new HashMap<>();

    /**
     * Merges duplicate metric data objects and sets the merged AgentRawMetricData list
     * as the return of getRegisteredMetrics()
     */
    public synchronized void fixDuplicateMetrics(ILogger logger)
    {
        metricIdVsRawMetricData.clear();

        boolean hasMergedMetrics = false;
        // Example: entries with ids 7, 9, 7 leave the map holding the first 7 and the 9, and the
        // second 7 is merged into the first.
        for (int i = 0; i < registeredMetrics.length; i++)
        {
            AgentRawMetricData metric = registeredMetrics[i];
            AgentRawMetricData exists = metricIdVsRawMetricData.get(metric.getMetricIdentifier().getId());
            if (exists == null)
            {
                metricIdVsRawMetricData.put(metric.getMetricIdentifier().getId(), metric);
            }
            else
            {
                // The flag is set even if the merge below fails, so the failed duplicate is still
                // dropped when the array is rebuilt.
                hasMergedMetrics = true;
                safeMergeDuplicateMetricData(exists, metric, logger);
            }
        }
        // When no id repeats, the original array and its order stay as they were; after a merge
        // the array holds the map's values in HashMap iteration order.
        if (hasMergedMetrics)
        {
            registeredMetrics = CollectionHelper.collectionToArray(metricIdVsRawMetricData.values(), new AgentRawMetricData[metricIdVsRawMetricData.size()]);
        }
    }

    /**
     * Merges duplicate metric data objects, suppressing all exceptions and logging a warning message when they occur
     */
    private void safeMergeDuplicateMetricData(AgentRawMetricData exists, AgentRawMetricData duplicate, ILogger logger)
    {
        try {
            mergeDuplicateMetricData(exists, duplicate, logger);
        }
        catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to merge duplicate metric data");
            if (exists != null) {
                sb.append(", existing=" + exists.getMetricIdentifier());
            }
            if (duplicate != null) {
                sb.append(", duplicate=" + duplicate.getMetricIdentifier());
            }
            logger.warn(sb.toString(), t);
        }
    }

    /**
     * Merges duplicate metric data objects.
     */
    private void mergeDuplicateMetricData(AgentRawMetricData exists, AgentRawMetricData duplicate, ILogger logger)
    {
        // A new RawMetricValue built from the existing value is installed on exists, and all
        // updates below write to that new object.
        RawMetricValue existsMetricValue = new RawMetricValue(exists.getMetricValue());
        exists.setMetricValue(existsMetricValue);
        RawMetricValue duplicateMetricValue = duplicate.getMetricValue();

        MetricAggregatorType existsAggregatorType = exists.getMetricIdentifier().getMetricAggregatorType();
        MetricAggregatorType duplicateAggregatorType = duplicate.getMetricIdentifier().getMetricAggregatorType();
        // With no aggregator type on either side nothing is merged, yet the caller still drops the
        // duplicate, so its value is lost.
        if (existsAggregatorType == null && duplicateAggregatorType == null) {
            logger.warn("Attempt to merge two metric data objects (name: " +
                    exists.getMetricIdentifier().getName() + ") with null aggregator types");
            return;
        }
        else if (existsAggregatorType == null) {
            exists.getMetricIdentifier().setMetricAggregatorType(duplicateAggregatorType);
            existsAggregatorType = duplicateAggregatorType;
            logger.warn("Existing metric data (name: " +
                    exists.getMetricIdentifier().getName() + ") has a null aggregator type");
        }
        else if (duplicateAggregatorType == null) {
            duplicate.getMetricIdentifier().setMetricAggregatorType(existsAggregatorType);
            logger.warn("Duplicate metric data (name: " +
                    exists.getMetricIdentifier().getName() + ") has a null aggregator type");
        }


        switch(existsAggregatorType)
        {
        case AVERAGE:
        case ADVANCED_AVERAGE:
            // Example: sum 10, count 2, min 3, max 7 merged with sum 5, count 1, min 5, max 5
            // gives sum 15, count 3, min 3, max 7.
            existsMetricValue.setSum(existsMetricValue.getSum() + duplicateMetricValue.getSum());
            existsMetricValue.setCount(existsMetricValue.getCount() + duplicateMetricValue.getCount());
            existsMetricValue.setMin(Math.min(existsMetricValue.getMin(), duplicateMetricValue.getMin()));
            existsMetricValue.setMax(Math.max(existsMetricValue.getMax(), duplicateMetricValue.getMax()));
            break;
        case SUM:
            // Example: sums 10 and 5 give 15, which also becomes max, min and current, with the
            // count reset to 1.
            long sum = existsMetricValue.getSum() + duplicateMetricValue.getSum();
            existsMetricValue.setSum(sum);
            existsMetricValue.setMax(sum);
            existsMetricValue.setMin(sum);
            existsMetricValue.setCurrent(sum);
            existsMetricValue.setCount(1L);
            break;
        // Any other aggregator type keeps the existing value as it is and discards the duplicate's
        // value.
        default:
            logger.warn("The value[" + existsMetricValue.getCurrent() + "] for metric [" + exists.getMetricIdentifier().getName() + "], id[" +
                        exists.getMetricIdentifier().getId() + "]of type [" +
                        exists.getMetricIdentifier().getMetricAggregatorType()
                        + "] may not be the most current value.");

            break;
        }

    }

    @Override
    public String toString() {
        // Arrays are rendered through ArrayUtils.arrayFriendlyToString so that their contents
        // appear in the text.
        return "RawMetrics{" +
                "registeredMetrics=" + ArrayUtils.arrayFriendlyToString(registeredMetrics) +
                ", unregisteredMetrics=" + ArrayUtils.arrayFriendlyToString(unregisteredMetrics) +
                '}';
    }
}
