/*
 * Caches transaction snapshot segments read through RequestDataRetriever in two Guava loading
 * caches, each with a size limit and access-based expiry taken from IConfigurationManagerInternal.
 * On a miss, getSnapshot loads every segment for a request GUID. That load also fills the
 * per-segment cache with copies that keep their snapshot data, and strips that data from the list
 * it caches. getRSD serves single segments by id, loads one row on a miss and hands back a copy.
 * Both lookups report timing and utilization metrics and turn any load failure into an empty
 * Optional.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.appdynamics.platform.logging.AgentReportingHelper.reportAverageMetric;

@Singleton
class SnapshotReadOptimizationCache {
    /**
     * Both caches share the configured expiry in minutes, counted from the last read or write of
     * an entry. Each loader delegates to a private load method, so misses go through the
     * retriever. requestDataRetriever is assigned after the caches are built; this works because
     * the loaders run only on later lookups.
     */
    @Inject
    SnapshotReadOptimizationCache(RequestDataRetriever requestDataRetriever,
                                  IConfigurationManagerInternal configManager) {
        rsdCacheMaximumSize = configManager.getSnapshotReadOptimizationCacheMaximumSizeRSD();
        rsdCache = CacheBuilder.newBuilder()
                .maximumSize(rsdCacheMaximumSize)
                .expireAfterAccess(configManager.getSnapshotReadOptimizationCacheExpirationMinute(), TimeUnit.MINUTES)
                .build(
                        new CacheLoader<RSDCacheKey, RequestSegmentData>() {
                            public RequestSegmentData load(RSDCacheKey key) {
                                return loadRSD(key);
                            }
                        });
        snapshotCacheMaximumSize = configManager.getSnapshotReadOptimizationCacheMaximumSizeSnapshot();
        snapshotCache = CacheBuilder.newBuilder()
                .maximumSize(snapshotCacheMaximumSize)
                .expireAfterAccess(configManager.getSnapshotReadOptimizationCacheExpirationMinute(), TimeUnit.MINUTES)
                .build(
                        new CacheLoader<SnapshotCacheKey, ArrayList<RequestSegmentData>>() {
                            public ArrayList<RequestSegmentData> load(SnapshotCacheKey key) {
                                return loadSnapshot(key);
                            }
                        });
        this.requestDataRetriever = requestDataRetriever;
        log.info("ID000583: SnapshotCache Created - snapshotCacheMaximumSize: " + snapshotCacheMaximumSize + ", rsdCacheMaximumSize: " + rsdCacheMaximumSize + ", cacheExpirationMinute: " + configManager.getSnapshotReadOptimizationCacheExpirationMinute());
    }

    /**
     * Returns the cached segment list for guid, loading it on a miss with trs as the time range.
     * Keys ignore trs, so a hit returns whatever the first load for that guid fetched, even if trs
     * now differs. The list is the cached instance itself, not a copy, and its segments carry no
     * snapshot data. Any load failure is logged and yields an empty Optional; Guava wraps loader
     * exceptions in an unchecked exception, which is caught here.
     */
    Optional<ArrayList<RequestSegmentData>> getSnapshot(String guid, TimeRangeSpecifier trs) {
        long startTime = System.currentTimeMillis();
        ArrayList<RequestSegmentData> snapshot = null;

        try {
            snapshot = snapshotCache.getUnchecked(new SnapshotCacheKey(guid, trs));
        } catch (Exception e) {
            log.info("ID000583: Exception while processing getSnapshot request - GUID: {}, TRS: {}." +
                    "Returning an empty array", guid, trs, e);
        }

        reportAverageMetric(GET_SNAPSHOT_TOTAL_TIME, System.currentTimeMillis() - startTime);
        reportAverageMetric(SNAPSHOT_CACHE_UTILIZATION, getSnapshotCacheUtilization());
        return Optional.ofNullable(snapshot);
    }

    /**
     * Returns one segment by id, with snapshot data when it has deep-dive data. A hit may come
     * from an entry that loadSnapshot seeded or from loadRSD. The caller always gets a fresh
     * clone, so top-level setters on the result do not touch the cached entry.
     */
    Optional<RequestSegmentData> getRSD(Long id, TimeRangeSpecifier trs) {
        long startTime = System.currentTimeMillis();
        RequestSegmentData requestSegmentData = null;

        try {
            RequestSegmentData cacheRef = rsdCache.getUnchecked(new RSDCacheKey(id, trs));
            requestSegmentData = clone(cacheRef);
        } catch (Exception e) {
            log.info("ID000583: Exception while processing getRSD request - ID: {}, TRS: {}.", id, trs, e);
        }

        reportAverageMetric(GET_RSD_TOTAL_TIME, System.currentTimeMillis() - startTime);
        reportAverageMetric(RSD_CACHE_UTILIZATION, getRSDCacheUtilization());

        return Optional.ofNullable(requestSegmentData);
    }

    @Getter
    @AllArgsConstructor
    static class SnapshotCacheKey {
        @NonNull String guid;
        @NonNull TimeRangeSpecifier trs;

        /**
         * TRS is not included in equality and hash code calculations.
         */
        @Override
        public boolean equals(Object o) {
            return guid.equals(((SnapshotCacheKey) o).getGuid());
        }

        @Override
        public int hashCode() {
            return guid.hashCode();
        }
    }

    /**
     * Same scheme keyed on the segment id, so an entry seeded by loadSnapshot under one time range
     * answers later lookups for that id under any range.
     */
    @Getter
    @AllArgsConstructor
    static class RSDCacheKey {
        @NonNull Long id;
        @NonNull TimeRangeSpecifier trs;

        /**
         * TRS is not included in equality and hash code calculations.
         */
        @Override
        public boolean equals(Object o) {
            return id.equals(((RSDCacheKey) o).getId());
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Loader for snapshotCache. It fetches every segment of the guid with snapshot data,
     * properties and exit calls, up to the row cap set in ControllerFlags.
     */
    private ArrayList<RequestSegmentData> loadSnapshot(SnapshotCacheKey key) {
        long startTime = System.currentTimeMillis();
        RequestSegmentDataFilter rsdFilter = buildSnapshotFilter(key);
        // The array is copied into a java.util.ArrayList because the cache's value type is
        // ArrayList, which Arrays.asList alone does not return.
        ArrayList<RequestSegmentData> snapshot = new ArrayList<>(Arrays.asList(requestDataRetriever.getRSDsOptimizedHelper(rsdFilter, null)));

        // Each segment goes into the RSD cache with its snapshot data; the snapshot list keeps them without it
        snapshot.forEach(x -> {
            // The clone must be taken before the next line clears the data. The clone gets its own
            // TransactionSnapshotData and CallGraph objects, so nulling the field on x leaves the
            // cached copy intact. Each put overwrites any older entry for the same id.
            rsdCache.put(new RSDCacheKey(x.getId(), key.getTrs()), clone(x));
            x.setSnapshotData(null);
        });

        reportAverageMetric(LOAD_SNAPSHOT_TOTAL_TIME, System.currentTimeMillis() - startTime);
        if (log.isDebugEnabled()) {
            // size * 1.0 forces floating-point division; 250 entries of a maximum of 1000 log
            // 0.25.
            log.debug("ID000583: SnapshotCache current statistics - {} / {}. {}% utilization",
                    snapshotCache.size(), snapshotCacheMaximumSize, snapshotCache.size() * 1.0 / snapshotCacheMaximumSize);
        }

        return snapshot;
    }

    /**
     * Loader for rsdCache, used for segments that no snapshot load has seeded. The filter caps the
     * result at one row, and that row is returned.
     */
    private RequestSegmentData loadRSD(RSDCacheKey key) {
        long startTime = System.currentTimeMillis();
        RequestSegmentDataFilter rsdFilter = buildRSDFilter(key);
        RequestSegmentData[] RSDs = requestDataRetriever.getRSDsOptimizedHelper(rsdFilter, null);

        reportAverageMetric(LOAD_RSD_TOTAL_TIME, System.currentTimeMillis() - startTime);
        if (log.isDebugEnabled()) {
            log.debug("ID000583: RSDCache current statistics - {} / {}. {}% utilization",
                    rsdCache.size(), rsdCacheMaximumSize, rsdCache.size() * 1.0 / rsdCacheMaximumSize);
        }

        // An empty result throws ArrayIndexOutOfBoundsException here, and getRSD turns it into an
        // empty Optional. Guava stores nothing for a failed load, so the next lookup tries again.
        return RSDs[0];
    }

    /**
     * Requests snapshot data, properties and exit calls for every segment of the guid in the key's
     * time range, capped by ControllerFlags.
     */
    RequestSegmentDataFilter buildSnapshotFilter(SnapshotCacheKey key) {
        // Build the filter.
        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setNeedSnaphotData(true);
        rsdFilter.setNeedProps(true);
        rsdFilter.setNeedExitCalls(true);
        rsdFilter.setRangeSpecifier(key.getTrs());
        rsdFilter.setGuids(key.getGuid());
        rsdFilter.setMaxRows(ControllerFlags.getInstance().getMaxRSDsToFetchForSingleSnapshot());

        return rsdFilter;
    }

    /**
     * Selects a single segment by id, with exit calls and snapshot data but without properties.
     * maxRows 1 matches loadRSD reading only the first element.
     */
    RequestSegmentDataFilter buildRSDFilter(RSDCacheKey key) {
        // Build the filter.
        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setNeedExitCalls(true);
        rsdFilter.setNeedSnaphotData(true);
        rsdFilter.setRangeSpecifier(key.getTrs());
        rsdFilter.setReqIds(new long[]{key.getId()});
        rsdFilter.setMaxRows(1);

        return rsdFilter;
    }

    /**
     * @return percentage of the cache's maximum size that is still free
     */
    private int getSnapshotCacheUtilization() {
        // The float cast keeps the fraction before flooring: 250 of 1000 gives floor((1 - 0.25) *
        // 100) = 75.
        return (int) Math.floor((1 - ((float) snapshotCache.size()) / snapshotCacheMaximumSize) * 100);
    }

    private int getRSDCacheUtilization() {
        return (int) Math.floor((1 - ((float) rsdCache.size()) / rsdCacheMaximumSize) * 100);
    }

    /**
     * Copies a segment field by field into a new object. Most values are copied by reference, so
     * lists, arrays and nested objects such as the call chain or exit calls stay shared with the
     * original. Only the snapshot data gets new TransactionSnapshotData and CallGraph wrappers.
     */
    private RequestSegmentData clone(RequestSegmentData orig) {
        RequestSegmentData requestSegmentData = new RequestSegmentData();
        requestSegmentData.setId(orig.getId());
        requestSegmentData.setServerStartTime(orig.getServerStartTime());
        requestSegmentData.setRequestGUID(orig.getRequestGUID());
        requestSegmentData.setApplicationComponentNodeId(orig.getApplicationComponentNodeId());
        requestSegmentData.setApplicationComponentId(orig.getApplicationComponentId());
        requestSegmentData.setApplicationId(orig.getApplicationId());
        requestSegmentData.setBusinessTransactionId(orig.getBusinessTransactionId());
        requestSegmentData.setFirstInChain(orig.isFirstInChain());
        requestSegmentData.setErrorOccured(orig.isErrorOccured());
        requestSegmentData.setErrorSummary(orig.getErrorSummary());
        requestSegmentData.setSummary(orig.getSummary());
        requestSegmentData.setTimeTakenInMilliSecs(orig.getTimeTakenInMilliSecs());
        requestSegmentData.setCpuTimeTakenInMilliSecs(orig.getCpuTimeTakenInMilliSecs());
        requestSegmentData.setHasDeepDiveData(orig.isHasDeepDiveData());

        TransactionSnapshotData transactionSnapshotData = null;
        // Snapshot data is copied only when the segment is flagged as having deep-dive data;
        // otherwise the clone has none, even if the original carried some. A non-null call graph
        // is required whenever snapshot data is present.
        if (orig.isHasDeepDiveData() && orig.getSnapshotData() != null) {
            CallGraph callGraph = new CallGraph();
            callGraph.setRoot(orig.getSnapshotData().getCallGraph().getRoot());
            callGraph.setCallElementQueue(orig.getSnapshotData().getCallGraph().getCallElementQueue());
            callGraph.setCustomSerialized(orig.getSnapshotData().getCallGraph().isCustomSerialized());
            callGraph.setCpuTimeEnabled(orig.getSnapshotData().getCallGraph().isCpuTimeEnabled());
            callGraph.setDataTruncated(orig.getSnapshotData().getCallGraph().isDataTruncated());
            callGraph.setDataTruncationMessage(orig.getSnapshotData().getCallGraph().getDataTruncationMessage());
            callGraph.setExcludedPackages(orig.getSnapshotData().getCallGraph().getExcludedPackages());
            callGraph.setExtendedCpuTimeEnabled(orig.getSnapshotData().getCallGraph().isExtendedCpuTimeEnabled());
            callGraph.setHotspotCallGraph(orig.getSnapshotData().getCallGraph().getHotspotCallGraph());
            callGraph.setNameValuePair(orig.getSnapshotData().getCallGraph().getNameValuePair());
            callGraph.setTotalElementCount(orig.getSnapshotData().getCallGraph().getTotalElementCount());

            transactionSnapshotData = new TransactionSnapshotData();
            transactionSnapshotData.setOriginalLength(orig.getSnapshotData().getOriginalLength());
            transactionSnapshotData.setCompressedData(orig.getSnapshotData().getCompressedData());
            transactionSnapshotData.setCallerStack(orig.getSnapshotData().getCallerStack());
            transactionSnapshotData.setCompressed(orig.getSnapshotData().isCompressed());
            transactionSnapshotData.setCallGraph(callGraph);
        }
        requestSegmentData.setSnapshotData(transactionSnapshotData);

        requestSegmentData.setCallChain(orig.getCallChain());
        requestSegmentData.setUnresolvedCallInCallChain(orig.isUnresolvedCallInCallChain());
        requestSegmentData.setAsync(orig.isAsync());
        requestSegmentData.setLocalID(orig.getLocalID());
        requestSegmentData.setUserExperience(orig.getUserExperience());
        requestSegmentData.setDiagnosticSessionGUID(orig.getDiagnosticSessionGUID());
        requestSegmentData.setDeepDivePolicy(orig.getDeepDivePolicy());
        requestSegmentData.setDelayedDeepDive(orig.isDelayedDeepDive());
        requestSegmentData.setDelayedDeepDiveOffSet(orig.getDelayedDeepDiveOffSet());
        requestSegmentData.setExitCallsDataTruncated(orig.isExitCallsDataTruncated());
        requestSegmentData.setExitCallsDataTruncationMessage(orig.getExitCallsDataTruncationMessage());
        requestSegmentData.setSnapshotExitSequence(orig.getSnapshotExitSequence());
        requestSegmentData.setURL(orig.getURL());
        requestSegmentData.setHttpSessionID(orig.getHttpSessionID());
        requestSegmentData.setSecurityID(orig.getSecurityID());
        requestSegmentData.setThreadID(orig.getThreadID());
        requestSegmentData.setThreadName(orig.getThreadName());
        requestSegmentData.setWarningThreshold(orig.getWarningThreshold());
        requestSegmentData.setCriticalThreshold(orig.getCriticalThreshold());
        requestSegmentData.setStallDump(orig.getStallDump());
        requestSegmentData.setLocalStartTime(orig.getLocalStartTime());
        requestSegmentData.setArchived(orig.isArchived());
        requestSegmentData.setTotalWaitTime(orig.getTotalWaitTime());
        requestSegmentData.setTotalBlockTime(orig.getTotalBlockTime());
        requestSegmentData.setSnapshotExitCalls(orig.getSnapshotExitCalls());

        return requestSegmentData;
    }

    private final RequestDataRetriever requestDataRetriever;
    /**
     * Kept next to the caches for the utilization metrics and debug logs.
     */
    private final int rsdCacheMaximumSize, snapshotCacheMaximumSize;
    /**
     * Holds segments with their snapshot data, keyed by id only; both loadRSD and loadSnapshot
     * fill it.
     */
    private final LoadingCache<SnapshotReadOptimizationCache.RSDCacheKey, RequestSegmentData> rsdCache;
    /**
     * Holds per-guid segment lists whose snapshot data has been cleared.
     */
    private final LoadingCache<SnapshotCacheKey, ArrayList<RequestSegmentData>> snapshotCache;

    private static final Logger log = LoggerFactory.getLogger(SnapshotReadOptimizationCache.class);

    /**
     * Metric paths passed to reportAverageMetric: times are milliseconds, and the utilization
     * values come from the two utilization methods.
     */
    private static final String GET_SNAPSHOT_TOTAL_TIME = "JVM|Snapshot|Cache|getSnapshot|Total Time";
    private static final String GET_RSD_TOTAL_TIME = "JVM|Snapshot|Cache|getRSD|Total Time";
    private static final String LOAD_SNAPSHOT_TOTAL_TIME = "JVM|Snapshot|Cache|loadSnapshot|Total Time";
    private static final String LOAD_RSD_TOTAL_TIME = "JVM|Snapshot|Cache|loadRSD|Total Time";
    private static final String SNAPSHOT_CACHE_UTILIZATION = "JVM|Snapshot|Cache|Utilization|snapshotCache (%)";
    private static final String RSD_CACHE_UTILIZATION = "JVM|Snapshot|Cache|Utilization|rsdCache (%)";
}
