/*
 * Moves the metrics of backend calls that have been resolved, or that came from federated
 * discovery, off the unresolved backend path and onto their target. The no-argument entry point
 * takes a global lock, fetches a capped batch of call ids from the DAO and passes them to the
 * set-based method, which runs in one transaction. For each call, that method queues a delete tree
 * event and asks the metric query manager to rewrite metrics within a shared deletion budget. It
 * decrements the call's merge counter when the call fits in the budget, and deletes all collected
 * metric ids in one batch at the end.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.event.BackendCallMetricTreeEvent;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.apm.db.federation.IFederationBackendInfoDao;
import com.google.common.base.Optional;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Fixes the metrics of resolved backend calls, moving them from the unresolved backend metrics to a
 * specific backend metric path.
 */
public class BackendMetricResolutionServiceImpl implements BackendMetricResolutionService {

    private static final Logger log = LoggerFactory.getLogger(BackendMetricResolutionServiceImpl.class);

    // The lock to ensure that only one metric fixer is running at a time
    public static final ReentrantLock metricFixerGlobalLock = new ReentrantLock();
    /**
     * Shared logger for per-backend warnings that can recur on every run; its limits are set by
     * the arguments passed to RepetitiveMessageLogManager.
     */
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.BACKEND_METRIC_RESOLUTION_SERVICE",
            2, TimeUnit.MINUTES.toMillis(1),
            new Marker[]{Markers.BACKEND_METRIC_RESOLUTION_SERVICE});


    private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
    private final ControllerFlags.DTO controllerFlags;
    /**
     * The EntityManager is taken from this provider at the start of each set-based run instead of
     * being held as a field.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final IMetricQueryManagerInternal metricManager;
    private final IEventProcessorBus eventProcessor;
    private final IConfigurationManagerInternal configManager;
    private final IFederationBackendInfoDao federationBackendInfoDao;
    private final IMetadataCache metadataCache;

    @Inject
    public BackendMetricResolutionServiceImpl(
            UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
            ControllerFlags.DTO controllerFlags,
            Provider<EntityManager> entityManagerProvider,
            IMetricQueryManagerInternal metricManager,
            IEventProcessorBus eventProcessor,
            IConfigurationManagerInternal configManager,
            IFederationBackendInfoDao federationBackendInfoDao,
            IMetadataCache metadataCache) {
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
        this.controllerFlags = controllerFlags;
        this.entityManagerProvider = entityManagerProvider;
        this.metricManager = metricManager;
        this.eventProcessor = eventProcessor;
        this.configManager = configManager;
        this.federationBackendInfoDao = federationBackendInfoDao;
        this.metadataCache = metadataCache;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void fixMetricsForResolvedBackendCalls() {
        // tryLock returns at once when the lock is held elsewhere, so an overlapping run is
        // skipped rather than queued behind the running one.
        if (!metricFixerGlobalLock.tryLock()) {
            return;
        }

        try {
            // One cap limits the combined size of the resolved and federated batches.
            int maxBackendsToResolve = this.controllerFlags.getMaxBackendsForFixMetricsForResolvedBackendCallsTask();
            Set<Long> callInfoSet = unresolvedBackendCallInfoDao.findAllResolvedCallsWithMetricCounter(maxBackendsToResolve);

            if (this.controllerFlags.isFederatedAppCorrelationEnabled()) {
                // Federated calls only fill the room left by the first batch; for example, a cap
                // of 100 with 70 resolved calls asks for at most 30 federated ones.
                Set<Long> fedCallInfo = unresolvedBackendCallInfoDao.findAllResolvedFederationCallsWithMetricCounter(maxBackendsToResolve - callInfoSet.size());
                callInfoSet.addAll(fedCallInfo);
            }

            // Nothing to fix; the finally block still releases the lock on this early return.
            if (callInfoSet.isEmpty()) {
                return;
            }

            // Optimistic locking conflicts are logged at debug level and any other failure at
            // error level, so no exception escapes this entry point.
            try {
                fixMetricsForResolvedBackendCalls(callInfoSet);
            } catch (ObjectVersionException oe) {
                log.debug("Optimistic locking exception ", oe);
            } catch (Exception e) {
                log.error("Exception in fixMetricsForResolvedBackendCall ", e);
            }
        } finally {
            // Releasing the lock in finally means an early return or exception cannot keep later
            // runs locked out.
            metricFixerGlobalLock.unlock();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void fixMetricsForResolvedBackendCalls(Set<Long> callIds) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Set<Long> metricIDsToDelete = new HashSet<>();
        int metricsDeleted;
        // Deletion budget for the whole batch: 0 stops before any call is processed, a negative
        // value never limits, and a positive value shrinks as metrics are deleted.
        int maxMetricsToDelete = configManager.getBackendConfigResolutionBatchSize();
        // The map is filled only when federated correlation is on; otherwise every federated call
        // finds no target application and is skipped with a warning.
        Map<Long, Long> backendIdToFedAppId = Collections.emptyMap();
        if (controllerFlags.isFederatedAppCorrelationEnabled()) {
            backendIdToFedAppId = federationBackendInfoDao.getMapFromBackendIdToFedAppId(callIds);
        }
        for (Long callId : callIds) {
            // The budget was used up by earlier calls, so the remaining ids are not processed in
            // this invocation.
            if (maxMetricsToDelete == 0) {
                break;
            }
            // Flushing and clearing before each find writes pending changes, such as the previous
            // call's counter decrement, and detaches earlier entities. This keeps the persistence
            // context from growing across the batch and makes find load the row again.
            entityManager.flush();
            entityManager.clear();
            UnresolvedBackendCallInfoEntity backend = entityManager.find(UnresolvedBackendCallInfoEntity.class, callId);
            // Ids with no row, or rows that are neither resolved nor federated, are passed over
            // without touching the budget.
            if (backend != null && (backend.isResolved() || backend.isFederatedDiscovery())) {
                // there are two cases: federation and non-federation
                Optional<Long> componentId = (backend.isFederatedDiscovery()) ? Optional.absent() :
                        Optional.of(backend.getResolvedComponent().getId());

                // applicationId is the application that owns the unresolved call; appIdOfBackend
                // is the application its metrics move to, which for federated calls comes from the
                // map instead of a component.
                long applicationId = backend.getApplication().getId();
                Optional<Long> appIdOfBackend = getApplicationIdOfBackend(backendIdToFedAppId, backend, componentId);
                // With no target application the metrics cannot be moved, so the call's counter is
                // left as it is.
                if (!appIdOfBackend.isPresent()) {
                    continue;
                }

                // The isDebugEnabled guard avoids building the String.format message when debug
                // logging is off.
                if (log.isDebugEnabled()) {
                    log.debug(String.format("Changing metrics as backend call id:%s is resolved to componentId:%s, discovered: %s",
                            callId, componentId, backend.getDiscovered()));
                }

                // The delete event for this call's metric tree is queued before the metrics are
                // rewritten, and is flagged as coming from this fixer.
                BackendCallMetricTreeEvent backendCallMetricTreeEvent = new BackendCallMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
                        backend.getApplication().getAccount().getId(),
                        applicationId,
                        callId);
                backendCallMetricTreeEvent.setFromFixMetricsForResolvedBackendCalls(true);
                eventProcessor.enqueueEvent(backendCallMetricTreeEvent);

                // Ids to delete build up in the shared metricIDsToDelete set across all calls and
                // are deleted only after the loop; the returned count is charged against the
                // budget.
                metricsDeleted = metricManager.fixMetricsOnBackendResolution(
                        applicationId,
                        backend.getId(),
                        appIdOfBackend.get(),
                        componentId,
                        metricIDsToDelete, maxMetricsToDelete, backend.isFederatedDiscovery());

                // If maximum number of metrics not reached then we are good to decrement
                // the counter to mark that we are done processing this call
                if (maxMetricsToDelete < 0 || metricsDeleted < maxMetricsToDelete) {
                    // With a budget of 50, deleting 20 decrements the counter, while deleting
                    // exactly 50 leaves it, so the call stays pending.
                    backend.decrementMergeMetricsCounter();
                }

                // A positive budget shrinks by the count and stops at 0, which ends the loop at
                // the next call; for example, 50 less 20 leaves 30, and 30 less 45 leaves 0. A
                // negative budget stays unchanged.
                maxMetricsToDelete = maxMetricsToDelete > 0 ? Math.max(maxMetricsToDelete - metricsDeleted, 0) :
                        maxMetricsToDelete;
            }

            // Thread.interrupted clears the interrupt flag while it checks it, and the metric ids
            // collected so far are still deleted after the break.
            if (Thread.interrupted()) {
                log.info("Stopping since thread was interrupted");
                break;
            }
        }

        // The flag chooses between deleting the collected metrics together with their references
        // and the path that deletes them without references.
        if (controllerFlags.isFixMetricsForResolvedBackendCallsDeleteMetricsWithDependencies()) {
            metricManager.deleteMetricsWithReferencesInternal(metricIDsToDelete);
        } else {
            metricManager.deleteMetricsNoReferencesInternal(metricIDsToDelete);
        }
        // The final flush writes the last processed call's counter decrement within the same
        // transaction.
        entityManager.flush();
    }

    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }

    /**
     * Returns the application that a call's metrics should move to. For a federated call it is the
     * call's entry in the backend-to-federated-application map. For any other call it is the
     * application that owns the resolved component's tier, taken from the metadata cache. The
     * result is absent on a miss, and a missing federation entry or component also logs a
     * repetitive warning.
     */
    private Optional<Long> getApplicationIdOfBackend(Map<Long, Long> backendIdToFedAppIds, UnresolvedBackendCallInfoEntity backend, Optional<Long> componentId) {
        Optional<Long> appId ;
        if (backend.isFederatedDiscovery()) {
            appId = Optional.fromNullable(backendIdToFedAppIds.get(backend.getId()));
            if (!appId.isPresent()) {
                repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN, "Can't find federation application for backend: {}",
                        backend.getId());
            }
        } else {
            if (!componentId.isPresent()) {
                repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN, "Non-federation backend {} has no component.",
                        backend.getId());
                return Optional.absent();
            }
            ApplicationProto.Application application = metadataCache.getApplicationForTier(componentId.get());
            // A tier with no cached application gives an absent result without a warning.
            appId = Optional.fromNullable(application == null ? null : application.getId());
        }
        return appId;
    }
}
