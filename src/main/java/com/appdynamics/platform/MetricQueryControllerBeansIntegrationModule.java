/*
 * Wires the metric query code into the controller through Guice by exposing controller managers,
 * the metadata cache and persistence behind the TemporaryControllerBeansBridge,
 * TemporaryMetricEntityLookupControllerBeansBridge and BlitzConfiguration interfaces. Each
 * provider method builds a new adapter that mostly forwards call by call. Where the underlying
 * call needs it, the adapter turns a null into ObjectNotFoundException, returns early on empty
 * input or maps an exception. The BlitzConfiguration adapter reads through a supplier on every
 * getter and keeps no values of its own. configure() subscribes one singleton listener to every
 * observable configuration key, and that listener pushes each changed name and value into
 * MetricQueryAdminService at runtime.
 */
package com.appdynamics.platform;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.appdynamics.configuration.ConfigurationChangeModule;
import com.appdynamics.configuration.IConfigurationChangeListener;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.metric.query.MySqlMetricDataReader;
import com.appdynamics.metric.query.MySqlZeroFillMetricDataReader;
import com.appdynamics.metric.query.config.ConfigValue;
import com.appdynamics.metric.query.config.ConfigurationUtils;
import com.appdynamics.metric.query.db.MetricDataCacheTestContext;
import com.appdynamics.metric.query.spi.BlitzConfiguration;
import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.metric.query.spi.TemporaryControllerBeansBridge;
import com.appdynamics.metric.query.spi.TemporaryMetricEntityLookupControllerBeansBridge;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttributeType;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

public class MetricQueryControllerBeansIntegrationModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // bind listeners for the configuration items that impact this module
        install(new ConfigurationChangeModule() {
            @Override
            protected void configureListeners() {
                // check against each configuration item that may impact the metric query module
                Set<String> observableConfigItems = MetricQueryConfigurationChangeListener.getObservableConfigItems();
                // Each key gets its own binding to the same listener class. Because that class is
                // @Singleton, all keys share one listener instance, which tells them apart only by
                // nvp.getName().
                observableConfigItems.forEach(observableConfigItem -> {
                    bindListener(observableConfigItem).to(MetricQueryConfigurationChangeListener.class);
                });

            }
        });
    }

    /**
     * Unscoped provider, so each injection point gets a new bridge. The metric query and
     * application component managers come from ContextImpl's global bean lookup rather than from
     * Guice, while the persistence manager is injected.
     */
    @Provides
    public TemporaryControllerBeansBridge provideTemporaryControllerBeansBridge(IPersistenceManager persistenceManager)
    {
        return new TemporaryControllerBeansBridgeImpl(ContextImpl.getInstance().getGlobalBeanInstance(IMetricQueryManagerInternal.class),
                                                      ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class),
                                                      persistenceManager);

    }

    /**
     * appComponentManager and appCompMgr are requested by the same type, so both resolve through
     * the same Guice binding. The bridge keeps them as separate fields, using appComponentManager
     * for node lists and appCompMgr for single node and backend call lookups.
     */
    @Provides
    public TemporaryMetricEntityLookupControllerBeansBridge provideTemporaryMetricEntityLookupControllerBeansBridge(IApplicationComponentManagerInternal appComponentManager,
                                                                                                                    BtService btService,
                                                                                                                    MetricNodeTraversal metricNodeTraversal,
                                                                                                                    IApplicationComponentManagerInternal appCompMgr,
                                                                                                                    IMetadataCache metadataCache,
                                                                                                                    ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper)
    {
        return new TemporaryMetricEntityLookupControllerBridgeImpl(appComponentManager,
                                                                   btService,
                                                                   metricNodeTraversal,
                                                                   appCompMgr,
                                                                   metadataCache,
                                                                   simMachineIdToNodeIdMapper);

    }

    /**
     * The supplier, not a manager instance, is passed on, so every getter of the returned
     * configuration asks the supplier again and sees whatever manager it yields at that moment.
     */
    @Provides
    public BlitzConfiguration provideBlitzConfiguration(Supplier<IBlitzConfigurationManager> blitzConfigurationSupplier)
    {
        return new BlitzConfigurationImpl(blitzConfigurationSupplier);
    }

    /**
     * Adapter giving the metric query code access to controller managers, transaction control,
     * permission toggles and MySQL-backed readers. Most methods forward to one collaborator;
     * registerSuccessfulTransactionListener adapts JTA synchronization instead.
     */
    private static class TemporaryControllerBeansBridgeImpl implements TemporaryControllerBeansBridge
    {
        private final IMetricQueryManagerInternal metricQueryManager;
        private final IApplicationComponentManagerInternal compManager;
        private final IPersistenceManager persistenceManager;
        /**
         * Captured once at construction from ContextImpl; every call to
         * registerSuccessfulTransactionListener checks status and registers against this same
         * registry.
         */
        private final TransactionSynchronizationRegistry txnSyncRegistry;

        private TemporaryControllerBeansBridgeImpl(IMetricQueryManagerInternal metricQueryManager,
                                                   IApplicationComponentManagerInternal compManager,
                                                   IPersistenceManager persistenceManager)
        {
            this.metricQueryManager = metricQueryManager;
            this.compManager = compManager;
            this.persistenceManager = persistenceManager;
            this.txnSyncRegistry = ContextImpl.getInstance().getTransactionSyncRegistry();
        }

        @Override
        public Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds) {
            return metricQueryManager.getMetricEntities(metricIds);
        }

        @Override
        public Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical)
        {
            return compManager.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, historical);
        }

        @Override
        public Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId)
        {
            return metricQueryManager.getAllAppAgentAvailabilityMetricsForAccount(accountId);
        }

        @Override
        public Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId)
        {
            return metricQueryManager.getAllMachineAgentAvailabilityMetricsForAccount(accountId);
        }

        /**
         * SUPPORTS joins a transaction already active on the calling thread and otherwise runs the
         * supplier without one. supplier::get adapts the Supplier to the functional type that
         * runWithinTransactionAttributeBlock takes.
         */
        @Override
        public <T> T runWithinSupportsTransaction(Supplier<T> supplier) {
            return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, supplier::get);
        }

        /**
         * REQUIRED joins the caller's transaction or starts a new one, so the supplier always runs
         * inside a transaction.
         */
        @Override
        public <T> T runWithinRequiredTransaction(Supplier<T> supplier) {
            return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, supplier::get);
        }

        /**
         * Defers block until the current transaction completes, or runs it at once when there is
         * no transaction.
         */
        @Override
        public void registerSuccessfulTransactionListener(Runnable block) {
            // Registering an interposed synchronization needs an active transaction, and the
            // registry throws IllegalStateException otherwise. So with no transaction the block
            // runs synchronously on the caller's thread before this method returns.
            if (txnSyncRegistry.getTransactionStatus() == Status.STATUS_NO_TRANSACTION) {
                // No active transaction, so run immediately
                block.run();
                return;
            }
            // The block is wired into the doSuccessfulAfterCompletion hook. Whether that hook
            // fires is decided by SuccessfulTransactionListener from the boolean it receives in
            // afterCompletion.
            SuccessfulTransactionListener listener = new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    block.run();
                }
            };
            // Bridges the JTA callback interface to the listener, whose afterCompletion takes a
            // boolean rather than an int status.
            Synchronization synchronization = new Synchronization() {
                @Override
                public void afterCompletion(int status) {
                    // JTA reports the outcome as an int. Only Status.STATUS_COMMITTED maps to
                    // true; a rollback or any other status, such as STATUS_UNKNOWN, is passed as
                    // false.
                    listener.afterCompletion(status == Status.STATUS_COMMITTED);
                }

                @Override
                public void beforeCompletion() {
                    listener.beforeCompletion();
                }
            };
            // Under JTA, interposed synchronizations run beforeCompletion after ordinary ones and
            // afterCompletion before them. Each call registers a new synchronization, so
            // registering the same block twice runs it twice.
            txnSyncRegistry.registerInterposedSynchronization(synchronization);
        }

        @Override
        public boolean isTestMode() {
            // Reads the static flag on every call, so a change to
            // MetricDataCacheTestContext.testMode is seen at once by bridges that already exist.
            return MetricDataCacheTestContext.testMode;
        }

        @Override
        public MetricDataReader createMySqlMetricDataReader(int parallelThreads, boolean backendQuery) {
            // Builds a new reader per call; parallelThreads and backendQuery reach the constructor
            // unchecked.
            return new MySqlMetricDataReader(parallelThreads, backendQuery);
        }

        @Override
        public MetricDataReader createMySqlZeroFillMetricDataReader(int parallelThreads, boolean backendQuery) {
            return new MySqlZeroFillMetricDataReader(parallelThreads, backendQuery);
        }

        @Override
        public void disablePermChecks()
        {
            // Static toggle on PermissionsManager, so its effect is not tied to this bridge
            // instance; reenablePermChecks is the matching call that turns checks back on.
            PermissionsManager.disablePermissionChecks();
        }

        @Override
        public void reenablePermChecks()
        {
            PermissionsManager.reenablePermissionChecks();
        }
    }

    /**
     * Lookup adapter for metric entities. Most single-id getters turn a null result into
     * ObjectNotFoundException, and most set getters return an empty map for null or empty input
     * without calling the cache. SIM node lookups map UnauthorizedAccessException to an empty
     * result.
     */
    private static class TemporaryMetricEntityLookupControllerBridgeImpl implements TemporaryMetricEntityLookupControllerBeansBridge
    {
        private final BtService btService;
        private final IApplicationComponentManagerInternal appComponentManager;
        private final MetricNodeTraversal metricNodeTraversal;
        private final IApplicationComponentManagerInternal appCompMgr;
        private final IMetadataCache metadataCache;
        private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;

        private TemporaryMetricEntityLookupControllerBridgeImpl(IApplicationComponentManagerInternal appComponentManager,
                                                                BtService btService,
                                                                MetricNodeTraversal metricNodeTraversal,
                                                                IApplicationComponentManagerInternal appCompMgr,
                                                                IMetadataCache metadataCache,
                                                                ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper)
        {
            this.appComponentManager = appComponentManager;
            this.btService = btService;
            this.metricNodeTraversal = metricNodeTraversal;
            this.appCompMgr = appCompMgr;
            this.metadataCache = metadataCache;
            this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
        }

        @Override
        public List<ApplicationComponentNode> getApplicationComponentNodes(long appId, long componentId)
        {
            // Passing every AgentType value applies no agent type filter, so only appId and
            // componentId narrow the result. Each entity is converted with toSummaryDTO in the
            // order returned.
            List<ApplicationComponentNodeEntity> nodeEntities = appComponentManager.getApplicationComponentNodesForAppAndTypesAndComponentIds(appId, AgentType.values(), componentId);
            List<ApplicationComponentNode> nodes = nodeEntities.stream()
                    .map(AEntity::toSummaryDTO)
                    .collect(Collectors.toList());
            return nodes;
        }

        @Override
        public ABusinessTransactionObject getAbtById(long id) throws ServerException {
            // The second argument is fixed to true for every lookup made through this bridge.
            return btService.getAbtById(id, true);
        }

        @Override
        public BTProto.BT getBtById(long id) throws ServerException {
            // A null from the cache becomes ObjectNotFoundException carrying the id, so callers
            // never receive null here. For example, id 7 gives "BusinessTransaction not found
            // (id=7)".
            BTProto.BT bt = metadataCache.getBTById(id);
            if (bt == null) {
                throw new ObjectNotFoundException(String.format("BusinessTransaction not found (id=%s)", id));
            }
            return bt;
        }

        @Override
        public Map<Long, BTProto.BT> getBtsById(Set<Long> ids) {
            // A null or empty set returns an immutable empty map and the cache is never called.
            // For example, getBtsById(Collections.emptySet()) returns Collections.emptyMap()
            // without reaching getBtsByIds. The tier, node, JMX instance and diagnostic-data set
            // getters follow the same rule.
            if (ids == null || ids.isEmpty()) {
                return Collections.emptyMap();
            }
            return metadataCache.getBtsByIds(ids);
        }

        @Override
        public ApplicationProto.Application getAppById(long appId) throws ServerException {
            // Same rule as getBtById: appId 42 missing from the cache gives "Application not found
            // (id=42)".
            ApplicationProto.Application app = metadataCache.getApplicationById(appId);
            if (app == null) {
                throw new ObjectNotFoundException(String.format("Application not found (id=%s)", appId));
            }
            return app;
        }

        @Override
        public TierProto.Tier getTierById(long tierId) throws ServerException {
            TierProto.Tier tier = metadataCache.getTierById(tierId);
            if (tier == null) {
                throw new ObjectNotFoundException(String.format("Tier not found (id=%s)", tierId));
            }
            return tier;
        }

        @Override
        public Map<Long, TierProto.Tier> getTiersById(Set<Long> tierIds) {
            if (tierIds == null || tierIds.isEmpty()) {
                return Collections.emptyMap();
            }
            return metadataCache.getTiersByIds(tierIds);
        }

        @Override
        public NodeProto.Node getNodeById(long nodeId) throws ServerException {
            // Same null-to-exception rule, applied to nodes read from the metadata cache.
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            if (node == null) {
                throw new ObjectNotFoundException(String.format("Node not found (id=%s)", nodeId));
            }
            return node;
        }

        @Override
        public Map<Long, NodeProto.Node> getNodesById(Set<Long> nodeIds) {
            if (nodeIds == null || nodeIds.isEmpty()) {
                return Collections.emptyMap();
            }
            return metadataCache.getNodesByIds(nodeIds);
        }

        @Override
        public Set<Long> getNodeIdsByTierId(long tierId) {
            // No null check on the result, so whatever the cache returns for tierId, null
            // included, is handed back as is.
            return metadataCache.getNodeIdsByTierId(tierId);
        }

        @Override
        public Map<Long, Set<Long>> getNodeIdsByTierIds(Set<Long> tierIds) {
            // Unlike getTiersById, there is no empty-set return here; tierIds goes to the cache
            // exactly as given, null included.
            return metadataCache.getNodeIdsByTierIds(tierIds);
        }

        @Override
        public ApplicationComponentNode getApplicationComponentNodeById(long nodeId) throws ServerException {
            // Same null-to-exception rule, but this lookup goes through appCompMgr instead of the
            // metadata cache.
            ApplicationComponentNode node = appCompMgr.getApplicationComponentNodeById(nodeId);
            if (node == null) {
                throw new ObjectNotFoundException(String.format("ApplicationComponentNode not found (id=%s)", nodeId));
            }
            return node;
        }

        @Override
        public JMXInstanceNameProto.JMXInstanceName getJmxInstanceNameById(long jmxInstanceId) {
            // Unlike getBtById, getTierById and getNodeById, a null from the cache is returned to
            // the caller unchanged instead of becoming an exception.
            return metadataCache.getJMXInstanceNameById(jmxInstanceId);
        }

        @Override
        public Map<Long, JMXInstanceNameProto.JMXInstanceName> getJmxInstanceNamesById(Set<Long> jmxInstanceIds) {
            if (jmxInstanceIds == null || jmxInstanceIds.isEmpty()) {
                return Collections.emptyMap();
            }
            return metadataCache.getJMXInstanceNamesByIds(jmxInstanceIds);
        }

        @Override
        public List<MetricProto.Metric> getMetricsRecursively(MetricNode metricNode) {
            // The whole walk below metricNode is done by MetricNodeTraversal; this bridge adds no
            // filtering.
            return metricNodeTraversal.getMetricsRecursively(metricNode);
        }

        @Override
        public UnresolvedBackendCallInfo getBackendCall(long backendCallId) throws ServerException {
            // The result from appCompMgr is returned as is, with no null check.
            return appCompMgr.getUnresolvedBackendCallInfoById(backendCallId);
        }

        @Override
        public AddProto.Add getApplicationDiagnosticDataSummary(long addId) throws ServerException {
            // The single-id and set overloads share a name. This one throws
            // ObjectNotFoundException when the cache has no entry; the set overload returns an
            // empty map for null or empty input.
            AddProto.Add add = metadataCache.getAddById(addId);
            if (add == null) {
                throw new ObjectNotFoundException(String.format("ApplicationDiagnosticData not found (id=%s)", addId));
            }
            return add;
        }

        @Override
        public Map<Long, AddProto.Add> getApplicationDiagnosticDataSummary(Set<Long> addIds) {
            if (addIds == null || addIds.isEmpty()) {
                return Collections.emptyMap();
            }
            return metadataCache.getAddsByIds(addIds);
        }

        @Override
        public TierProto.Tier getTierByEntity(EntityType entityType, long entityId) {
            return metadataCache.getTierByEntity(entityType, entityId);
        }

        @Override
        public Map<Long, TierProto.Tier> getTiersByEntities(EntityType entityType, Set<Long> entityIds) {
            // No early return for empty or null entityIds here; the set goes to the cache as
            // given.
            return metadataCache.getTiersByEntities(entityType, entityIds);
        }

        @Override
        public Optional<Long> getSimNodeIdForMachineInstanceId(long machineId) {
            try {
                // toJavaUtil converts the mapper's Optional to a java.util.Optional, so an absent
                // mapping comes back as Optional.empty().
                return simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceId(machineId).toJavaUtil();
            } catch (UnauthorizedAccessException e) {
                // unauthorized access short circuits to an empty Optional
                return Optional.empty();
            } catch (ServerException e) {
                // Any other ServerException is wrapped in an unchecked IllegalStateException,
                // because this method declares no checked exception. The original is kept as the
                // cause.
                throw new IllegalStateException("Unexpected error occurred when only UnauthorizedAccessException was expected!", e);
            }
        }

        @Override
        public Map<Long, Long> getSimNodeIdsForMachineInstanceIds(Set<Long> machineIds) {
            try {
                // In the batch form, a single UnauthorizedAccessException empties the whole
                // result; no per-machine partial result is returned.
                return simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceIdsBatch(machineIds);
            } catch (UnauthorizedAccessException e) {
                // unauthorized access short circuits to an empty map
                return Collections.emptyMap();
            } catch (ServerException e) {
                throw new IllegalStateException("Unexpected error occurred when only UnauthorizedAccessException was expected!", e);
            }
        }

        @Override
        public ApplicationDiagnosticDataType getAddType(EntityType entityType) {
            // Static mapping on ApplicationDiagnosticDataEntity that uses no injected
            // collaborator.
            return ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
        }
    }

    /**
     * Configuration view that stores no settings. Every getter calls supplier.get() again and
     * delegates, so the manager is resolved per call and the next read sees whatever the supplier
     * now returns. Boxed return types such as Boolean and Integer pass through, so a null from the
     * manager reaches the caller unchanged.
     */
    private static class BlitzConfigurationImpl implements BlitzConfiguration
    {
        private final Supplier<IBlitzConfigurationManager> blitzConfigurationManager;

        private BlitzConfigurationImpl(Supplier<IBlitzConfigurationManager> blitzConfigurationManager)
        {
            this.blitzConfigurationManager = blitzConfigurationManager;
        }

        @Override
        public String getSourceKey()
        {
            return blitzConfigurationManager.get().getSourceKey();
        }

        @Override
        public Boolean isSslEnabled()
        {
            return blitzConfigurationManager.get().isSslEnabled();
        }

        @Override
        public String getBlitzRegistrationPort()
        {
            return blitzConfigurationManager.get().getBlitzRegistrationPort();
        }

        @Override
        public String getBlitzRegistrationHost()
        {
            return blitzConfigurationManager.get().getBlitzRegistrationHost();
        }

        @Override
        public String getBlitzRegistrationUri()
        {
            return blitzConfigurationManager.get().getBlitzRegistrationUri();
        }

        @Override
        public String getBlitzReaderUri()
        {
            return blitzConfigurationManager.get().getBlitzReaderUri();
        }

        @Override
        public String getBlitzReaderPort()
        {
            return blitzConfigurationManager.get().getBlitzReaderPort();
        }

        @Override
        public String getBlitzReaderHost()
        {
            return blitzConfigurationManager.get().getBlitzReaderHost();
        }

        @Override
        public TimeZone getBlitzBaselineTimeZone()
        {
            return blitzConfigurationManager.get().getBlitzBaselineTimeZone();
        }

        @Override
        public int getBlitzMetricsWriteThreadPoolSize()
        {
            return blitzConfigurationManager.get().getBlitzMetricsWriteThreadPoolSize();
        }

        @Override
        public int getBlitzMetricsWriteQueueSize()
        {
            return blitzConfigurationManager.get().getBlitzMetricsWriteQueueSize();
        }

        @Override
        public int getBlitzMaxConnectionsPerRoute()
        {
            return blitzConfigurationManager.get().getBlitzMaxConnectionsPerRoute();
        }

        @Override
        public int getBlitzReadMetricBatchSize()
        {
            return blitzConfigurationManager.get().getBlitzReadMetricBatchSize();
        }

        @Override
        public int getBlitzReadTimeoutInMs()
        {
            return blitzConfigurationManager.get().getBlitzReadTimeoutInMs();
        }

        @Override
        public int getBlitzMaxConnections()
        {
            return blitzConfigurationManager.get().getBlitzMaxConnections();
        }

        @Override
        public Boolean isMysqlWriteEnabled()
        {
            return blitzConfigurationManager.get().isMysqlWriteEnabled();
        }

        @Override
        public Boolean isBlitzReadEnabled()
        {
            return blitzConfigurationManager.get().isBlitzReadEnabled();
        }

        @Override
        public ApiVersion getBlitzReadApiVersion()
        {
            return blitzConfigurationManager.get().getBlitzReadApiVersion();
        }

        @Override
        public boolean isRetryEnabled()
        {
            return blitzConfigurationManager.get().isRetryEnabled();
        }

        @Override
        public int getMaxRetries()
        {
            return blitzConfigurationManager.get().getMaxRetries();
        }

        @Override
        public int getRetryPoolSize()
        {
            return blitzConfigurationManager.get().getRetryPoolSize();
        }

        @Override
        public int getRetryQueueSize()
        {
            return blitzConfigurationManager.get().getRetryQueueSize();
        }

        @Override
        public int getMetricsMinRetentionPeriod() {
            return blitzConfigurationManager.get().getMetricsMinRetentionPeriod();
        }

        @Override
        public int getMetricsTenMinRetentionPeriod() {
            return blitzConfigurationManager.get().getMetricsTenMinRetentionPeriod();
        }

        @Override
        public String getMetricReceiverUri() {
            return blitzConfigurationManager.get().getMetricReceiverUri();
        }

        @Override
        public boolean isBlitzReadReactEnabled()
        {
            return blitzConfigurationManager.get().isBlitzReadReactEnabled();
        }

        @Override
        public int getBlitzReadReactConnectionRequestTimeoutInMillis()
        {
            return blitzConfigurationManager.get().getBlitzReadReactConnectionRequestTimeoutInMillis();
        }

        @Override
        public int getBlitzReadReactConnectTimeoutInMillis()
        {
            return blitzConfigurationManager.get().getBlitzReadReactConnectTimeoutInMillis();
        }

        @Override
        public int getBlitzReadReactSocketTimeoutInMillis()
        {
            return blitzConfigurationManager.get().getBlitzReadReactSocketTimeoutInMillis();
        }

        @Override
        public int getBlitzReadReactMaxEntitySize()
        {
            return blitzConfigurationManager.get().getBlitzReadReactMaxEntitySize();
        }

        @Override
        public Integer getBlitzReadReactIoPoolSize()
        {
            return blitzConfigurationManager.get().getBlitzReadReactIoPoolSize();
        }
    }

    /**
     * Singleton listener that forwards configuration changes to MetricQueryAdminService; its
     * static key set decides which keys configure() subscribes it to.
     */
    @Singleton
    public static class MetricQueryConfigurationChangeListener implements IConfigurationChangeListener {

        private MetricQueryAdminService metricQueryAdminService;
        private static final String CACHE_IMPL_TYPE = "appdynamics.controller.cache.implementation.type";
        private static final String CACHE_VERIF_FACTOR = "appdynamics.controller.metadata.cache.verification.factor";
        private static final String CACHE_EXPIR_SECS = "appdynamics.controller.metadata.cache.expiration.secs";
        /**
         * Filled once in the static initializer when the class is first loaded, which happens
         * before configure() reads it. As a HashSet it keeps a single copy of a key that appears
         * both as a fixed constant and as a ConfigValue key.
         */
        private static final Set<String> observableConfigItems;

        static {
            // The three metadata cache keys are fixed here. The rest are the key of every
            // ConfigValue annotation that ConfigurationUtils reports, so adding a ConfigValue
            // makes its key observable without editing this block.
            observableConfigItems = new HashSet<>();
            // Add cache impl type
            observableConfigItems.add(CACHE_IMPL_TYPE);
            // Add cache verification factor
            observableConfigItems.add(CACHE_VERIF_FACTOR);
            // Add cache expiration secs
            observableConfigItems.add(CACHE_EXPIR_SECS);
            // Add all configuration values specified in MetricQuery ConfigValue
            observableConfigItems.addAll(ConfigurationUtils.getAllConfigurationAnnotations()
                    .map(ConfigValue::key)
                    .collect(Collectors.toSet()));

        }

        @Inject
        public MetricQueryConfigurationChangeListener(MetricQueryAdminService metricQueryAdminService) {
            this.metricQueryAdminService = metricQueryAdminService;
        }

        @Override
        public void applyConfigurationChange(NameValuePair nvp, Optional<Long> accountId) {
            // Only the name and value reach the admin service; accountId is not passed on, so an
            // account-scoped change is applied the same way as a global one.
            metricQueryAdminService.setConfigurationItemRuntime(nvp.getName(), nvp.getValue());
        }

        static Set<String> getObservableConfigItems() {
            // Returns the static set itself, not a copy. Package-private so configure() in the
            // enclosing module can read it.
            return observableConfigItems;
        }
    }
}
