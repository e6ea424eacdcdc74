/*
 * Turns database exit calls found in request-segment snapshots into query measurements, buffers
 * them in bounded per-account queues and later writes them in batches to the dbmon measurement
 * store. Data arrives through onMessage or collect, which keep only JDBC, ADO.NET and DB exit
 * calls whose backend ID is unresolved, look up the database server type through an expiring cache
 * and offer the result to the account's queue. processQueue drains the queues and rebuilds them
 * when the configured size limit changes, while invalidateDeletedAccounts discards queues for
 * accounts that are gone or when capture is off. The static queueSizeLimit is shared by every
 * queue load, so the constructor sets it before any queue can be created.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.dbmon.api.dtos.SnapshotQueryMeasurement;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.snapshots.dis.SnapshotSummaryListener;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

@Singleton
public class SnapshotQueryMeasurementCollector implements SnapshotSummaryListener {
    private static final Logger logger = Logger.getLogger(SnapshotQueryMeasurementCollector.class.getName());

    /**
     * Throttled logger used for warnings that can fire on every snapshot or every drain cycle, all
     * under the same message ID.
     */
    private static final RepetitiveMessageLogger repetitiveLogger = new RepetitiveMessageLogger(ServiceMarker.DBMON,
            ModuleMarker.SNAPSHOT_CORRELATION,
            LoggerFactory.getLogger(SnapshotQueryMeasurementCollector.class.getName()),
            5L, 60L, 500L);


    /**
     * Read from a system property once per instance; the caches built in the constructor take this
     * value, so changing the field afterwards does not change the expiry of an existing cache.
     */
    private volatile int cacheTTLInMinutes = Integer.getInteger("com.appdynamics.controller.snapshotQuery.collector.cacheTTLInMinutes", 5);
    /**
     * Idle time after which a per-account queue is evicted together with any measurements still in
     * it; the default is 30 seconds.
     */
    private volatile int readTTLInSeconds = Integer.getInteger("com.appdynamics.controller.snapshotQuery.collector.readTTLInSeconds", 30);
    /**
     * Exit-point types accepted for the plain DTO form of SnapshotExitCall.
     */
    private static final Set<TransactionExitPointType> SUPPORTED_EXIT_POINT_TYPES = Sets.immutableEnumSet(
        TransactionExitPointType.JDBC,
        TransactionExitPointType.ADODOTNET,
        TransactionExitPointType.DB);
    /**
     * The same three types for the protobuf message form, which uses a separate enum.
     */
    private static final Set<com.appdynamics.dis.snapshots.messages.TransactionExitPointType> SUPPORTED_EXIT_POINTS = Sets.immutableEnumSet(
        com.appdynamics.dis.snapshots.messages.TransactionExitPointType.JDBC,
        com.appdynamics.dis.snapshots.messages.TransactionExitPointType.ADODOTNET,
        com.appdynamics.dis.snapshots.messages.TransactionExitPointType.DB);

    private final IDBMonService dbMonService;
    private final IConfigurationManagerInternal configurationManager;
    private final IMetadataCache metadataCache;
    /**
     * One bounded queue per account ID, created on first get and evicted after readTTLInSeconds
     * without access.
     */
    private final LoadingCache<Long, BlockingQueue<SnapshotQueryMeasurement>> queues;
    /**
     * Caches a database server type per account and backend pair, including Optional.empty for
     * backends with no dbmon server, so unknown backends are not looked up again until the entry
     * expires after cacheTTLInMinutes.
     */
    private final LoadingCache<AccountIdBackendIdPair, Optional<DBServerType>> accountIdBackendIdToDBServerTypeCache;
    private static int queueSizeLimit;

    @Inject
    public SnapshotQueryMeasurementCollector(IDBMonService dbMonService,
                                             IConfigurationManagerInternal configurationManager,
                                             IMetadataCache metadataCache) {
        queues = CacheBuilder.newBuilder().expireAfterAccess(
                readTTLInSeconds, TimeUnit.SECONDS)
                .build(new CacheLoader<Long, BlockingQueue<SnapshotQueryMeasurement>>() {
                    @Override
                    public LinkedBlockingQueue<SnapshotQueryMeasurement> load(Long accountId) {
                        // Capacity comes from the static queueSizeLimit at load time;
                        // LinkedBlockingQueue rejects a capacity of zero or less.
                        return new LinkedBlockingQueue<SnapshotQueryMeasurement>(
                                queueSizeLimit);
                    }
                });
        accountIdBackendIdToDBServerTypeCache = CacheBuilder.newBuilder().expireAfterWrite(
                cacheTTLInMinutes, TimeUnit.MINUTES)
                .build(new CacheLoader<AccountIdBackendIdPair, Optional<DBServerType>>() {
                    @Override
                    public Optional<DBServerType> load(AccountIdBackendIdPair accountIdBackendId) {
                        // The loader asks the account's dbmon server store for the server
                        // registered under this backend ID; a null result becomes Optional.empty.
                        DBServer dbServer = dbMonService
                                .dbServerStore(accountIdBackendId.getAccountId())
                                .getByBackendId(accountIdBackendId.getBackendId());
                        if (dbServer != null) {
                            return Optional.of(dbServer.getType());
                        }
                        return Optional.empty();
                    }
                });
        this.configurationManager = configurationManager;
        this.dbMonService = dbMonService;
        this.metadataCache = metadataCache;
        // Safe to set after the caches are built because the queue loader reads this field only
        // when a queue is first loaded.
        queueSizeLimit = configurationManager.getSnapshotsQueueSizeLimit();
    }

    /**
     * Collect snapshots as Elastic Documents
     * @param rsdCollection request segment data collection, could be of type RequestSegmentData (JCORE Pojo) or
     *                      from com.appdynamics.dis.snapshots.messages.RequestSegmentData (proto obj).
     * @param accountId customer account ID
     */
    public void collect(Collection<?> rsdCollection, Long accountId) {
        // The outer catch keeps any failure inside the loop from reaching the snapshot listener,
        // so a bad batch is logged and dropped.
        try {
            // Counts measurements rejected because the account queue was full; it is reported once
            // after the whole collection is processed.
            int droppedCalls = 0;
            for (Object rsdObject : rsdCollection) {
                if (rsdObject == null) {
                    continue;
                }

                Collection<?> snapshotExitCalls;
                String snapshotGuid;
                long nodeId;
                long btId;
                long timestamp;

                // Both the plain DTO and the protobuf RequestSegmentData are handled and read into
                // the same local fields; any other element type is skipped.
                if (rsdObject instanceof RequestSegmentData) {
                    RequestSegmentData segment = (RequestSegmentData) rsdObject;
                    if (segment.getSnapshotExitCalls() == null) {
                        continue;
                    }
                    // The DTO holds exit calls in an array, which is wrapped so both forms can be
                    // iterated the same way.
                    snapshotExitCalls = Arrays.asList(segment.getSnapshotExitCalls());
                    snapshotGuid = segment.getRequestGUID();
                    nodeId = segment.getApplicationComponentNodeId();
                    btId = segment.getBusinessTransactionId();
                    timestamp = segment.getLocalStartTime();
                } else if (rsdObject instanceof com.appdynamics.dis.snapshots.messages.RequestSegmentData) {
                    com.appdynamics.dis.snapshots.messages.RequestSegmentData segment =
                        (com.appdynamics.dis.snapshots.messages.RequestSegmentData) rsdObject;
                    snapshotExitCalls = segment.getSnapshotExitCallsList();
                    snapshotGuid = segment.getRequestGUID();
                    nodeId = segment.getApplicationComponentNodeId();
                    btId = segment.getBusinessTransactionId();
                    timestamp = segment.getLocalStartTime();
                } else {
                    continue;
                }

                if (snapshotExitCalls == null) {
                    continue;
                }

                for (Object exitCallObject : snapshotExitCalls) {
                    if (exitCallObject == null) {
                        continue;
                    }

                    String dbBackendIdString;
                    String queryText;

                    if (exitCallObject instanceof SnapshotExitCall) {
                        SnapshotExitCall snapshotExitCall = (SnapshotExitCall) exitCallObject;
                        if (!SUPPORTED_EXIT_POINT_TYPES.contains(snapshotExitCall.getType())) {
                            continue;
                        }
                        dbBackendIdString = snapshotExitCall.getToComponentId();
                        queryText = snapshotExitCall.getDetailString();
                    } else if (exitCallObject instanceof com.appdynamics.dis.snapshots.messages.SnapshotExitCall) {
                        com.appdynamics.dis.snapshots.messages.SnapshotExitCall snapshotExitCall =
                            (com.appdynamics.dis.snapshots.messages.SnapshotExitCall) exitCallObject;
                        if (!SUPPORTED_EXIT_POINTS.contains(snapshotExitCall.getType())) {
                            continue;
                        }
                        dbBackendIdString = snapshotExitCall.getToComponentId();
                        queryText = snapshotExitCall.getDetailString();
                    } else {
                        continue;
                    }

                    // Skip records that do not have an unresolved backend ID
                    if (!dbBackendIdString.contains("{[UNRESOLVED][")) {
                        continue;
                    }
                    // Keeps only digits and dots, so a target such as "{[UNRESOLVED][42]}" becomes
                    // "42". A result that still contains a dot or is empty fails parseLong below
                    // and the call is skipped with a warning.
                    dbBackendIdString = dbBackendIdString.replaceAll("[^\\d.]", "");
                    long dbBackendId;
                    try {
                        dbBackendId = Long.parseLong(dbBackendIdString);
                    } catch (NumberFormatException e) {
                        logger.log(Level.WARNING, "DB Backend ID format unknown");
                        continue;
                    }

                    // This inner catch covers cache load failures and queue creation for a single
                    // exit call, so the remaining calls in the segment are still processed.
                    try {
                        Optional<DBServerType> dbServerType =
                            accountIdBackendIdToDBServerTypeCache.get(new AccountIdBackendIdPair(accountId, dbBackendId));
                        // Backends that are not registered as a dbmon database server produce no
                        // measurement.
                        if (!dbServerType.isPresent()) {
                            continue;
                        }

                        SnapshotQueryMeasurement snapshotQueryMeasurement = new SnapshotQueryMeasurement();
                        snapshotQueryMeasurement.setSnapshotGuid(snapshotGuid);
                        snapshotQueryMeasurement.setNodeId(nodeId);
                        snapshotQueryMeasurement.setBtId(btId);
                        snapshotQueryMeasurement.setTimestamp(timestamp);
                        snapshotQueryMeasurement.setQueryText(queryText);
                        snapshotQueryMeasurement.setDbServerType(dbServerType.get());
                        snapshotQueryMeasurement.setDbBackendId(dbBackendId);

                        // offer never blocks; it returns false when the queue is at capacity, and
                        // that measurement is lost and counted. The get creates the account queue
                        // on first use.
                        droppedCalls += queues.get(accountId).offer(snapshotQueryMeasurement) ? 0 : 1;
                    } catch (Exception e) {
                        repetitiveLogger.throttleWithArgumentLogWarn("ID000534", "Possibly Invalid Entry in LoadingCache", e);
                    }
                }
            }
            if (droppedCalls > 0) {
                repetitiveLogger.throttleWithArgumentLogWarn("ID000534", "Queue Full. " + droppedCalls +
                    " calls were dropped while pushing to queue. Ensure Queue is being processed and not too many Snapshots are being collected.");
            }
        } catch (Exception e) {
            repetitiveLogger.throttleWithArgumentLogWarn("ID000534", "Exception occurred while collecting data for Snapshot Correlation", e);
        }
    }

    /**
     * Returns at once when snapshot capture is disabled, so nothing is written and queues only
     * fill until they start dropping.
     */
    public void processQueue() {
        if (!configurationManager.isDBmonSnapshotsCaptureEnabled()) {
            return;
        }
        try {
            int snapshotWriteBatchSize = configurationManager.getSnapshotsWriteBatchSize();
            int snapshotReadBatchSize = configurationManager.getSnapshotsReadBatchSize();

            // For each account, the loop below sends batches of at most snapshotWriteBatchSize
            // until the queue is empty or readCounter reaches snapshotReadBatchSize. With a read
            // size of 1000, a write size of 100 and 250 queued items, it writes 100, 100 and 50,
            // then stops on the empty poll.
            for (long customerAccountId : queues.asMap().keySet()) {
                BlockingQueue<SnapshotQueryMeasurement> currentQueue = queues.get(customerAccountId);
                int readCounter = 0;
                boolean isQueueEmpty = currentQueue.isEmpty();
                // The read limit is checked only between batches, so one pass can take up to one
                // write batch beyond it; with a read size of 150 and a write size of 100, two
                // batches totalling 200 are sent.
                while (readCounter < snapshotReadBatchSize && !isQueueEmpty) {
                    Collection<SnapshotQueryMeasurement> snapshotQueryMeasurementsToSend =
                            new ArrayList<>(snapshotWriteBatchSize);
                    for (int writeCounter = 0; writeCounter < snapshotWriteBatchSize; writeCounter++) {
                        SnapshotQueryMeasurement measurement = currentQueue.poll();
                        if (measurement != null) {
                            readCounter++;
                            snapshotQueryMeasurementsToSend.add(measurement);
                        } else {
                            isQueueEmpty = true;
                            break;
                        }
                    }
                    // An empty batch means the queue was already drained, so nothing is written.
                    if (snapshotQueryMeasurementsToSend.size() == 0) {
                        break;
                    }
                    dbMonService.measurementStore(customerAccountId)
                            .writeSnapshotQuery(snapshotQueryMeasurementsToSend);
                }
            }

            // When the configured limit has changed, each non-empty queue is rebuilt: up to
            // newQueueSizeLimit entries move into a temporary queue, the cache entry is reloaded
            // and the entries are moved back.
            int newQueueSizeLimit = configurationManager.getSnapshotsQueueSizeLimit();
            if (newQueueSizeLimit != queueSizeLimit) {
                for (long customerAccountId : queues.asMap().keySet()) {
                    try {
                        if (queues.get(customerAccountId).size() > 0) {
                            // Entries beyond the new limit stay in the old queue when it is
                            // replaced, so they are discarded.
                            if (queues.get(customerAccountId).size() > newQueueSizeLimit) {
                                logger.log(Level.WARNING, "New Queue Size is too small." +
                                    " Few snapshots will be dropped.");
                            }
                            BlockingQueue<SnapshotQueryMeasurement> newList =
                                    new LinkedBlockingQueue<>(newQueueSizeLimit);
                            queues.get(customerAccountId).drainTo(newList, newQueueSizeLimit);
                            // refresh reloads the cache entry through the loader, replacing the
                            // account's queue with a newly created empty one.
                            queues.refresh(customerAccountId);
                            newList.drainTo(queues.get(customerAccountId));
                        } else {
                            queues.refresh(customerAccountId);
                        }
                    } catch (Exception e) {
                        repetitiveLogger.throttleWithArgumentLogWarn("ID000534", "Error occurred while resizing. Few snapshots may be dropped.", e);
                        queues.refresh(customerAccountId);
                    } finally {
                        // Runs for every account whether or not its resize succeeded.
                        queueSizeLimit = newQueueSizeLimit;
                    }
                }
            }
        } catch (Exception e) {
            repetitiveLogger.throttleWithArgumentLogWarn("ID000534", "Error while sending SnapshotQueryMeasurements to ElasticSearch", e);
        }
    }

    /**
     * Called separately from processQueue; with capture disabled it discards every queue and
     * anything still buffered.
     */
    public void invalidateDeletedAccounts() {
        if (!configurationManager.isDBmonSnapshotsCaptureEnabled()) {
            if (queues.size() > 0) {
                queues.invalidateAll();
            }
        } else {
            try {
                int newQueueSizeLimit = configurationManager.getSnapshotsQueueSizeLimit();
                // A changed size limit here discards all queues and their contents and skips the
                // deleted-account check for this run.
                if (newQueueSizeLimit != queueSizeLimit) {
                    queues.invalidateAll();
                    logger.log(Level.WARNING, "Queue Size changed . all snapshots were dropped that were in queue.");
                    return;
                }
                Set<Long> accountsInCache = queues.asMap().keySet();
                for (long accountId : accountsInCache) {
                    // An account missing from the metadata cache is treated as deleted and its
                    // queue is removed along with any queued measurements.
                    AccountProto.Account account = metadataCache.getAccountById(accountId);
                    if (account == null) {
                        queues.invalidate(accountId);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occurred while invalidating deleted accounts from Cache", e);
            }
        }
    }

    /**
     * Cache key for the server-type cache; two keys are equal when both IDs match.
     */
    private class AccountIdBackendIdPair {

        private long accountId;
        private long backendId;

        public AccountIdBackendIdPair(long accountId, long backendId) {
            this.accountId = accountId;
            this.backendId = backendId;
        }

        public long getAccountId() {
            return accountId;
        }

        public long getBackendId() {
            return backendId;
        }

        @Override
        public int hashCode() {
            // XOR of the two IDs cut to an int, so account 5 with backend 3 hashes to 6; pairs
            // whose XOR is the same share a bucket but stay distinct through equals.
            return (int) (accountId ^ backendId);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AccountIdBackendIdPair)) {
                return false;
            }
            AccountIdBackendIdPair accountIdBackendIdPair = (AccountIdBackendIdPair) o;
            return (accountId == accountIdBackendIdPair.getAccountId()
                && backendId == accountIdBackendIdPair.getBackendId());
        }
    }

    /**
     * Collects only while capture is enabled; the account ID from the message header is widened to
     * long for the queue key.
     */
    @Override
    public void onMessage(SnapshotSummary snapshots) {
        if (this.configurationManager.isDBmonSnapshotsCaptureEnabled()) {
            this.collect(snapshots.getRsdsList(), (long) snapshots.getHeader().getRequestContext().getAccount().getId());
        }
    }

    @Override
    public boolean isInterestedIn(SnapshotSummary packet) {
        return packet.getRsdsCount() > 0;
    }

    @Override
    public String getName() {
        return "RequestSegmentData";
    }
}
