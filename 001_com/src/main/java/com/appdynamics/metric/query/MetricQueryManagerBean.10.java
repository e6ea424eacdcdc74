package com.appdynamics.metric.query;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.util.reflect.ClassUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean
        extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
        implements IMetricQueryManager, IMetricQueryManagerInternal {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());
    @SuppressWarnings("serial")
    private static final
    ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedStateForController
            = new ConcurrentHashMap<Long, EntityRegistrationLimitedEventState>() {
        {
            // Pre-seeded under key 1, so putIfAbsent for that key reuses this state instead of
            // installing a new one. The anonymous subclass with an instance initializer is why the
            // serial warning is suppressed.
            put(1L, new EntityRegistrationLimitedEventState());
        }
    };

    // These maps are static, so every pooled bean instance shares them. That is why they are
    // concurrent maps and why updates go through putIfAbsent and remove.
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> accountIdVsMetricRegLimitedState =
            new
                    ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> appIdVsMetricRegLimitedState = new
            ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, EntityRegistrationLimitedEventState> appIdVsCustomMetricRegLimitedState =
            new
                    ConcurrentHashMap<>();

    @Inject
    private IMetadataCache entityCache;

    @Inject
    private MetricMetadataService metricMetadataService;

    @Inject
    private MetricMetadataStatisticsService metricMetadataStatisticsService;

    @Inject
    private MetricDao metricDao;

    // Keys are lower-cased, so names that differ only in case collapse to one entry and the last
    // one wins. In the cache path, null protos are skipped, so unknown names are simply absent
    // from the result.
    private Map<String, Long> getMetricIdsByNameInternal(long appId, boolean useCache, Set<String> metricNames) {
        Map<String, Long> nameVsId = new HashMap<String, Long>();
        if (useCache) {
            List<Long> ids = entityCache.getMetricIdsByNames(appId, new ArrayList<String>(metricNames));
            List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(ids);
            for (MetricProto.Metric metric : metrics) {
                if (metric == null)
                    continue;
                nameVsId.put(metric.getName().toLowerCase(), metric.getId());
            }
        } else {
            Map<String, Long> nameToIdMap = metricDao.getMetricIdsByNames(appId, metricNames);
            for (Map.Entry<String, Long> entry : nameToIdMap.entrySet()) {
                nameVsId.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }

        return nameVsId;
    }

    private List<AccountWideMetricEntity> getAccountWideMetricsByName(long accountId, final Collection<String> names) {
        if (names.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> sha1OfNames = new ArrayList<>(names.size());
        for (String name : names) {
            sha1OfNames.add(AEntity.computeSha1ForStringLowerCase(name));
        }
        return getAccountWideMetricsBySHA1OfName(accountId, sha1OfNames, true);
    }

    private List<AccountWideMetricEntity> getAccountWideMetricsBySHA1OfName(long accountId, Collection<String>
            sha1OfNames, boolean cacheQuery) {
        // Returning early avoids running the query with an empty in-list.
        if (sha1OfNames.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = getEntityManager().createQuery("select e from AccountWideMetricEntity e where " +
                "e.account.id = :accountId and e.sha1OfName in (:sha1OfNames)");
        query.setParameter("accountId", accountId);
        if (cacheQuery) {
            // COMMIT flush mode keeps this query from flushing pending changes first, so rows
            // added or changed in the current persistence context but not yet flushed may not be
            // returned.
            query.setFlushMode(FlushModeType.COMMIT);
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.MetricsQueryCache");
            sha1OfNames = new ArrayList<>(sha1OfNames);
            // The list is copied before sorting so the caller's collection is never reordered.
            // Sorting makes the same set of hashes bind in the same order, so the cacheable query
            // can hit the same cache entry whatever order the caller used.
            Collections.sort((ArrayList<String>) sha1OfNames);
        }
        query.setParameter("sha1OfNames", sha1OfNames);
        return query.getResultList();
    }

    // Registers one metric per field name, using the same rollup, hole-handling and agent type for
    // all of them. With excludeFieldValues the names are clazz's static String field values minus
    // the given ones; otherwise the given values are the names. The returned ids line up with
    // fieldNames by index, which the trace loop relies on.
    private void registerApplicationMetrics(
            final long applicationId, final Class clazz, final MetricTimeRollupType timeRollupType,
            final MetricClusterRollupType clusterRollupType, final AgentType agentType, final boolean cacheMetrics,
            final boolean registerAsDiagnosticMetrics,
            final boolean createMetrics,
            final boolean excludeFieldValues,
            final
            // field values to exclude or field names to use, depending on excludeFieldValues
                    String... excludeOrIncludeFieldValues)
            throws ServerException {

        String[] fieldNames;
        if (excludeFieldValues) {
            fieldNames = ClassUtil.getStaticStringFieldValues(clazz, excludeOrIncludeFieldValues);
        } else {
            fieldNames = excludeOrIncludeFieldValues;
        }
        final long[] metrics;
        if (createMetrics) {
            long[] accountWideMetrics = null;
            if (agentType == AgentType.MACHINE_AGENT) {
                // for machine agent we want to also make entries to the hyper table defined by
                // AccountWideMetricEntity
                long accountId = _getCurrentAccountProto().getId();
                // For machine agents the account-wide ids are registered first and passed along so
                // each app metric can refer to its account-wide entry.
                accountWideMetrics = registerAccountWideMetricsDupsOk(accountId, fieldNames);
            }
            metrics = registerMetrics(applicationId, fieldNames,
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(timeRollupType, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(clusterRollupType, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(MetricHoleHandlingType.REGULAR_COUNTER, fieldNames.length),
                    com.fenvetra.ee.util.collections.ArrayUtils.createArrayContainingElement(agentType, fieldNames.length),
                    accountWideMetrics);
        } else {
            // Lookup only; nothing is created, and the cache is bypassed.
            metrics = getMetricIdsByName(applicationId, false, fieldNames);
        }
        if (LOGGER.isTraceEnabled()) {
            for (int i = 0; i < fieldNames.length; i++) {
                LOGGER.trace("called getMetricIdsByName for application id: {}, field: {} got " +
                                "metric ID: {}",
                        applicationId, fieldNames[i], metrics[i]);
            }
        }

        if (registerAsDiagnosticMetrics) {
            // Diagnostic registration is deferred until after a successful commit, so the reporter
            // never receives ids from a rolled-back transaction.
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    AgentDiagnosticMetricsReporter.getInstance()
                            .registerApplicationDiagnosticMetrics(applicationId, metrics);
                }
            });
        }
    }

    // Applications whose account is not in the cache do not contribute to the account-level
    // clearing, but their app-level counters and limit states are still cleared after commit.
    private void clearMetricRegistrationLimits(final Set<Long> applicationIds) {
        // here we impose a limit of so much metric data per application, if you remove an application
        // it should affect other applications the limits
        Set<Long> accountIds = new HashSet<Long>();
        for (Long applicationId : applicationIds) {
            AccountProto.Account account = entityCache.getAccountForApplication(applicationId);
            if (account != null) {
                accountIds.add(account.getId());
            }
        }
        accountsDeleted(accountIds);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (Long applicationId : applicationIds) {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    // if their is no custom metric registration limit exception it should be cleared
                    metricMetadataStatisticsService.invalidateRegisteredMetricsNumberApplication(applicationId);
                    appIdVsMetricRegLimitedState.remove(applicationId);
                    metricMetadataStatisticsService.invalidateRegisteredCustomMetricsNumberApplication
                            (applicationId);
                    appIdVsCustomMetricRegLimitedState.remove(applicationId);
                }
            }
        });
    }

    private void accountsDeleted(final Set<Long> accountIds) {
        // A null or empty set registers no listener at all, so the controller-level counter is not
        // invalidated either.
        if (accountIds == null || accountIds.isEmpty()) {
            return;
        }
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (Long accountId : accountIds) {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    // if their is no account limit exception it should be cleared
                    metricMetadataStatisticsService.invalidateRegisteredMetricsAccount(accountId);
                    accountIdVsMetricRegLimitedState.remove(accountId);
                    // If an account id equals the pre-seeded controller key, that entry is removed
                    // too.
                    accountIdVsMetricRegLimitedStateForController.remove(accountId);
                }
                // we back off from the entity limit
                metricMetadataStatisticsService.invalidateRegisteredMetricsNumberController();
            }
        });

    }

    private void deleteMetrics(Set<Long> objectIds, EntityType configMapEntityType) throws ServerException {
        if (objectIds.isEmpty()) {
            return;
        }
        Set<MetricQueryEntityDefinition> configEntities = new HashSet<>(objectIds.size());
        for (Long id : objectIds) {
            configEntities.add(new MetricQueryEntityDefinition(configMapEntityType, id));
        }
        deleteMetricsWithReferencesInternal(new HashSet(metricDao.getMetricIdsOfConfigMapEntities(null,
                                                                                                  configEntities,
                                                                                                  false, 0L, false)));
    }

    private void onUnresolvedBackendCallInfoDelete(Set<Long> objectIds) throws ServerException {
        EntityManager entityManager = getEntityManager();
        List<UnresolvedBackendCallInfoEntity> unresolvedBackends = new LinkedList<UnresolvedBackendCallInfoEntity>();
        for (long id : objectIds) {
            UnresolvedBackendCallInfoEntity callInfo = entityManager.find(UnresolvedBackendCallInfoEntity.class, id);
            // Ids with no row, or whose call info is already resolved, are skipped. Only
            // unresolved backends have their BACKEND metrics deleted, and an empty result ends in
            // the early return of deleteMetrics.
            if ((callInfo == null) || callInfo.isResolved()) {
                continue;
            }
            unresolvedBackends.add(callInfo);
        }
        deleteMetrics(AEntity.getIdSet(unresolvedBackends), EntityType.BACKEND);
    }

    private void onApplicationDiagnosticDataDelete(Set<Long> objectIds) throws ServerException {
        EntityManager entityManager = getEntityManager();
        Set<MetricQueryEntityDefinition> aDDEntities = new HashSet<>(objectIds.size());
        Query getAddByIds = entityManager.createNativeQuery("select e.id, e.diagnostic_type from " +
                "application_diagnostic_data e where e.id in (:ids)").setParameter("ids", objectIds);
        for (Object result : getAddByIds.getResultList()) {
            Object[] row = (Object[]) result;
            long id = ((Number) row[0]).longValue();
            String diagnosticTypeValue = (String) row[1];
            // The stored diagnostic_type must match an enum constant name exactly; otherwise
            // valueOf throws IllegalArgumentException and nothing is deleted.
            ApplicationDiagnosticDataType diagnosticType = ApplicationDiagnosticDataType.valueOf(diagnosticTypeValue);
            aDDEntities.add(new MetricQueryEntityDefinition(ApplicationDiagnosticDataEntity.getEntityTypeOfADDType
                    (diagnosticType),
                    id));
        }

        deleteMetricsWithReferencesInternal(new HashSet(metricDao.getMetricIdsOfConfigMapEntities(null, aDDEntities,
                false, 0L, false)));
    }

    private void updateDerivedMetric(long metId, MetricTimeRollupType timeRollupType,
                                     MetricClusterRollupType clusterRollupType,
                                     MetricHoleHandlingType holeType, long[] childIdList) {
        MetricEntity metricE = metricDao.findById(metId);
        metricE.setTimeRollupType(timeRollupType);
        metricE.setClusterRollupType(clusterRollupType);
        metricE.setHoleHandlingType(holeType);
        // collect the current child ids; those not added again are reported as obsolete in the update event
        Set<Long> obsoleteChildMetricIds = new HashSet<>(metricE.getNumChildMetrics());
        for (MetricEntity childMetricE : metricE.getChildMetrics()) {
            obsoleteChildMetricIds.add(childMetricE.getId());
        }

        // Children are cleared before re-adding, so the new list fully replaces the old one rather
        // than merging with it.
        metricE.clearChildMetrics();

        if (childIdList != null && childIdList.length > 0) {
            Long[] childIdsAsLong = ArrayUtils.toObject(childIdList);
            List<MetricEntity> childMetrics = metricDao.batchFindById(Arrays.asList(childIdsAsLong), false);
            for (MetricEntity child : childMetrics) {
                metricE.addChildMetric(child);
                obsoleteChildMetricIds.remove(child.getId());
            }
        }
        //Send event for metric update
        eventProcessor.enqueueEvent(MetricLifecycleEvent.newUpdateTypeInstance(metricE.getApplication().getAccount()
                        .getId(), Collections.singleton(metId),
                Collections.singletonMap(metId, obsoleteChildMetricIds)));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void updateDerivedMetrics(final long[] metricIds, final MetricTimeRollupType[] timeRollupTypes,
                                      final MetricClusterRollupType[] clusterRollupTypes,
                                      final MetricHoleHandlingType[] holeTypes, final long[] childIdList)
    {
        int pos = 0;
        // The type arrays are indexed in parallel with metricIds and must be at least as long. The
        // same childIdList is applied to every metric.
        for (long metricId : metricIds) {

            updateDerivedMetric(metricId, timeRollupTypes[pos], clusterRollupTypes[pos], holeTypes[pos], childIdList);
            pos++;
        }
    }

    private MetricItem[] getRollupTypesFromDB(long[] metricIdList) {
        MetricItem[] result = new MetricItem[metricIdList.length];
        Long[] idsAsLong = ArrayUtils.toObject(metricIdList);
        List<MetricEntity> entities = metricDao.batchFindById(Arrays.asList(idsAsLong), false);
        Map<Long, MetricEntity> metricEntityMap = new HashMap<>();
        for (MetricEntity entity : entities) {
            metricEntityMap.put(entity.getId(), entity);
        }

        // Results keep the input order. A single missing id aborts the whole call with
        // IllegalArgumentException, and duplicate ids each get their own item.
        int pos = 0;
        for (Long metricId : idsAsLong) {
            MetricEntity entity = metricEntityMap.get(metricId);
            if (entity == null) {
                throw new IllegalArgumentException("Metric does not exist: " + metricId);
            }

            result[pos] = new MetricItem((int) metricId.longValue(), null, entity.getTimeRollupType(),
                    entity.getClusterRollupType(),
                    entity.getHoleHandlingType());
            pos++;
        }

        return result;
    }

    /**
     * Get the IDs of the AccountWideMetricEntities that are referenced only by
     * one of the given metrics, so they can be deleted together with it.
     * Empty when multiple apps per machine is not enabled.
     */
    private Set<Long> getAccountWideMetricIdsToDelete(List<MetricEntity> metricEntities) {
        // When the flag is off, account-wide metrics are never deleted along with app metrics.
        if (!ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled()) {
            // if multiple App Per Machine is not enabled we do nothing
            return Collections.emptySet();
        }
        Set<Long> accountWideMetricsToDelete = new HashSet<>();
        for (MetricEntity metric : metricEntities) {
            AccountWideMetricEntity accountWideMetric = metric.getAccountWideMetric();
            if (accountWideMetric != null) {
                // we are only deleting sharedMetrics which will not leave orphans i.e.
                // we have to check if there is only one AppMetricEntity referencing this
                // account wide metric. If there is only one then this one will be deleted.
                if (1L == metricDao.countAppMetricsForAccountWideMetric(accountWideMetric.getId().longValue())) {
                    accountWideMetricsToDelete.add(accountWideMetric.getId());
                }
            }
        }
        return accountWideMetricsToDelete;
    }

    // Collects the affected apps and accounts, then invalidates their metric counters only after a
    // successful commit. Any exception is logged and swallowed, so it never fails the surrounding
    // delete.
    private void decrementCountOfRegisteredMetrics(Collection<MetricEntity> metrics) {

        try {
            final Set<Long> accountsWithDeletedMetrics = new HashSet<Long>();
            final Set<Long> appsWithDeletedMetrics = new HashSet<Long>();

            StringBuilder metricNamesForLogging = new StringBuilder();
            boolean loggable = LOGGER.isTraceEnabled();

            for (MetricEntity metric : metrics) {
                // Null entries are skipped. A metric whose application has no account still marks
                // the app but no account.
                if (metric == null) {
                    LOGGER.warn("ID000063 metric is null");
                    continue;
                }
                ApplicationEntity application = metric.getApplication();
                long appId = application.getId();
                if (loggable) {
                    metricNamesForLogging.append(metric.getName()).append(", Metric id: ").append(metric.getId())
                            .append
                                    (", Application id: ").append(appId)
                            .append(",");
                }

                appsWithDeletedMetrics.add(appId);

                AccountEntity accountEntity = application.getAccount();
                if (accountEntity == null) {
                    if (loggable) {
                        metricNamesForLogging.append(";");
                    }
                    LOGGER.error("ID000063 no account found for metric {}", metric.getId());
                    continue;
                }
                Long accountId = accountEntity.getId();
                if (loggable) {
                    metricNamesForLogging.append("Account id: ").append(accountId)
                            .append(";");
                }
                accountsWithDeletedMetrics.add(accountId);
            }
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // clear the counter cache so that the next time it gets updated, otherwise we have wrong data!
                    for (Long accountId : accountsWithDeletedMetrics) {
                        metricMetadataStatisticsService.invalidateRegisteredMetricsAccount(accountId);
                    }
                    for (Long appId : appsWithDeletedMetrics) {
                        metricMetadataStatisticsService.invalidateRegisteredMetricsNumberApplication(appId);
                        metricMetadataStatisticsService.invalidateRegisteredCustomMetricsNumberApplication(appId);
                    }
                    metricMetadataStatisticsService.invalidateRegisteredMetricsNumberController();
                }
            });
            if (loggable) {
                // Gated on trace level but written at info level. Each entry reads "name, Metric
                // id: X, Application id: Y," followed by "Account id: Z;" or just ";".
                LOGGER.info("ID000063 Metrics Deleted: " + metricNamesForLogging.toString());
            }
        } catch (Exception ex) {
            LOGGER.info("ID000063 decrementing count", ex);
        }
    }

    private void addToMetricRegistrationLimitedEventState(long limiterId,
                                                          long nodeId, long machineId,
                                                          long maxNumMetricRegistrationsAllowed,
                                                          EntityType limitType,
                                                          boolean isCustomMetricLimit) {
        EntityRegistrationLimitedEventState metricRegState = new EntityRegistrationLimitedEventState();
        final EntityRegistrationLimitedEventState prevMetricRegState;
        switch (limitType) {
            case CONTROLLER_INSTANCE:
                // putIfAbsent lets concurrent callers for the same limiter end up sharing one
                // state object. The freshly built state is used only when no earlier one existed.
                prevMetricRegState =
                        accountIdVsMetricRegLimitedStateForController.putIfAbsent(limiterId, metricRegState);
                break;
            case ACCOUNT:
                prevMetricRegState = accountIdVsMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                break;
            case APPLICATION:
                if (isCustomMetricLimit) {
                    prevMetricRegState = appIdVsCustomMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                } else {
                    prevMetricRegState = appIdVsMetricRegLimitedState.putIfAbsent(limiterId, metricRegState);
                }
                break;
            // Only CONTROLLER_INSTANCE, ACCOUNT and APPLICATION limit metric registration; any
            // other type is rejected.
            default:
                throw new IllegalArgumentException("EntityType " + limitType
                        + "does not limit metric registration but  was passed as limit " +
                        "type to addToMetricRegistrationLimitedEventState");
        }
        if (prevMetricRegState != null) {
            metricRegState = prevMetricRegState;
        }
        // The limit is overwritten with the latest value even on an existing state. A node id
        // takes precedence over a machine id, and if neither is positive only the limit is
        // updated.
        metricRegState.setLimitingAmount(maxNumMetricRegistrationsAllowed);
        // add the current id, there might be multiple app agents per application exceeding limit
        if (nodeId > 0) {
            metricRegState.addNodeIdForAppAgentExceedingLimit(nodeId);
        } else if (machineId > 0) {
            metricRegState.addMachineIdForMachineAgentExceedingLimit(machineId);
        }
    }
}
