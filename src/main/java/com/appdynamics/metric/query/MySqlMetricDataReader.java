/*
 * Reads metric data for sets of entity and metric IDs by splitting the metric IDs across a fixed
 * number of query tasks, running those tasks on a shared thread pool and merging their output per
 * entity. `read` partitions the input by metric ID, builds one `MySqlMetricQueryTask` per
 * non-empty partition, and takes a shared lock chosen by entity type and frequency. The lock is
 * either the backend or the frontend kind, depending on `backendQuery`. It is held while the tasks
 * run and is released in a finally block. Task results for the same entity are merged into one
 * collection.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.db.DataSourceProvider;
import com.appdynamics.metric.query.db.MetricDataTableLocks;
import com.appdynamics.metric.query.db.MySqlMetricQueryTask;
import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

public class MySqlMetricDataReader implements MetricDataReader {
    private final boolean backendQuery;
    private final int parallelThreads;
    /**
     * Resolved through the Guice injector when the reader is built; it is used only by rollup
     * reads, to turn the time range into a frequency.
     */
    private final CalcFrequencyBean calcFrequencyBean = GuiceEJBInjectorHolder.getInjector().getInstance(CalcFrequencyBean.class);

    public MySqlMetricDataReader(int parallelThreads, boolean backendQuery) {
        this.parallelThreads = parallelThreads;
        this.backendQuery = backendQuery;
    }

    /**
     * Generic arrays such as `SortedMap<Long, SortedSet<Long>>[]` cannot be created directly, so a
     * raw array is created and cast here; erasure means no element type check happens at runtime.
     */
    private static <T, U> T castUnchecked(U value) {
        return (T) value;
    }

    /**
     * Partition the given Map of entity IDs -> metric IDs into one Map of entity IDs -> metric IDs for each thread,
     * where each metric ID is assigned to a thread by its value.
     *
     * @param metricIdsByEntityId The mapping of entity IDs -> metric IDs.
     * @return An array of one mapping of entity IDs -> metric IDs per thread.
     */
    private SortedMap<Long, SortedSet<Long>>[] partitionQueryTargetsByMetricId(Map<Long, Set<Long>> metricIdsByEntityId) {
        // `parallelThreads` must be positive: the modulo below divides by it. Every slot gets its
        // own `TreeMap` up front so later lookups never see null, and each entity's keys come out
        // in ascending order.
        SortedMap<Long, SortedSet<Long>>[] partialMetricIdsByEntityIdsMaps = castUnchecked(new SortedMap[parallelThreads]);
        for (int threadPos = 0; threadPos < parallelThreads; threadPos++) {
            partialMetricIdsByEntityIdsMaps[threadPos] = new TreeMap<>();
        }

        // classify the query inputs into metric ID queries on a per thread basis
        for (Map.Entry<Long, Set<Long>> metricIdsByEntityIdEntry : metricIdsByEntityId.entrySet()) {
            Set<Long> metricIdSet = metricIdsByEntityIdEntry.getValue();
            // An entity with an empty metric set is skipped, so it lands in no partition and
            // produces no task input or result.
            if (!metricIdSet.isEmpty()) {
                for (Long metricId : metricIdSet) {
                    // Example with 4 threads: metric 10 goes to slot 2 and metric -7 to slot 3.
                    // The same entity can appear in several slots, each holding only the subset of
                    // its metric IDs that hashed there.
                    int threadPos = (int) (Math.abs(metricId) % parallelThreads);
                    SortedSet<Long> metricIds = partialMetricIdsByEntityIdsMaps[threadPos].computeIfAbsent(metricIdsByEntityIdEntry.getKey(), k -> new TreeSet<>());
                    metricIds.add(metricId);
                }
            }
        }
        return partialMetricIdsByEntityIdsMaps;
    }

    /**
     * Turns each non-empty partition into two parallel arrays, where `partialEntityIds[i]` owns
     * `partialMetricIds[i]`, in ascending entity order. Empty partitions yield no task, so the
     * list may hold fewer than `parallelThreads` tasks. `taskPos` is passed as the task's index.
     */
    private List<MySqlMetricQueryTask> assembleQueryTasks(DataSourceProvider shardConn, EntityType etype, SortedMap<Long, SortedSet<Long>>[] partialEntityIdMetricIdsMaps, TimeRangeSpecifier timeRangeSpecifier, int granularityMins, boolean rollupDataPoints, Duration timeoutValue) {
        List<MySqlMetricQueryTask> metricQueryTasks = new ArrayList<>(parallelThreads);
        for (int taskPos = 0; taskPos < parallelThreads; taskPos++) {
            SortedMap<Long, SortedSet<Long>> partialEntityIdMetricIdsMap = partialEntityIdMetricIdsMaps[taskPos];
            if (!partialEntityIdMetricIdsMap.isEmpty()) {
                //assigning the array sizes in accordance with map for each threaded metric task
                int partialEntityIdCount = partialEntityIdMetricIdsMap.size();
                long[] partialEntityIds = new long[partialEntityIdCount];
                SortedSet<Long>[] partialMetricIds = castUnchecked(new SortedSet[partialEntityIdCount]);
                int ii = 0;
                for (Map.Entry<Long, SortedSet<Long>> entityIdMetricIds : partialEntityIdMetricIdsMap.entrySet()) {
                    partialEntityIds[ii] = entityIdMetricIds.getKey();
                    partialMetricIds[ii] = entityIdMetricIds.getValue();
                    ii++;
                }
                metricQueryTasks.add(MySqlMetricQueryTask.createInstance(taskPos, shardConn, etype, partialEntityIds, partialMetricIds, timeRangeSpecifier, granularityMins, rollupDataPoints, timeoutValue));
            }
        }
        return metricQueryTasks;
    }

    @Override
    public Map<Long, Collection<MetricDataV2>> read(EntityType entityType, Map<Long, Set<Long>> metricIdsByEntityId, TimeRangeSpecifier timeRangeSpecifier, int granularityMins, boolean rollupDataPoints, Duration timeout) throws InternalServerException {

        // A fresh connection per call; its `getAllShardDataSources` method is passed to every task
        // as the data source provider.
        PerfDataConnection shardConn = new PerfDataConnection();

        SortedMap<Long, SortedSet<Long>>[] partialMetricIdsByEntityIdsMaps = partitionQueryTargetsByMetricId(metricIdsByEntityId);

        //For rollup queries the frequency is calculated from the time range; otherwise it comes from the requested granularity.
        //The frequency, together with the entity type, selects the query locks to take.
        MetricDataFrequency freq;
        List<MySqlMetricQueryTask> metricQueryTasks;
        if (rollupDataPoints) {
            freq = calcFrequencyBean.calcFrequency(timeRangeSpecifier.getTimeRange());
            // In this branch the caller's `granularityMins` is ignored; the tasks get the minute
            // count of the computed frequency instead.
            metricQueryTasks = assembleQueryTasks(shardConn::getAllShardDataSources, entityType, partialMetricIdsByEntityIdsMaps, timeRangeSpecifier, MetricDataFrequencyHelper.getFrequencyMinutes(freq), rollupDataPoints, timeout);
        } else {
            freq = MetricDataFrequency.fromMinutes(granularityMins);
            metricQueryTasks = assembleQueryTasks(shardConn::getAllShardDataSources, entityType, partialMetricIdsByEntityIdsMaps, timeRangeSpecifier, granularityMins, rollupDataPoints, timeout);
        }

        // The same `entityType` and `freq` must reach the matching release in the finally block,
        // so `freq` is fixed before the lock is taken and is not reassigned afterwards.
        if (backendQuery) {
            MetricDataTableLocks.acquireSharedBackendQueryLock(entityType, freq);
        } else {
            MetricDataTableLocks.acquireSharedFrontendQueryLock(entityType, freq);
        }
        try {
            Map<MySqlMetricQueryTask, Map<Long, List<MetricDataV2>>> results;
            try {
                // The tasks run on the pool returned by `PerfDataUtils`, with a maximum queue
                // delay read from `ControllerFlags`. The result maps each task to its own
                // entity-to-metric-data map.
                results = com.appdynamics.metric.query.db.PerfDataUtils.executeTasksStopOnExecutionException(PerfDataUtils.getThreadPool(), metricQueryTasks, ControllerFlags.getInstance().getPerfDataUtilTaskMaxQueueDelayInMillis());
            } catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping the exception, so code further up
                // can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new InternalServerException(e);
            } catch (ExecutionException e) {
                throw new InternalServerException(e);
            }


            Map<Long, Collection<MetricDataV2>> finalMap = new HashMap<>();
            //loop the map of entity ID, List<MetricDataV2> pairs
            for (Map<Long, List<MetricDataV2>> result : results.values()) {
                for (Map.Entry<Long, List<MetricDataV2>> entry : result.entrySet()) {
                    // A null list from a task adds nothing. An entity whose lists are all null is
                    // absent from the returned map.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    //get the collection of MetricDataV2 objects from the final map
                    Collection<MetricDataV2> finalMetrics = finalMap.get(entry.getKey());
                    //if there are no metrics against that entity, create a new CollectionGroup
                    if (finalMetrics == null) {
                        // One entity's metric IDs may be spread over several tasks, so the
                        // per-entity collection is created once and then receives the lists from
                        // every task that returned data for that entity.
                        finalMetrics = new CollectionGroup<>();
                        finalMap.put(entry.getKey(), finalMetrics);
                    }
                    finalMetrics.addAll(entry.getValue());
                }
            }
            return finalMap;
        } finally {
            if (backendQuery) {
                MetricDataTableLocks.releaseSharedBackendQueryLock(entityType, freq);
            } else {
                MetricDataTableLocks.releaseSharedFrontendQueryLock(entityType, freq);
            }
        }
    }

}
