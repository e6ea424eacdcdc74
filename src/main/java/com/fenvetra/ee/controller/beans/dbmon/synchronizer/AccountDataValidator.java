/*
 * Checks one account's Database Monitoring application in the controller against the account's
 * data in the DBMon service, and replays any mismatches as sync events. A controller-side snapshot
 * is built from the metadata cache and the metric manager. That snapshot validates a snapshot
 * freshly loaded from the DBMon service, which gives a list of SyncEvent objects. When the list is
 * not empty, the events are posted to the caller's event bus under a login bound to the account.
 * The thread's previous security context is put back afterwards.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.eventbus.EventBus;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.snapshots.ControllerAccountSnapshot;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.snapshots.DBMonAccountSnapshot;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.sun.enterprise.security.SecurityContext;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.Marker;

public final class AccountDataValidator {
    /**
     * The logger is named after DBMonServiceSynchronizer rather than this class. It is built by
     * RepetitiveMessageLogManager with the arguments 1 and six minutes in milliseconds (360000),
     * plus the synchronizer and exception-handling markers.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            DBMonServiceSynchronizer.class.getName(), 1, TimeUnit.MINUTES.toMillis(6),
            new Marker[]{Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION});

    private final IAccountManagerInternal accountMgr;
    private final IMetadataCache metadataCache;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IDBServerMetricQueryManagerInternal dbMetricMgr;

    public AccountDataValidator(final IAccountManagerInternal accountMgr, final IMetadataCache metadataCache,
            final IApplicationComponentManagerInternal appCompMgr, final IDBServerMetricQueryManagerInternal dbMetricMgr) {
        this.accountMgr = accountMgr;
        this.metadataCache = metadataCache;
        this.appCompMgr = appCompMgr;
        this.dbMetricMgr = dbMetricMgr;
    }

    /**
     * Any exception from snapshot building, validation or the account lookup is logged and then
     * rethrown. An account with no application named Database Monitoring returns at once and
     * nothing is posted.
     */
    public void validate(final long accountId, final IDBMonService dbMonService, final EventBus eventBus) throws Exception {
        ApplicationProto.Application app = metadataCache.getApplicationByNameAndAccountId("Database Monitoring",
                accountId);
        if (app == null) {
            return;
        }
        List<SyncEvent> events;
        try {
            events = ControllerAccountSnapshot.createInstance(app.getId(), metadataCache, dbMetricMgr)
                    .validate(DBMonAccountSnapshot.createInstance(accountId, dbMonService));
        } catch (Exception ex) {
            final String msg = "Failed to create or validate account snapshot. AppId: " + app.getId() + " | accountId: "
                    + accountId;
            LOGGER.warn(msg, ex);
            throw ex;
        }
        // No mismatches means no login is needed, so the method stops here, before the account
        // lookup.
        if (events.isEmpty()) {
            return;
        }

        Account account;
        try {
            account = accountMgr.getAccountByIdInternal(accountId);
        } catch (Exception ex) {
            LOGGER.warn("Failed to to get account for accountId: " + accountId, ex);
            throw ex;
        }
        final UserLoginContext loginContext = new UserLoginContext("singularity-agent", account.getName(), "");
        // The current context is kept so the finally block can restore it. Without that, the
        // thread would keep running as the account's login after this call returns.
        SecurityContext originalSecurityContext = SecurityContext.getCurrent();
        SecurityContext.setCurrent(new SecurityContext(loginContext.login(false)));
        try {
            for (SyncEvent event : events) {
                eventBus.post(event);
            }
        } finally {
            // The nested finally makes the context reset run even when logout throws.
            try {
                loginContext.logout();
            } finally {
                SecurityContext.reset(originalSecurityContext);
            }
        }
    }
}
