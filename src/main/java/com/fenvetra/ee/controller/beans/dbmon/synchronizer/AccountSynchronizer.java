/*
 * Tracks, for one account, the last DBMon configuration state it has turned into sync events, and
 * emits only what changed since then. Each syncup pings the account's config store. When the
 * returned update time differs from the last synced one, it loads a fresh snapshot, diffs it
 * against the stored baseline, and posts the resulting events under a login. Two snapshot
 * references are kept: snapshot serves the config getters, while resettableSnapshot is the diff
 * baseline that reset() empties. Mutating methods are synchronized, and the fields are volatile so
 * the unsynchronized getters see the latest values.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.eventbus.EventBus;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.snapshots.DBMonAccountSnapshot;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.sun.enterprise.security.SecurityContext;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.Marker;

public final class AccountSynchronizer {

    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            AccountSynchronizer.class.getName(), 1, TimeUnit.MINUTES.toMillis(6),
            new Marker[]{Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION});

    private final long accountId;
    /**
     * Zero means the account has never synced or has been reset. DBMonServiceSynchronizer.get uses
     * this value to trigger an initial syncup.
     */
    private volatile long lastSyncTime = 0;
    private volatile DBMonAccountSnapshot snapshot;
    private volatile DBMonAccountSnapshot resettableSnapshot;


    protected AccountSynchronizer(final long accountId) {
        this.accountId = accountId;
        // Both references start at the same empty snapshot, so the first syncup diffs against
        // nothing and emits events for the account's whole state.
        this.resettableSnapshot = snapshot = DBMonAccountSnapshot.createInstance();
    }

    public synchronized void syncup(final IDBMonService dbMonService, final EventBus eventBus,
            final IMetadataCache metadataCache) throws Exception {

        ApplicationProto.Application app = metadataCache.getApplicationByNameAndAccountId("Database Monitoring",
                accountId);
        if (app == null) {
            return;
        }

        final long lastUpdateTime = dbMonService.dbMonitorConfigStore(accountId).ping();

        // An unchanged update time means the store has not moved since the last successful syncup,
        // so no snapshot is loaded.
        if (lastUpdateTime == lastSyncTime) {
            return;
        }

        final DBMonAccountSnapshot latest = DBMonAccountSnapshot.createInstance(accountId, dbMonService);
        // The diff is taken against resettableSnapshot, not snapshot. That is what lets reset()
        // force every event to be emitted again.
        final ImmutableList<SyncEvent> events = resettableSnapshot.difference(app.getId(), latest);
        if (!events.isEmpty()) {
            final UserLoginContext loginContext = new UserLoginContext();
            SecurityContext originalSecurityContext = SecurityContext.getCurrent();
            try {
                SecurityContext.setCurrent(new SecurityContext(loginContext.login(false)));
            } catch (Exception ex) {
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Failed to login, accountId: " + accountId, ex);
                throw ex;
            }

            try {
                for (SyncEvent syncEvent : events) {
                    // A failure rethrows out of the loop and leaves lastSyncTime and both
                    // snapshots unchanged. The next syncup therefore diffs against the same
                    // baseline and posts the events again.
                    try {
                        eventBus.post(syncEvent);
                    } catch (Exception ex) {
                        LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
                                "Failed to post event for details: " + syncEvent.getDetails(), ex);
                        throw ex;
                    }
                }
            } finally {
                try {
                    loginContext.logout();
                } catch (Exception ex) {
                    LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Failed to logout, accountId: " + accountId,
                            ex);
                    throw ex;
                } finally {
                    SecurityContext.reset(originalSecurityContext);
                }
            }
        }
        // State advances only after every event was posted, or when there were none. Both
        // references then point at the same snapshot again, which ends any pending reset.
        this.lastSyncTime = lastUpdateTime;
        this.snapshot = latest;
        this.resettableSnapshot = latest;
    }

    public synchronized void reset() {
        this.lastSyncTime = 0;
        // snapshot is left as it was, so the getters keep returning the last synced data while the
        // baseline is empty.
        this.resettableSnapshot = DBMonAccountSnapshot.createInstance();
    }

    long getLastSyncTime() {
        return lastSyncTime;
    }

    public ImmutableMap<Long, DBMonitorConfig> getDBMonConfigs() {
        return snapshot.getConfigs();
    }

    public ImmutableMultimap<Long, DBServer> getServersByConfig() {
        return snapshot.getServersByConfig();
    }
}
