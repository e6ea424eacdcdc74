/*
 * Keeps a single process-wide in-memory index of machine snapshot ids, grouped by machine and
 * positioned by controller time, plus a set of ids known to be archived. The first refreshCache
 * call loads existing rows from the database through init, and later calls only trim the cache.
 * Live snapshots arrive through addSnapshotToCache, from the inserter side or as listener message
 * lists. Queries read ids through getCachedSnapshotIds. firstUploadedId links live adds and the
 * initial load, so rows already added live are not loaded again.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.dis.snapshots.messages.MachineSnapshotDataSummary;
import com.appdynamics.dis.snapshots.utils.MachineSnapshotDataFactory;
import com.appdynamics.platform.services.cache.MemoryEfficientLongSet;
import com.appdynamics.platform.services.cache.MonitoredTimeSeriesLongsCacheContainer;
import com.appdynamics.platform.services.cache.TimeSeriesLongsCache;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;

public class MachineSnapshotMemoryDataStore extends MemoryDataStore implements IMachineSnapshotMemoryDataStore {

    private static final Logger logger = Logger.getLogger(MachineSnapshotMemoryDataStore.class.getName());
    private boolean initialized = false;
    private static final String METRIC_NAME = "MachineSnapshot";
    /**
     * Id of the first snapshot added live since start or since clearCache; 0 means none yet.
     */
    private AtomicLong firstUploadedId = new AtomicLong(0);
    /**
     * Newest controller time seen, in whole minutes, as returned by milliToMin. purgeOldSnapshots
     * measures the cache window back from this value, not from the wall clock.
     */
    private volatile int latestSnapshotTime = 0;
    /**
     * Cache retention in hours, 24 until refreshCache supplies a value.
     */
    private volatile int hoursInCache = 24;
    private long lastPurgeTime = 0;

    private MonitoredTimeSeriesLongsCacheContainer<Long> snapshotsByMachineCache = MonitoredTimeSeriesLongsCacheContainer.createForMinuteGranularity();

    /**
     * Ids of snapshots known to be archived.
     */
    private final MemoryEfficientLongSet archivedSnapshots = MemoryEfficientLongSet.of(16);

    private MachineSnapshotMemoryDataStore() {}

    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    private static final MachineSnapshotMemoryDataStore store = new MachineSnapshotMemoryDataStore();

    public static MachineSnapshotMemoryDataStore getMemoryDataStore () {
        return store;
    }

    /**
     * Synchronized so only one thread loads. If the database read throws, it is wrapped in
     * DataCacheException and initialized stays false, so the next refreshCache tries again.
     * Archived ids are loaded only while the archived set is empty.
     */
    private synchronized void init() throws ServerException {
        if(initialized) {
            return;
        }

        PerfDataPersistor qhelper = new PerfDataPersistor();

        if (archivedSnapshots.isEmpty()) {
            archivedSnapshots.addAll(qhelper.getMachineSnapshotDataRetriever().getArchivedSnapshotIds());
        }

        AgentAPI.MachineSnapshotDataSummary[] snapshotSummaries = null;

        try {
            MachineSnapshotFilter filter = new MachineSnapshotFilter();

            initFilter(filter, "SELECT max(id) FROM machine_snapshot_summary ");
            snapshotSummaries = qhelper.getMachineSnapshotDataRetriever().getMachineSnapshotsInternal(filter, false, false);

        } catch (Exception e) {
            throw new DataCacheException(e);
        }

        if (!ArrayUtils.isEmpty(snapshotSummaries)) {
            for (AgentAPI.MachineSnapshotDataSummary snapshotSummary : snapshotSummaries) {
                addSnapshotToCache(snapshotSummary);
            }
        }

        initialized = true;
        logger.info("Machine Snapshot Cache successfully initialized!");
    }

    private void initFilter(MachineSnapshotFilter filter, String startQuery) throws DataCacheException {
        TimeRangeSpecifier range = new TimeRangeSpecifier();

        range.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        // The time range spans from the epoch to now, so only the id bounds limit the load.
        range.setStartTime(new Date(0));
        range.setEndTime(new Date(System.currentTimeMillis()));

        filter.setRangeSpecifier(range);

        // Only ids below the first live id are loaded. For example, a first live id of 500 sets an
        // end id of 499.
        if (firstUploadedId.get() > 0) {
            filter.setEndSnapshotId(firstUploadedId.get() - 1);
        }

        // The start id comes from MemoryDataStoreUtil using the max(id) query passed in by init.
        long startSnapshotId = MemoryDataStoreUtil.adjustStartingId(startQuery, logger);
        filter.setStartSnapshotId(startSnapshotId);

        filter.setMaxRows(Integer.MAX_VALUE);
    }

    /**
     * The retention is set before init and purge, so trimming uses the new window. The entity
     * manager and dbRetention are not read here.
     */
    public void refreshCache(EntityManager unused, int cacheRetention, int dbRetention) throws ServerException {
        hoursInCache = cacheRetention;
        init();
        purgeOldSnapshots();
    }

    @Override
    public void addSnapshotToCache(AgentAPI.MachineSnapshotDataSummary snapshotSummary) {
        // compareAndSet succeeds only while the value is 0, so only the first id after a start or
        // clear is kept.
        firstUploadedId.compareAndSet(0, snapshotSummary.getId()); // set the id of first upload snapshot after controller start.
        snapshotsByMachineCache.add(InternedObjectsStore.intern(snapshotSummary.getMachineId()), snapshotSummary.getId(), snapshotSummary.getControllerTime());
        int timeInMins = PerfDataUtils.milliToMin(snapshotSummary.getControllerTime());

        // The lock makes the compare and the write one step, so a concurrent smaller time cannot
        // overwrite a larger one.
        synchronized (this) {
            if (latestSnapshotTime < timeInMins) {
                latestSnapshotTime = timeInMins;
            }
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Added machine snapshot with id: " + snapshotSummary.getId() + " to cache.");
        }
    }

    @Override
    public boolean isArchived(long snapshotId) {
        return archivedSnapshots.contains(snapshotId);
    }

    @Override
    public void markAsArchived(Set<Long> ids) {
        archivedSnapshots.addAll(ids);
    }

    @Override
    public int getRetentionPeriod() {
        return hoursInCache;
    }

    @Override
    public void removeSnapshot(long snapshotId) {
        archivedSnapshots.remove(snapshotId);
        snapshotsByMachineCache.delete(snapshotId);
    }

    @Override
    public void clearCache() {
        initialized = false;
        latestSnapshotTime = 0;
        archivedSnapshots.clear();
        firstUploadedId.set(0);
        snapshotsByMachineCache.clear();
    }

    @Override
    public Set<Long> getCachedSnapshotIds(MachineSnapshotFilter filter) {
        TimeRange range = filter.getRangeSpecifier().getTimeRange();

        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        long startId = filter.getStartSnapshotId();
        long endId = filter.getEndSnapshotId();

        if (endId <= 0) {
            endId = Long.MAX_VALUE;
        }

        int maxRows = filter.getMaxRows();

        if (maxRows <= 0) {
            maxRows = 1000000;
        }

        Set<Long> resultSet = new HashSet<Long>();

        snapshotsByMachineCache.collect(false,  ArrayUtils.toObject(filter.getMachineIds()), resultSet, startTime, endTime, startId, endId);

        if (filter.hasNonCacheableItems()) {
            // Filters that cannot be served from the cache limit the rows taken from it
            maxRows = 10000;
        }

        if (resultSet.size() <= maxRows) {
            return resultSet;
        }

        ArrayList<Long> sortedList = new ArrayList<Long>(resultSet);
        // Ascending sort, so the tail sublist holds the largest ids.
        Collections.sort(sortedList);
        resultSet.clear();
        resultSet.addAll(sortedList.subList(sortedList.size() - maxRows, sortedList.size()));
        logger.fine("Machine Snapshot Cache: retrieved " + resultSet.size() + " from cache");

        return resultSet;
    }

    @Override
    public int getLatestSnapshotTime() {
        return latestSnapshotTime;
    }

    private void purgeOldSnapshots() {
        // With 24 hours the window is 60*24+15 = 1455 minutes. Entries older than
        // latestSnapshotTime minus 1455 minutes, converted to milliseconds, are purged.
        int cacheWindowSize = 60 * hoursInCache + 15;
        int oldestAllowedSnapshotTimestampInCache = latestSnapshotTime - cacheWindowSize;
        long curTime = ClockUtils.getCurrentTime();
        long intervalTime = 1000 * 60 * PURGE_INTERVAL_IN_MINUTES; // 5 minutes
        // Purging and metric reporting run at most once per purge interval. Calls in between
        // change nothing.
        if (curTime - lastPurgeTime > intervalTime) {
            lastPurgeTime = curTime;
            snapshotsByMachineCache.purge(TimeUnit.MINUTES.toMillis(oldestAllowedSnapshotTimestampInCache));
            MonitoredTimeSeriesLongsCacheContainer.report(METRIC_NAME, snapshotsByMachineCache);
        }
    }

    @Override
    public void dumpCache(MachineSnapshotFilter filter, PrintWriter out) {
        long[] machineIds = filter.getMachineIds();
        if (ArrayUtils.isEmpty(machineIds)) {
            return;
        }

        TimeRange range = filter.getRangeSpecifier().getTimeRange();

        long startTimeMillis = range.getStartTime().getTime();
        long endTimeMillis = range.getEndTime().getTime();

        logger.info("Printing Machine cache for the time range : StartTime = " + range.getStartTime() + " EndTime = " + range.getEndTime());

        for (long machine : machineIds) {
            TimeSeriesLongsCache tslc = snapshotsByMachineCache.get(machine);
            if (tslc != null) {
                String debugPrint = tslc.debugPrint(startTimeMillis, endTimeMillis);
                if (!debugPrint.isEmpty()) {
                    out.print(" Machine: " + machine);
                    out.print(debugPrint);
                }

            }
        }
    }

    /**
     * Each message summary is mapped to the agent API form and added one at a time, with the same
     * firstUploadedId and latest-time handling.
     */
    public void addSnapshotToCache(List<MachineSnapshotDataSummary> msds) {
        for (MachineSnapshotDataSummary dataSummary : msds) {
            addSnapshotToCache(MachineSnapshotDataFactory.map(dataSummary));
        }
    }
}
