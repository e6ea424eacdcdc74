/*
 * Keeps the controller's view of every account's database monitoring setup in step with the DBMon
 * service. One EventBus owned here carries SyncEvent objects to the metric tree, node and tier,
 * and metrics subscribers, and subscriber failures are routed to handleException for logging.
 * Per-account AccountSynchronizer instances live in a loading cache. They are driven by store
 * event bus notifications, by the periodic syncup() that asks the store which accounts changed
 * since the last request, and by get() for accounts never synced. validate() and evaluate() sweep
 * all active accounts through the validator and the server existence evaluator.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer;

import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers.MetricTreeSubscriber;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers.MetricsSubscriber;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers.NodeAndTierSubscriber;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.sun.enterprise.security.SecurityContext;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.Marker;

@Singleton
public class DBMonServiceSynchronizer implements SubscriberExceptionHandler {

    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            DBMonServiceSynchronizer.class.getName(), 1, TimeUnit.MINUTES.toMillis(6),
            new Marker[]{Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_MODIFIED_AFTER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_RESET,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_VALIDATE,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_EVALUATE,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION});

    private final IAccountManagerInternal accountMgr;
    private final EventBus eventBus;
    /**
     * Entries unused for five hours are dropped. A later request then builds a fresh synchronizer
     * with an empty baseline and lastSyncTime 0, so its next syncup emits events for the account's
     * whole state.
     */
    private final LoadingCache<Long, AccountSynchronizer> cache;
    private final AccountDataValidator dataValidator;
    private final DBServerExistenceEvaluator serverExistenceEvaluator;
    private final IMetadataCache metadataCache;
    /**
     * Holds the store time returned by the previous successful delta request and starts at 0.
     */
    private volatile long lastDeltaRequestTime;
    /**
     * Holds accounts still waiting for a successful syncup. The set is concurrent so syncup() can
     * remove entries through its iterator while reset() adds others.
     */
    private final Set<Long> unsynchedAccountIds = Sets.newConcurrentHashSet();

    @Inject
    private IDBMonService dbmonService;
    private DBMonStoreEventBus storeEventBus;

    @Inject
    public DBMonServiceSynchronizer(DBMonStoreEventBus storeEventBus, final IEventProcessorBus eventProcessor,
            final IAccountManagerInternal accountMgr, final IApplicationComponentManagerInternal appCompMgr,
            final IMetricQueryManagerInternal metricMgr, final IDBServerMetricQueryManagerInternal dbMetricMgr,
            final IConfigurationManagerInternal configMgr, final IMetadataCache metadataCache,
            final NodeDeleteService nodeDeleteService) {
        this.accountMgr = accountMgr;
        this.metadataCache = metadataCache;

        // Passing this makes handleException the bus's subscriber exception handler, so an
        // exception thrown by a subscriber is logged there rather than reaching the code that
        // posted the event.
        this.eventBus = new EventBus(this);
        this.eventBus.register(new MetricTreeSubscriber(eventProcessor));
        this.eventBus.register(new NodeAndTierSubscriber(appCompMgr, nodeDeleteService));
        this.eventBus.register(new MetricsSubscriber(metricMgr));

        this.cache = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.HOURS)
                .build(new CacheLoader<Long, AccountSynchronizer>() {

                    @Override
                    public AccountSynchronizer load(final Long accountId) throws Exception {
                        return new AccountSynchronizer(accountId);
                    }
                });

        this.dataValidator = new AccountDataValidator(accountMgr, metadataCache, appCompMgr, dbMetricMgr);
        this.serverExistenceEvaluator = new DBServerExistenceEvaluator(accountMgr, metadataCache, dbMetricMgr, configMgr);
        this.storeEventBus = storeEventBus;
        // Registering here lets storeModified receive account ids posted on the store event bus.
        storeEventBus.register(this);
    }

    /**
     * Failures are logged and swallowed. The account is not queued in unsynchedAccountIds here.
     */
    @Subscribe
    public void storeModified(final Long accountId) {
        try {
            cache.get(accountId).syncup(dbmonService, eventBus, metadataCache);
        } catch (Exception ex) {
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Failed to syncup account " + accountId, ex);
        }
    }

    /**
     * Saves the caller's security context and its account and identity overrides, then logs in as
     * a system user and clears the current account and identity ids before the store query. The
     * finally block restores all three whether the query succeeds or fails.
     */
    public void syncup() throws ServerException, LoginException {
        final UserLoginContext loginContext = new UserLoginContext("dbmonservice", "system", "");
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        final Long accountOverrideId = AControllerSessionBean.getCurrentAccountOverrideId();
        final Long identityOverrideId = AControllerSessionBean.getCurrentIdentityOverrideId();
        List<Long> currentTimeAndDelta;
        try {
            SecurityContext.setCurrent(new SecurityContext(loginContext.login(false)));
            AControllerSessionBean.resetCurrentAccountId();
            AControllerSessionBean.resetCurrentIdentityId();

            // The result holds the store's current time first, followed by the ids of accounts
            // modified after lastDeltaRequestTime.
            currentTimeAndDelta = dbmonService.dbMonitorConfigStore().getCurrentTimeAndAccountIdsModifiedAfter(
                    lastDeltaRequestTime);
        } catch (Exception ex) {
            //Just bail out and we will try again in the next iteration.
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_MODIFIED_AFTER, "Failed to syncup accounts modified after "
                    + lastDeltaRequestTime, ex);
            return;
        } finally {
            SecurityContext.reset(existingSecurityContext);
            loginContext.logout();

            if (accountOverrideId != null) {
                AControllerSessionBean.setCurrentAccountId(accountOverrideId);
            }
            if (identityOverrideId != null) {
                AControllerSessionBean.setCurrentIdentityId(identityOverrideId);
            }
        }

        // For example, [1700, 5, 9] gives delta [5, 9] and sets lastDeltaRequestTime to 1700. A
        // null first id, as in [1700, null], means every account, so all active account ids are
        // used instead.
        List<Long> delta = currentTimeAndDelta.subList(1, currentTimeAndDelta.size());
        if (!delta.isEmpty() && delta.get(0) == null) {
            //synch up with all accounts
            delta = accountMgr.getAllActiveAccountIds();
        }

        unsynchedAccountIds.addAll(delta);
        // Advanced only after the ids are queued, so an account that fails is still retried from
        // the set even though the next request asks only for later changes.
        lastDeltaRequestTime = currentTimeAndDelta.get(0);

        Long accountId = null;
        Iterator<Long> iter = unsynchedAccountIds.iterator();
        // Each id is removed only after its syncup succeeds. A failure is logged, stays in the set
        // for the next call, and does not stop the remaining accounts.
        while (iter.hasNext()) {
            try {
                accountId = iter.next();
                cache.get(accountId).syncup(dbmonService, eventBus, metadataCache);
                iter.remove();
            } catch (Exception ex) {
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
                        "Failed to syncup account for account-id: [" + accountId + "]", ex);
            }
        }
    }

    /**
     * Empties the account's diff baseline and queues the account, so the next syncup() posts
     * events again for all of its current state.
     */
    public void reset(final long accountId) {
        try {
            cache.get(accountId).reset();
            unsynchedAccountIds.add(accountId);

            LOGGER.info(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_RESET, "Reset account {}.", accountId);
        } catch (Exception ex) {
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_RESET,
                    "Failed to reset account for account-id: [" + accountId + "]", ex);
        }
    }

    /**
     * A failure for one account is logged, and the sweep continues with the next account.
     */
    public void validate() throws ServerException {
        for (long accountId : accountMgr.getAllActiveAccountIds()) {
            try {
                dataValidator.validate(accountId, dbmonService, eventBus);
            } catch (Exception ex) {
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_VALIDATE,
                        "Failed to validate account for account-id: [" + accountId + "]", ex);
            }
        }
    }

    /**
     * Uses the same per-account isolation as validate(), but through the server existence
     * evaluator.
     */
    public void evaluate() throws ServerException {
        for (long accountId : accountMgr.getAllActiveAccountIds()) {
            try {
                serverExistenceEvaluator.evaluate(accountId, dbmonService);
            } catch (Exception ex) {
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_EVALUATE,
                        "Failed to evaluate account for account-id: [" + accountId + "]", ex);
            }
        }
    }

    /**
     * A synchronizer whose lastSyncTime is 0 is synced first; that covers one that is new, rebuilt
     * after eviction, or reset. If that syncup fails, the instance is still returned and its
     * getters serve whatever snapshot it holds.
     */
    public AccountSynchronizer get(final long accountId) throws ExecutionException {
        AccountSynchronizer accountSynchronizer = cache.get(accountId);
        if (accountSynchronizer.getLastSyncTime() == 0) {
            try {
                accountSynchronizer.syncup(dbmonService, eventBus, metadataCache);
            } catch (Exception ex) {
                LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Failed to syncup account " + accountId, ex);
            }
        }
        return accountSynchronizer;
    }

    /**
     * The cast to SyncEvent relies on every event posted to this bus by the synchronizer and the
     * validator being a SyncEvent.
     */
    @Override
    public void handleException(Throwable e, SubscriberExceptionContext context) {
        Method method = context.getSubscriberMethod();
        String exceptionMessage = "Exception thrown by subscriber : ("
                + context.getSubscriber().getClass().getSimpleName() + ") subscriber-method : (" + method.getName()
                + ") event-details : (" + ((SyncEvent) context.getEvent()).getDetails();
        LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION, exceptionMessage, e);
    }
}
