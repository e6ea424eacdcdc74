/*
 * Keeps one process-wide, in-memory index of process snapshot ids by application, component and
 * node, keyed by server start time, plus a set of archived snapshot ids. The instance is filled
 * from the database on the first successful refreshCache. After that it is kept current by
 * addProcSnapshotToCache on upload and removeSnapshot on delete. Each refresh also trims entries
 * older than the cache retention, but only once per purge interval. Counting cached requests is
 * not supported here and throws.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.utils.ProcessSnapshotDataFactory;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesLongsCacheContainer;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

public class ProcSnapMemoryDataStore extends RequestMemoryDataStore{

    private static final Logger logger = Logger.getLogger(ProcSnapMemoryDataStore.class.getName());

    private static final String METRIC_NAME = "Process Snapshots";

    private ProcSnapMemoryDataStore(){}

    /**
     * The single shared instance. The private constructor leaves getMemoryDataStore as the only
     * way to reach it.
     */
    private static final ProcSnapMemoryDataStore store = new ProcSnapMemoryDataStore();

    public static ProcSnapMemoryDataStore getMemoryDataStore(){
        return store;
    }

    /**
     * Indexes one snapshot id under its application, component and node ids at its server start
     * time, then advances the latest request time. firstUploadedId only changes while it is still
     * 0, so it keeps the first id ever added.
     */
    public void addProcSnapshotToCache(ProcessSnapshotDataSummary summary){
        long id = summary.getId();
        long time = summary.getServerStartTime();
        firstUploadedId.compareAndSet(0, id);
        requestByAppCache.add(InternedObjectsStore.intern(summary.getApplicationId()), time, id);
        requestByCompCache.add(InternedObjectsStore.intern(summary.getApplicationComponentId()), time, id);
        requestByNodeCache.add(InternedObjectsStore.intern(summary.getApplicationComponentNodeId()), time, id);
        updateLatestRequestTime(time);
    }

    @Override
    public int countCachedRequests(RequestSegmentDataFilter filter ){
        throw new IllegalStateException("ID000150 Should never be called on PSMDS");
    }

    /**
     * Removes the id from the archived set and from every time-series cache, so a deleted snapshot
     * no longer shows up in any index.
     */
    public void removeSnapshot(long requestId){
        archivedRequests.remove(requestId);
        for( MonitoredTimeSeriesLongsCacheContainer cache : allTimeSeriesCaches){
            cache.delete( requestId);
        }
    }

    /**
     * Stores the retention hours used by purgeOldRequests, loads from the database on the first
     * call only, and then purges.
     */
    @Override
    public void refreshCache(EntityManager em, int cacheRetention, int dbRetention) throws ServerException{
        hoursInCache = cacheRetention;
        hoursInDB = dbRetention;
        if(printDebugReady()){
            printCacheCounts();
            logger.info("PSD CACHE ITEM COUNT: "
                    + " PSD IDs: " + getCacheSize()
                    + "  count cache: " + getCountCacheSize());
        }
        init();
        purgeOldRequests();
    }

    @Override
    @VisibleForTesting
    public void printCacheCounts(){
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("PSDbyApp: %d\n", requestByAppCache.size()));
            sb.append(String.format("PSDbyComp: %d\n", requestByCompCache.size()));
            sb.append(String.format("PSDbyNode: %d\n", requestByNodeCache.size()));
            logger.fine("ProcSnapMemoryDataStore stats: "+sb.toString());
        }
    }

    /**
     * Synchronized and guarded by initialized, so the database load happens once even if refreshes
     * overlap. Archived ids are read only while that set is empty.
     */
    private synchronized void init() throws ServerException {
        if (initialized) {
            return;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();
        int count = 0;
        // collect archived snapshot ids first
        if (archivedRequests.isEmpty()) {
            Set<Long> tmpSet = new HashSet<Long>();
            qhelper.getProcessSnapshotDataRetriever().getArchivedRequestIds(tmpSet);
            // addAll keeps any entries already present in the set
            archivedRequests.addAll(tmpSet);
        }

        // collect snapshot summary only
        ProcessSnapshotDataSummary[] snapshotDataSummaries;

        // load the snapshot summaries, bounded by the max id of the summary table
        try {
            ProcessSnapshotFilter filter = new ProcessSnapshotFilter();
            initFilter(filter, "SELECT max(id) FROM process_snapshot_summary ");
            snapshotDataSummaries = qhelper.getProcessSnapshotDataRetriever().getProcessSnapshotsInternal(filter, false);
            count = snapshotDataSummaries.length;
        } catch (Exception e) {
            // A load failure is rethrown as DataCacheException before initialized is set, so the
            // next refresh tries again.
            throw new DataCacheException(e);
        }

        // add them to cache

        if (count > 0) {
            for (ProcessSnapshotDataSummary snapshotDataSummary : snapshotDataSummaries) {
                addProcSnapshotToCache(snapshotDataSummary);
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Added " + snapshotDataSummaries.length + " to process snapshot cache");
            }
        }

        initialized = true;
    }

    @Override
    @VisibleForTesting
    public void purgeOldRequests() {
        // The window is counted in minutes: the cached hours plus 15. For example, hoursInCache 2
        // gives 135. With latestRequestTime at 30000 minutes, oldTime is 29865, and the caches are
        // purged below 1,791,900,000 ms.
        int timeSize = 60 * hoursInCache + 15;

        int oldTime = latestRequestTime - timeSize;

           // purge at most once per 5 minutes
           long curTime = System.currentTimeMillis();
           final long intervalTime = PURGE_INTERVAL_IN_MINUTES * 60 * 1000;

           // lastPurgeTime is updated before the purge so later refreshes within the interval skip
           // it. Only the app, component and node caches are purged by time; the archived id set
           // is left as is. Their sizes are then reported under the Process Snapshots metric.
           if (curTime - lastPurgeTime > intervalTime) {
               lastPurgeTime = curTime;

               long oldTimeMillis = TimeUnit.MINUTES.toMillis(oldTime);
                      requestByAppCache.purge(oldTimeMillis);
                      requestByCompCache.purge(oldTimeMillis);
                      requestByNodeCache.purge(oldTimeMillis);
                   MonitoredTimeSeriesLongsCacheContainer.report(METRIC_NAME, new MonitoredTimeSeriesLongsCacheContainer[]{requestByAppCache,requestByCompCache,requestByNodeCache} );
           }
   }

    /**
     * Maps each message summary to a ProcessSnapshotDataSummary and adds it to the caches.
     */
    public void addProcSnapshotToCache(List<com.appdynamics.dis.snapshots.messages.ProcessSnapshotDataSummary> psds) {
        for (com.appdynamics.dis.snapshots.messages.ProcessSnapshotDataSummary procSnapDataSummary : psds) {
            addProcSnapshotToCache(ProcessSnapshotDataFactory.map(procSnapDataSummary));
        }
    }

}
