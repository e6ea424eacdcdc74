/*
 * Stores backend match point configs and their two kinds of sub-config, custom exit point
 * definitions and backend discovery configs, through the hierarchical config persistor base class.
 * It also keeps a per-tier view of the resolved configs in metadataCache for agents to poll. The
 * create, update, delete and copy entry points check CONFIG_BACKEND_DETECTION permission and then
 * delegate to base-class persistence. Overridden base-class hooks create, rename and delete the
 * metrics owned by each exit point's instrumentation point. refreshCache preloads global configs
 * into a static cache, rebuilds each tier's entry through refreshBMPCCache, and always clears that
 * static cache afterwards. The cache readers return data only when the caller's timestamp differs
 * from the cached one.
 */
package com.fenvetra.ee.controller.beans.model;

import appdynamics.pb.Config;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.config.backend.AgentBackendConfigRuleResourcePassThrough;
import com.appdynamics.controller.mds.config.backend.mapper.BackendConfigProtoToBackendDiscoveryConfigMapper;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricHierarchyModificationService;
import com.appdynamics.metricbrowser.event.CustomExitPointDefMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.DefaultBackendDiscoveryConfigs;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.BackendMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.mappers.BackendDiscoveryConfigToBackendConfigProtobufMapper;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.ASubHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BackendDiscoveryConfigEntity;
import com.fenvetra.ee.controller.entity.BackendMatchPointConfigEntity;
import com.fenvetra.ee.controller.entity.CustomExitPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.InfoPointMetricDefinitionEntity;
import com.fenvetra.ee.controller.entity.InstrumentationPointEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Marker;

/**
 * This class represents a service that allows to perform tasks related to Backend Match Point Configuration.
 *
 */
@Hierarchy({EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT})
@HierarchicalConfig(globalConfig = @GlobalConfig(entity = BackendMatchPointConfigEntity.class,
        dto = BackendMatchPointConfig.class),
        subConfig = {
        @SubConfig(entity = CustomExitPointDefinitionEntity.class, dto = CustomExitPointDefinition.class),
        @SubConfig(entity = BackendDiscoveryConfigEntity.class, dto = BackendDiscoveryConfig.class)
})
@Stateless
@Local({IBackendMatchPointConfigManager.class, IBackendMatchPointConfigManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class BackendMatchPointConfigManagerBean extends AHierarchicalConfigObjectPersistorBean implements IBackendMatchPointConfigManagerInternal {
    // JPQL that returns the ids of the default metrics hanging off the instrumentation points of
    // the given custom exit point definitions. The ids list is bound to :ids, and the query joins
    // through the definitions, so it must run before those rows are deleted.
    private static final String FIND_INFOPOINT_DEFAULT_METRICS_FOR_APPLICATIONS =
            "SELECT  m.id from CustomExitPointDefinitionEntity e join  e.instrumentationPoint.defaultMetrics m" +
                    " where e.id IN (:ids)";

    // Companion query for custom metric definitions. It selects m.metric.id because each custom
    // definition holds a reference to a metric entity rather than being one.
    private static final String FIND_INFOPOINT_CUSTOM_METRICS_FOR_APPLICATIONS =
            "SELECT  m.metric.id from CustomExitPointDefinitionEntity e join  e.instrumentationPoint.customMetricDefinitions m" +
                    " where e.id IN (:ids)";

    // Injected by field in the container. The test constructor assigns it directly. It creates,
    // registers and deletes the metrics that belong to exit point instrumentation points.
    @Inject
    private com.appdynamics.metric.query.IMetricQueryManagerInternal metricManager;
    // Told about soft renames when an existing custom metric gets a new full name during an
    // update, so the metric keeps its id.
    @Inject
    private MetricHierarchyModificationService metricHierarchyModificationService;
    // Fetches the autodiscovery backend config rules for a tier only if they changed after a given
    // timestamp. It is called through securityContextHelper.runAsSystem.
    @Inject
    private AgentBackendConfigRuleResourcePassThrough agentBackendConfigRuleResourcePassThrough;
    @Inject
    private SecurityContextHelper securityContextHelper;
    // Maps an agent type to the set of backend type names it supports.
    // pruneAutodiscoveryBackendConfigRulesBasedOnAgentType uses this set to drop rules a tier's
    // agent cannot use.
    @Inject
    private AgentTypeVsSupportedBackendTypesMap agentTypeVsSupportedBackendTypesMap;
    // Its isBackendConfigV1ToV2DtoTranslationEnabled flag decides whether
    // refreshAutoDiscoveryBackendConfigsForTier mirrors hierarchical discovery configs into the
    // autodiscovery holder cache.
    @Inject
    private ControllerFlags.DTO controllerFlags;

    // java.util.logging logger. Here it only records a SEVERE line when an agent type has no
    // default backend discovery configs.
    private static final Logger logger = Logger.getLogger(BackendMatchPointConfigManagerBean.class.getName());

    // Throttle for repetitiveMessageLogger: at most 2 messages per window.
    private final static int MAX_LOG_MESSAGE_PER_MIN = 2;
    // The window is TimeUnit.MINUTES.toMillis(1) = 60000 ms. Per-tier refresh failures and
    // per-node cache misses go through this logger, so a burst across many tiers or nodes yields
    // at most two lines a minute.
    private final static org.slf4j.Logger repetitiveMessageLogger =
            RepetitiveMessageLogManager.getLogger("com.appdynamics.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN", MAX_LOG_MESSAGE_PER_MIN,
                    TimeUnit.MINUTES.toMillis(1), new Marker[]{
                    Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN});

    // No-argument constructor used by the EJB container. Dependencies then arrive through field
    // injection and the GuiceInterceptor.
    public BackendMatchPointConfigManagerBean() {
        super();
    }

    // Constructor for unit testing purposes
    @VisibleForTesting
    BackendMatchPointConfigManagerBean(@NonNull Provider<EntityManager> entityManagerProvider,
                                       @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
                                       @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
                                       @NonNull IConfigurationManagerInternal configManager,
                                       @NonNull IEventProcessorBus eventProcessor,
                                       @NonNull IPermissionsManagerInternal permissionManager,
                                       @NonNull IIdentityManager identityManager,
                                       @NonNull IApplicationManagerInternal appMgr,
                                       @NonNull IMetadataCache metadataCache,
                                       @NonNull MdsFlags mdsFlags,
                                       @NonNull EntityDefinitionHelper edHelper,
                                       @NonNull IApplicationComponentManagerInternal appCompMgr,
                                       @NonNull AuditLogService auditLogService,
                                       @NonNull DeleteEntitiesHelper deleteEntitiesHelper,
                                       @NonNull IMetricQueryManagerInternal metricManager,
                                       @NonNull MetricHierarchyModificationService metricHierarchyModificationService,
                                       @NonNull AgentBackendConfigRuleResourcePassThrough agentBackendConfigRuleResourcePassThrough,
                                       @NonNull SecurityContextHelper securityContextHelper,
                                       @NonNull AgentTypeVsSupportedBackendTypesMap agentTypeVsSupportedBackendTypesMap) {
        // Base-class collaborators go to super first. This constructor keeps only the five
        // dependencies declared in this class.
        super(entityManagerProvider, requestContextOptionalProvider, txnSyncRegistry, configManager
                , eventProcessor, permissionManager, identityManager, appMgr, metadataCache, mdsFlags
                , edHelper, appCompMgr, auditLogService, deleteEntitiesHelper
        );

        // Each argument is checked after the super call. A null one raises NullPointerException
        // whose message is the parameter name.
        if (entityManagerProvider == null) {
            throw new NullPointerException("entityManagerProvider");
        }
        if (requestContextOptionalProvider == null) {
            throw new NullPointerException("requestContextOptionalProvider");
        }
        if (txnSyncRegistry == null) {
            throw new NullPointerException("txnSyncRegistry");
        }
        if (configManager == null) {
            throw new NullPointerException("configManager");
        }
        if (eventProcessor == null) {
            throw new NullPointerException("eventProcessor");
        }
        if (permissionManager == null) {
            throw new NullPointerException("permissionManager");
        }
        if (identityManager == null) {
            throw new NullPointerException("identityManager");
        }
        if (appMgr == null) {
            throw new NullPointerException("appMgr");
        }
        if (metadataCache == null) {
            throw new NullPointerException("metadataCache");
        }
        if (mdsFlags == null) {
            throw new NullPointerException("mdsFlags");
        }
        if (edHelper == null) {
            throw new NullPointerException("edHelper");
        }
        if (appCompMgr == null) {
            throw new NullPointerException("appCompMgr");
        }
        if (auditLogService == null) {
            throw new NullPointerException("auditLogService");
        }
        if (deleteEntitiesHelper == null) {
            throw new NullPointerException("deleteEntitiesHelper");
        }
        if (metricManager == null) {
            throw new NullPointerException("metricManager");
        }
        if (metricHierarchyModificationService == null) {
            throw new NullPointerException("metricHierarchyModificationService");
        }
        if (agentBackendConfigRuleResourcePassThrough == null) {
            throw new NullPointerException("agentBackendConfigRuleResourcePassThrough");
        }
        if (securityContextHelper == null) {
            throw new NullPointerException("securityContextHelper");
        }
        if (agentTypeVsSupportedBackendTypesMap == null) {
            throw new NullPointerException("agentTypeVsSupportedBackendTypesMap");
        }

        // Only these five fields belong to this class. The other collaborators, such as
        // metadataCache, appMgr and eventProcessor, are held by the base class.
        this.metricManager = metricManager;
        this.metricHierarchyModificationService = metricHierarchyModificationService;
        this.agentBackendConfigRuleResourcePassThrough = agentBackendConfigRuleResourcePassThrough;
        this.securityContextHelper = securityContextHelper;
        this.agentTypeVsSupportedBackendTypesMap = agentTypeVsSupportedBackendTypesMap;
    }

    // Persists the definition, then creates its metrics and returns the DTO of the stored entity,
    // so the returned object carries the generated id.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomExitPointDefinition createCustomExitPointDefinition(CustomExitPointDefinition object)
            throws IllegalObjectStateException, ServerException {
        checkPermission(object.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // The entity must be persisted first. The metric prefix is built from its generated id,
        // which does not exist before this call.
        CustomExitPointDefinitionEntity entity = createSubHierarchicalConfigEntity(
                CustomExitPointDefinitionEntity.class, object, false);
        // Metrics are named under the definition's own prefix. For id 42 and a custom metric
        // called Calls, the name is METRIC_CATEGORY_PREFIX + "42" + "|Calls".
        createMetricsForInstrumentationPointEntity(entity.getInstrumentationPoint(),
                entity.getApplication(getEntityManager()), getCustomExitPointDefinitionPrefix(entity.getId()));
        return entity.toDTO();
    }

    // Creates one metric per custom metric definition first, then the fixed set of default
    // metrics, all under the same prefix.
    private void createMetricsForInstrumentationPointEntity(
            InstrumentationPointEntity entity, ApplicationEntity application, String metricsPrefix) throws ServerException {
        createInfoPointMetricDefinitionMetric(entity, application, metricsPrefix);
        createInstrumentationPointMetrics(entity, application, metricsPrefix);
    }

    // Concatenates the category prefix and the id with no separator. For id 7 the result is
    // METRIC_CATEGORY_PREFIX followed by "7".
    private static String getCustomExitPointDefinitionPrefix(long exitPointDefId) {
        return CustomExitPointDefinitionEntity.METRIC_CATEGORY_PREFIX + exitPointDefId;
    }

    // Creates one metric per custom metric definition and stores the managed MetricEntity on that
    // definition. Cluster rollup and hole handling are not configurable here; both are derived
    // from the definition's time rollup type through the MetricEntity defaults. An empty
    // definition list creates nothing.
    @Override
    public void createInfoPointMetricDefinitionMetric(InstrumentationPointEntity entity, ApplicationEntity application, String metricsPrefix)
            throws ServerException {
        EntityManager entityManager = getEntityManager();
        for (InfoPointMetricDefinitionEntity customMetricDef : entity.getCustomMetricDefinitions()) {
            String metricName = getMetricName(customMetricDef.getName(), metricsPrefix);
            MetricTimeRollupType timeRollupType = customMetricDef.getMetricTimeRollupType();
            long metricId = metricManager.createMetricDupsNotOk(application, metricName, timeRollupType,
                    MetricEntity.getCustomMetricDefaultClusterRollupType(timeRollupType),
                    MetricEntity.getCustomMetricDefaultHoleHandlingType(timeRollupType), AgentType.APP_AGENT, false, null);
            // The metric is reloaded by id through the entity manager, so the definition
            // references a managed entity rather than just holding an id.
            customMetricDef.setMetric(MetricEntity.getMetricEntityById(entityManager, metricId));
        }
    }

    // Registers one default metric per BTMetricType constant in a single registerMetrics call,
    // then attaches every returned metric to the instrumentation point as a default metric.
    @Override
    public void createInstrumentationPointMetrics(InstrumentationPointEntity entity, ApplicationEntity application, String metricsPrefix) throws
            IllegalObjectStateException, ServerException {
        EntityManager entityManager = getEntityManager();

        // create metrics
        final int noOfDefaultMetrics = BTMetricType.values().length;
        // Five parallel arrays, one slot per BTMetricType constant. Index i must describe the same
        // metric in every array, so all five are filled in the same loop.
        String[] names = new String[noOfDefaultMetrics];
        MetricTimeRollupType[] timeRollupTypes = new MetricTimeRollupType[noOfDefaultMetrics];
        MetricClusterRollupType[] clusterRollupTypes = new MetricClusterRollupType[noOfDefaultMetrics];
        MetricHoleHandlingType[] holeTypes = new MetricHoleHandlingType[noOfDefaultMetrics];
        AgentType[] agentTypes = new AgentType[noOfDefaultMetrics];
        int i = 0;
        for (BTMetricType type : BTMetricType.values()) {
            names[i] = getMetricName(type.getMetricName(), metricsPrefix);
            timeRollupTypes[i] = type.getTimeRollupType();
            clusterRollupTypes[i] = type.getClusterRollupType();
            holeTypes[i] = type.getHoleType();
            agentTypes[i] = AgentType.APP_AGENT;
            i++;
        }
        // One batch call for all default metrics. Every id in the returned array is loaded and
        // attached in the next loop.
        long[] metricIds = metricManager.registerMetrics(application.getId(), names, timeRollupTypes, clusterRollupTypes, holeTypes, agentTypes,
                null
        );
        for (long metricId : metricIds) {
            MetricEntity defaultMetric = MetricEntity.getMetricEntityById(entityManager, metricId);
            entity.addDefaultMetric(defaultMetric);
        }
    }

    // Joins prefix and name with a pipe. For example, prefix P1 and name Errors give "P1|Errors".
    // The same form is used when metrics are created, renamed and compared.
    private String getMetricName(String metricName, String metricsPrefix) {
        return (metricsPrefix + "|" + metricName);
    }

    // Checks permission, registers an after-completion listener, then updates through the base
    // class. The base class calls setSubConfigCustomUpdateProperties to reconcile the metrics.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomExitPointDefinition updateCustomExitPointDefinition(final CustomExitPointDefinition object)
            throws ServerException {
        checkPermission(object.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // Registered before the update so that it is attached to this transaction. Through
        // SuccessfulTransactionListener it runs doSuccessfulAfterCompletion after the transaction
        // completes.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Captures the DTO. After completion it reloads the stored definition by id and
                // evicts its custom metrics from metadataCache.
                updateRelatedMetricsInMetadataCache(object);
            }
        });
        return updateSubHierarchicalConfig(CustomExitPointDefinitionEntity.class, object, false);
    }

    // Reads the persisted definition and collects the metric of each custom metric definition. It
    // then removes that whole list from metadataCache in one call. Default metrics are not
    // included.
    private void updateRelatedMetricsInMetadataCache(CustomExitPointDefinition object) {
        CustomExitPointDefinitionEntity entity = getEntityManager().find(CustomExitPointDefinitionEntity.class, object.getId());
        InstrumentationPointEntity instrumentationPointEntity = entity.getInstrumentationPoint();

        Collection<InfoPointMetricDefinitionEntity> infos = instrumentationPointEntity.getCustomMetricDefinitions();
        List<MetricEntity> metrics = new ArrayList<>();
        for (InfoPointMetricDefinitionEntity info : infos) {
            metrics.add(info.getMetric());
        }
        metadataCache.removeMetrics(metrics);
    }



    // Base-class hook run during sub-config updates. Only CustomExitPointDefinition needs extra
    // work here: reconciling metrics and, on a name change, enqueuing a RENAME metric tree event.
    @Override
    protected <E extends ASubHierarchicalConfigEntity<T>, T extends APersistentObject> void setSubConfigCustomUpdateProperties(E entity,
                                                                                                                               T object, E existingEntity) throws ServerException {
        // Exact class comparison. BackendDiscoveryConfig updates, and any subclass of
        // CustomExitPointDefinition, return here untouched.
        if (object.getClass() != CustomExitPointDefinition.class) {
            return;
        }
        ApplicationEntity application = entity.getApplication(getEntityManager());
        updateInstrumentationPointMetrics(((CustomExitPointDefinitionEntity) entity).getInstrumentationPoint(),
                ((CustomExitPointDefinitionEntity) existingEntity).getInstrumentationPoint(),
                getCustomExitPointDefinitionPrefix(entity.getId()), application);
        // The event is queued only when the definition's name changed. Metric renames are handled
        // separately, inside updateInstrumentationPointMetrics.
        if (!entity.getName().equals(existingEntity.getName())) {
            eventProcessor.enqueueEvent(new CustomExitPointDefMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
                    application.getAccount().getId(), application.getId(), -1, entity.getId()));
        }

    }

    // Reconciles custom metrics between the incoming and stored instrumentation point. A
    // definition without an id gets a new metric. A definition whose id exists keeps its metric,
    // renamed if needed. A stored definition absent from the new list loses its metric. Example:
    // stored {1:A, 2:B}, incoming [id 1 named A2, new C]. Metric 1 is renamed, metric 2 is
    // deleted, and C gets a fresh metric.
    private void updateInstrumentationPointMetrics(InstrumentationPointEntity newEntity, InstrumentationPointEntity existingEntity,
                                                   String metricsPrefix, ApplicationEntity application) throws ServerException {
        // Stored definitions are keyed by id. Entries are removed as they are matched, so whatever
        // is left afterwards is the set of deleted definitions.
        Map<Long, InfoPointMetricDefinitionEntity> existingCustomMetricDefs = new HashMap<>();
        for (InfoPointMetricDefinitionEntity existingCustomMetricDef : existingEntity.getCustomMetricDefinitions()) {
            existingCustomMetricDefs.put(existingCustomMetricDef.getId(), existingCustomMetricDef);
        }

        EntityManager entityManager = getEntityManager();
        List<InfoPointMetricDefinitionEntity> newCustomMetricDefinitions = new ArrayList<>();
        for (InfoPointMetricDefinitionEntity newCustomMetricDef : newEntity.getCustomMetricDefinitions()) {
            // A null id marks a definition added in this update. These are collected and get
            // metrics only after the deletions are flushed.
            if (newCustomMetricDef.getId() == null) {
                newCustomMetricDefinitions.add(newCustomMetricDef);
            } else {
                // since this metric def is with id then it must exist in the current entity;
                if (existingCustomMetricDefs.containsKey(newCustomMetricDef.getId())) {
                    // The entry is removed here, so the same id appearing twice in the incoming
                    // list fails on its second occurrence with the "cannot be assigned" exception.
                    InfoPointMetricDefinitionEntity existingCustomMetricDef = existingCustomMetricDefs.remove(newCustomMetricDef.getId());
                    // Time rollup is fixed once the metric exists. Changing it aborts the whole
                    // update with IllegalObjectStateException.
                    if (existingCustomMetricDef.getMetricTimeRollupType() !=
                            newCustomMetricDef.getMetricTimeRollupType()) {
                        throw new IllegalObjectStateException("metric data rollup type cannot be modified");
                    }
                    MetricEntity metric = existingCustomMetricDef.getMetric();
                    String newMetricName = getMetricName(newCustomMetricDef.getName(), metricsPrefix);
                    // Compares full names including the prefix. The metric entity is renamed in
                    // place, and the hierarchy service is told, only when they differ.
                    if (!newMetricName.equals(metric.getName())) {
                        metric.setNameWithSha1(newMetricName);
                        // soft renaming metric
                        metricHierarchyModificationService.metricRenamed(metric.getId(), newMetricName);
                    }
                    // Reusing the stored metric keeps its id for the edited definition instead of
                    // creating a new metric.
                    newCustomMetricDef.setMetric(metric);
                } else {
                    // The id is not among this instrumentation point's stored definitions, so it
                    // cannot be attached here.
                    throw new IllegalObjectStateException("Metric Definition id:" + newCustomMetricDef.getId() +
                            " cannot be assigned to another info point");
                }

            }
        }

        // left over are removed metrics, lets remove them as well;
        Set<Long> deleteMetricIds = new HashSet<>();
        // Each definition left in the map was dropped by the update. Its metric id is queued for
        // deletion, and the definition's reference to the metric is cleared first.
        for (InfoPointMetricDefinitionEntity leftOverExistingCustomMetricDef : existingCustomMetricDefs.values()) {
            deleteMetricIds.add(leftOverExistingCustomMetricDef.getMetric().getId());
            leftOverExistingCustomMetricDef.clearMetric();
        }

        // Flushes the cleared references and renames to the database before
        // deleteMetricsWithReferencesInternal runs on the collected ids.
        entityManager.flush();
        // Receives an empty set when no definition was removed.
        metricManager.deleteMetricsWithReferencesInternal(deleteMetricIds);

        // create new metrics
        for (InfoPointMetricDefinitionEntity newCustomMetricDef : newCustomMetricDefinitions) {
            // New definitions get metrics the same way as createInfoPointMetricDefinitionMetric
            // does, under the same prefix as the existing ones.
            String metricName = getMetricName(newCustomMetricDef.getName(), metricsPrefix);
            MetricTimeRollupType timeRollupType = newCustomMetricDef.getMetricTimeRollupType();
            long metricId = metricManager.createMetricDupsNotOk(application, metricName, timeRollupType,
                    MetricEntity.getCustomMetricDefaultClusterRollupType(timeRollupType),
                    MetricEntity.getCustomMetricDefaultHoleHandlingType(timeRollupType), AgentType.APP_AGENT,
                    false, null
            );
            newCustomMetricDef.setMetric(MetricEntity.getMetricEntityById(entityManager, metricId));
        }

        //default metrics will be the same on update
        newEntity.setDefaultMetrics(existingEntity.getDefaultMetrics());
    }

    // Loads the definition (throwing ObjectNotFoundException if absent), checks permission on its
    // attached entity, deletes it, and then enqueues a DELETE metric tree event.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCustomExitPointDefinition(long id) throws ObjectNotFoundException, ServerException {
        CustomExitPointDefinitionEntity entity = (CustomExitPointDefinitionEntity) getSubConfigEntityById(
                CustomExitPointDefinition.class, id, true);
        checkPermission(entity.getHierarchicalConfigKey().toDTO().getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        deleteSubHierarchicalConfig(CustomExitPointDefinition.class, id);
        // The application is resolved from the entity loaded before the deletion, so it remains
        // available after the row is gone.
        ApplicationEntity application = entity.getApplication(getEntityManager());
        eventProcessor.enqueueEvent(new CustomExitPointDefMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
                application.getAccount().getId(), application.getId(), -1, id));
    }

    // Base-class hook for bulk sub-config deletion. For custom exit point definitions it collects
    // the custom and default metric ids first, notifies metricManager, lets the base class delete
    // the rows, and only then deletes the collected metrics. Other sub-config classes go straight
    // to the base class.
    @Override
    protected void deleteSubHierarchicalEntities(Class subConfigEntityCls, List<Long> ids) throws ServerException {
        // Returns before any query runs, so neither IN clause is ever bound to an empty list.
        if(ids.isEmpty()) {
            return;
        }
        if (subConfigEntityCls == CustomExitPointDefinitionEntity.class) {
            // A set, so a metric id returned by both queries is deleted once.
            Set<Long> metricIds = new HashSet<>();
            EntityManager entityManager = getEntityManager();
            Query query = entityManager.createQuery(FIND_INFOPOINT_CUSTOM_METRICS_FOR_APPLICATIONS);
            query.setParameter("ids", ids);
            metricIds.addAll(query.getResultList());

            query = entityManager.createQuery(FIND_INFOPOINT_DEFAULT_METRICS_FOR_APPLICATIONS);
            query.setParameter("ids", ids);
            metricIds.addAll(query.getResultList());
            // The ids are passed as a set, so duplicate ids in the list collapse.
            metricManager.onBeforeDelete(CustomExitPointDefinition.class, new HashSet<>(ids));
            super.deleteSubHierarchicalEntities(subConfigEntityCls, ids);
            // Metrics are deleted after super removes the definitions that reference them.
            metricManager.deleteMetricsWithReferencesInternal(metricIds);
        } else {
            super.deleteSubHierarchicalEntities(subConfigEntityCls, ids);
        }
    }

    // Returns the definitions effective at the key, including inherited ones when checkAncestors
    // is true. It differs from the Internal variant only in the filter's third argument, true
    // here.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinition[] getAllCustomExitPointDefinitions(HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors,
                CustomExitPointDefinition.class, true);
        return (CustomExitPointDefinition[]) safeGetGlobalAndSubConfigurationsAt(key, filter, CustomExitPointDefinition.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinition[] getAllCustomExitPointDefinitionsInternal(HierarchicalConfigKey key,
            boolean checkAncestors) throws ServerException {
        // Same lookup with the filter's third argument set to false. The cache refresh paths use
        // this variant.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors,
            CustomExitPointDefinition.class, false);
        return (CustomExitPointDefinition[]) safeGetGlobalAndSubConfigurationsAt(key, filter, CustomExitPointDefinition.class);
    }

    // Strict variant: an unknown id raises ObjectNotFoundException.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinition[] getCustomExitPointDefinitionsById(long... ids) throws ServerException {
        return getCustomExitPointDefinitionsById(true, ids);
    }

    // Tolerant variant: unknown ids are skipped, so the result can be shorter than the input.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinition[] getCustomExitPointDefinitionsByIdErrorsOK(long... ids) throws ServerException {
        return getCustomExitPointDefinitionsById(false, ids);
    }

    // A null or empty ids array gives an empty array, because ArrayUtils.isEmpty is true for both.
    // Results keep the order of ids. Example: ids {5, 9} with 9 unknown and the flag false gives a
    // one-element array holding definition 5.
    private CustomExitPointDefinition[] getCustomExitPointDefinitionsById(
            boolean throwObjectNotFoundException, long... ids) throws ServerException {
        if (ArrayUtils.isEmpty(ids)) {
            return new CustomExitPointDefinition[0];
        }
        List<CustomExitPointDefinition> dtos = new ArrayList<>(ids.length);
        for (long id : ids) {
            ASubHierarchicalConfigEntity entity = getSubConfigEntityById(CustomExitPointDefinition.class, id,
                    throwObjectNotFoundException);
            if (entity != null) {
                CustomExitPointDefinition dto = (CustomExitPointDefinition)entity.toDTO();
                dtos.add(dto);
            } else if (throwObjectNotFoundException){
                throw new ObjectNotFoundException(CustomExitPointDefinition.class.getName() + " " + id + " entity not found");
            }
        }
        return dtos.toArray(new CustomExitPointDefinition[dtos.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinition getCustomExitPointDefinitionByName(HierarchicalConfigKey key, String name)
            throws ServerException {
        // Name lookup at the key, delegated to the base class.
        return (CustomExitPointDefinition) getSubConfigByName(key, name, CustomExitPointDefinition.class);
    }

    // Called before objects are deleted. For tiers, meaning ApplicationComponent or a subclass,
    // each tier's cached exit point definitions are dropped first. For every class, the configs of
    // all agent types attached to those ids are then deleted.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
            throws ServerException {
        if (ApplicationComponent.class.isAssignableFrom(objectClass)) {
            for (long tierId : objectIds) {
                metadataCache.removeCustomExitPointDefinitionsForTier(tierId);
            }
        }
        deleteConfigOfAllAgentTypesOfAttachedEntities(objectClass, objectIds);
    }

    // Per-copy settings read by the copy hooks. useSameBTs skips the business transaction id
    // remapping, and registerMetrics pairs old and new metric ids.
    private static class CopyState {
        private final boolean useSameBTs;

        private final boolean registerMetrics;

        public CopyState(boolean useSameBTs, boolean registerMetrics) {
            this.useSameBTs = useSameBTs;
            this.registerMetrics = registerMetrics;
        }

        public boolean isRegisterMetrics() {
            return registerMetrics;
        }

        public boolean isUseSameBTs() {
            return useSameBTs;
        }
    }

    // Set only for the duration of copyBackendMatchPointConfig, on the calling thread. When it is
    // null, the copy hooks do nothing beyond CopyHelper.registerCopy.
    private final ThreadLocal<CopyState> onCopy = new ThreadLocal<>();

    // Runs before each sub-config copy is saved. For custom exit point definitions, unless
    // useSameBTs is set, it rewrites the business transaction ids on the destination to the ids of
    // their copies.
    @Override
    protected void setCustomPropertiesOnSubConfigBeforeCopy(APersistentObject srcObj, APersistentObject destObj) {
        if (srcObj.getClass() != CustomExitPointDefinition.class) {
            return;
        }
        CopyState isOnCopy = onCopy.get();
        if (isOnCopy == null) {
            return;
        }

        if (!isOnCopy.isUseSameBTs()) {
            // map bt ids to the ids of their copies
            long[] btIds = ((CustomExitPointDefinition)destObj).getInstrumentationPoint().getBusinessTransactionIds();
            // Writes back into the array returned by getBusinessTransactionIds. Each id becomes
            // the id CopyHelper recorded for that business transaction's copy.
            for (int i=0; i<btIds.length; i++) {
                btIds[i] =
                        CopyHelper.getCopiedObjectId(ABusinessTransactionObject.class, btIds[i]);
            }
        }
    }

    // Runs after each sub-config copy is saved. It records the source-to-copy id pair for every
    // class. For custom exit point definitions copied while a CopyState is set, it also creates
    // metrics for the copy and optionally pairs old and new metric ids.
    @Override
    protected void setCustomPropertiesOnSubConfigAfterCopy(APersistentObject srcObj, APersistentObject destObj) throws
            ServerException {
        // Placed before the class check so that copies of every sub-config type are recorded, even
        // when no CopyState is set.
        CopyHelper.registerCopy(srcObj.getClass(), srcObj.getId(), destObj.getId());
        if (srcObj.getClass() != CustomExitPointDefinition.class) {
            return;
        }

        CopyState copyState = onCopy.get();
        if (copyState == null) {
            return;
        }

        EntityManager entityManager = getEntityManager();
        // The copy gets its own metrics because the prefix uses the copy's id. For example, a
        // source with id 3 and copy with id 8 yield metrics under prefix + "8".
        CustomExitPointDefinitionEntity destEntity = entityManager.find(CustomExitPointDefinitionEntity.class, destObj.getId());

        // create new metrics
        createMetricsForInstrumentationPointEntity(destEntity.getInstrumentationPoint(), destEntity.getApplication
                (entityManager), getCustomExitPointDefinitionPrefix(destEntity.getId()));

        // copyBackendMatchPointConfig passes false, so pairing is skipped on that path.
        if (copyState.isRegisterMetrics()) {
            CustomExitPointDefinitionEntity srcEntity = entityManager.find(CustomExitPointDefinitionEntity.class, srcObj.getId());

            // register old and new metric ids
            registerInstrumentationPointMetricsForCopy(srcEntity.getInstrumentationPoint(), destEntity.getInstrumentationPoint());
        }
    }

    // Pairs custom metrics by definition name and default metrics by short name. Every old name
    // must have a counterpart on the new instrumentation point; those counterparts are created
    // just before this is called.
    private void registerInstrumentationPointMetricsForCopy(InstrumentationPointEntity oldIP,
                                                            InstrumentationPointEntity newIP) {
        newIP.getCustomMetricDefinitions();
        for (InfoPointMetricDefinitionEntity metric : oldIP.getCustomMetricDefinitions()) {
            CopyHelper.registerCopy(Metric.class, metric.getMetric().getId(),
                    newIP.getCustomMetricDefinitionByName(metric.getName()).getMetric().getId());
        }
        for (MetricEntity oldMetric : oldIP.getDefaultMetrics()) {
            CopyHelper.registerCopy(Metric.class, oldMetric.getId(),
                    newIP.getDefaultMetricByShortName(oldMetric.getShortName()).getId());
        }
    }

    // Creates default configs for a new application, using the object's id as the application id,
    // for the eleven agent types listed. The same list appears in
    // getDefaultConfigurationOfAgentTypeForBatchImport.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onCreate(APersistentObject object) throws ServerException {
        List<AgentType> agentTypes = new ArrayList<>();
        agentTypes.add(AgentType.APP_AGENT);
        agentTypes.add(AgentType.DOT_NET_APP_AGENT);
        agentTypes.add(AgentType.PHP_APP_AGENT);
        agentTypes.add(AgentType.NODEJS_APP_AGENT);
        agentTypes.add(AgentType.PYTHON_APP_AGENT);
        agentTypes.add(AgentType.NATIVE_SDK);
        agentTypes.add(AgentType.NATIVE_DYNAMIC);
        agentTypes.add(AgentType.NATIVE_WEB_SERVER);
        agentTypes.add(AgentType.GOLANG_SDK);
        agentTypes.add(AgentType.WMB_AGENT);
        agentTypes.add(AgentType.RUBY_APP_AGENT);

        createDefaultBackendMatchPointConfigurationOfAgentTypes(object.getId(), agentTypes);
    }

    /**
     * Create default Backend Match Point Configuration for All agent of type agentType
     *
     * @param applicationId
     * @param agentTypes    for which Backend Match Point Configuration needs to be created
     * @throws ServerException
     */
    private void createDefaultBackendMatchPointConfigurationOfAgentTypes(long applicationId, List<AgentType> agentTypes) throws ServerException {
        // Creates one global config per agent type, each marked as an override. It then creates
        // all default discovery configs in a single createSubHierarchicalConfigs call keyed by
        // agent type, all attached to the application.
        EntityDefinition attachedEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);

        Map<AgentType, List<BackendDiscoveryConfig>> subConfigs = new HashMap<AgentType, List<BackendDiscoveryConfig>>();

        for (AgentType agentType : agentTypes) {
            createGlobalHierarchicalConfig(getBackendMatchPointConfigurationOfAgentType(attachedEntity,
                    agentType), false);

            List<BackendDiscoveryConfig> configs = new ArrayList<>();
            // The list is stored in the map before it is filled, so an agent type with no defaults
            // still has an empty entry.
            subConfigs.put(agentType, configs);

            BackendDiscoveryConfig[] defaultBackendDiscoveryConfigs =
                    getBackendDiscoveryConfigurationOfAgentType(agentType);

            // A null array, returned for an agent type without defaults, leaves that agent's list
            // empty.
            if (defaultBackendDiscoveryConfigs != null) {
                // assign the agent type
                // assign attached entity
                for (BackendDiscoveryConfig subConfig : defaultBackendDiscoveryConfigs) {
                    // The default DTOs are modified in place: the agent type and attached entity
                    // are set on each before it is saved.
                    subConfig.setAgentType(agentType);
                    subConfig.setAttachedEntity(attachedEntity);
                    configs.add(subConfig);
                }
            }
        }

        createSubHierarchicalConfigs(BackendDiscoveryConfigEntity.class,
                subConfigs, attachedEntity, true);

    }

    // Adds to the import wrapper the default global config and discovery configs of the same
    // eleven agent types used by onCreate. Existing configs are skipped through
    // uniqueConstraintKeys.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void getDefaultConfigurationOfAgentTypeForBatchImport(
            EntityDefinition attachedEntity,
            Set<String> uniqueConstraintKeys,
            BackendMatchPointConfigDataWrapper wrapper) {

        //create default backend match point configuration for APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.APP_AGENT, wrapper, uniqueConstraintKeys);

        // create default backend match point configuration for DOT_NET_APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.DOT_NET_APP_AGENT, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for PHP_APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.PHP_APP_AGENT, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for NODEJS_APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.NODEJS_APP_AGENT, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for PYTHON_APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.PYTHON_APP_AGENT, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for NATIVE_SDK
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.NATIVE_SDK, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for NATIVE_DYNAMIC
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.NATIVE_DYNAMIC, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for NATIVE_WEB_SERVER
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.NATIVE_WEB_SERVER, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for GOLANG_SDK
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.GOLANG_SDK, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for WMB_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.WMB_AGENT, wrapper, uniqueConstraintKeys);

        //create default backend match point configuration for RUBY_APP_AGENT
        generateDefaultConfigForBatchImport(attachedEntity, AgentType.RUBY_APP_AGENT, wrapper, uniqueConstraintKeys);
    }

    // Key is entity type name + entity id + agent type name, with no separators. For example,
    // APPLICATION, 7 and APP_AGENT give "APPLICATION7APP_AGENT". If the set already holds that
    // key, nothing is added. The set is only read here, never updated.
    private void generateDefaultConfigForBatchImport(EntityDefinition attachedEntity,
                                                     AgentType appAgent,
                                                     BackendMatchPointConfigDataWrapper wrapper,
                                                     Set<String> uniqueConstraintKeys) {
        StringBuffer uniqueConstraintKey = new StringBuffer();
        uniqueConstraintKey.append(attachedEntity.getEntityType().name()).append(attachedEntity.getEntityId()).append(appAgent
                .name());
        if (!uniqueConstraintKeys.contains(uniqueConstraintKey.toString())) {
            //fetch default BackendMatchPointConfig and add it to wrapper so that it is also imported
            BackendMatchPointConfig backendMatchPointConfig = getBackendMatchPointConfigurationOfAgentType
                    (attachedEntity, appAgent);
            // The global config is stored under the bare key.
            wrapper.getBackendMatchPointConfigMap().put(uniqueConstraintKey.toString(), backendMatchPointConfig);
            //fetch default BackendDiscoveryConfig and add it to wrapper so that it is also imported
            BackendDiscoveryConfig[] backendDiscoveryConfigs =
                    getBackendDiscoveryConfigurationOfAgentType(appAgent);

            for (BackendDiscoveryConfig backendDiscoveryConfig : backendDiscoveryConfigs) {
                // Each discovery config gets a new key built from the same entity and agent type.
                HierarchicalConfigKey configKey = new HierarchicalConfigKey(
                        attachedEntity, appAgent);
                backendDiscoveryConfig.setHierarchicalConfigKey(configKey);
                // Discovery configs use the global key plus the upper-cased config name. For
                // example, name Foo gives "APPLICATION7APP_AGENTFOO", so two configs whose names
                // differ only in case share one map entry.
                uniqueConstraintKey = new StringBuffer();
                uniqueConstraintKey.append(attachedEntity.getEntityType().name()).append(attachedEntity.getEntityId()).
                        append(appAgent.name()).
                        append(backendDiscoveryConfig.getName().toUpperCase());
                wrapper.getBackendDiscoveryConfigMap().put(
                        uniqueConstraintKey.toString(), backendDiscoveryConfig
                );
            }
        }
    }

    /**
     * Returns BackendMatchPointConfig configuration for agentType.
     *
     * @param attachedEntity Entity (Application) for which Backend Match Point Configuration will be created.
     * @param agentType      agentType on which the backed Match point configuration is created.
     * @return BackendMatchPointConfig
     */
    private BackendMatchPointConfig getBackendMatchPointConfigurationOfAgentType(EntityDefinition attachedEntity,
                                                                                 AgentType agentType) {
        // Builds an unsaved global config for the entity and agent type, with override set to
        // true.
        HierarchicalConfigKey configKey = new HierarchicalConfigKey(attachedEntity, agentType);
        BackendMatchPointConfig globalConfig = new BackendMatchPointConfig();
        globalConfig.setHierarchicalConfigKey(configKey);
        globalConfig.setOverride(true);
        return globalConfig;
    }

    // Picks the default discovery configs for an agent type. NATIVE_SDK, GOLANG_SDK, WMB_AGENT and
    // NATIVE_DYNAMIC share the generic defaults. Any other unlisted type logs SEVERE and returns
    // null.
    private BackendDiscoveryConfig[] getBackendDiscoveryConfigurationOfAgentType(AgentType agentType) {
        BackendDiscoveryConfig[] defaultBackendDiscoveryConfigs = null;
        switch (agentType) {
            case APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getJavaDefaultConfigs();
                break;
            case DOT_NET_APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getDOTNetDefaultConfigs();
                break;
            case PHP_APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getPHPDefaultConfigs();
                break;
            case NODEJS_APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getNodeJSDefaultConfigs();
                break;
            case PYTHON_APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getPythonDefaultConfigs();
                break;
            case NATIVE_SDK:
            case GOLANG_SDK:
            case WMB_AGENT:
            case NATIVE_DYNAMIC:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getDefaultConfigs();
                break;
            case NATIVE_WEB_SERVER:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getNativeWebServerDefaultConfigs();
                break;
            case RUBY_APP_AGENT:
                defaultBackendDiscoveryConfigs = DefaultBackendDiscoveryConfigs.getRubyDefaultConfigs();
                break;
            default:
                logger.log(Level.SEVERE, "Unable to find backend discovery config for agentType:" + agentType);

        }
        return defaultBackendDiscoveryConfigs;
    }

    /* (non-Javadoc)
     * @see IBackendMatchPointConfigManagerInternal#refreshBMPCCache(long)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshBMPCCache(long componentId) throws ServerException {
        // No cached tier means nothing to refresh. Otherwise the application's
        // isMdsBackendConfigEnabledForApp flag chooses which refresh path builds the tier's cache
        // entry.
        TierProto.Tier tier = metadataCache.getTierById(componentId);
        if (tier == null) {
            return;
        }
        long appId = tier.getAppId();

        if (appMgr.isMdsBackendConfigEnabledForApp(appId)) {
            refreshBackendConfigCacheObjectsForSpecificTierWhenMdsEnabled(componentId);
        } else {
            refreshBackendConfigCacheObjectsForSpecificTierWhenMdsDisabled(componentId);
        }
    }

    /**
     * Refreshes the cached custom exit point definitions of the tier, taking the backend configs from the
     * latest AutoDiscoveryBackendConfigsHolder when one is available.
     *
     * @param componentId
     * @throws ServerException
     */
    @VisibleForTesting
    void refreshBackendConfigCacheObjectsForSpecificTierWhenMdsEnabled(long componentId) throws ServerException {
        // Refreshes the tier's autodiscovery holder first. It then rebuilds the tier's exit point
        // entry when the effective timestamp differs from the cached one. The effective timestamp
        // is the larger of the global config's and the holder's. Example: config 100 and holder
        // 250 give 250, and a cached 250 means no rebuild.
        Optional<Config.AutoDiscoveryBackendConfigsHolder> autodiscoveryBackendConfigHolder =
                updateCacheAndGetLatestAutodiscoveryBackendConfigHolder(componentId);
        // The holder cache is updated above even if the tier has no key or config and this method
        // returns here.
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(componentId);
        if (key == null) {
            return;
        }
        BackendMatchPointConfig config = getBackendMatchPointConfigByKeyInternal(key, true);
        if (config == null) {
            return;
        }
        long latestTimestamp = config.getTimestamp();
        if (autodiscoveryBackendConfigHolder.isPresent()) {
            latestTimestamp = Math.max(latestTimestamp, autodiscoveryBackendConfigHolder.get().getLastModifiedTimestamp());
        }

        TimestampedObject timestampedObject =
                metadataCache.getCustomExitPointDefinitionsForTier(componentId);

        // A plain inequality test, so a cached timestamp that is newer than the computed one also
        // triggers a rebuild.
        if (latestTimestamp != timestampedObject.getLastModifiedTimestamp()) {
            CustomExitPointDefinitons configs = new CustomExitPointDefinitons(latestTimestamp, Arrays
                    .asList(getAllCustomExitPointDefinitionsInternal(key, true)));
            // Backend configs come from the holder's rules when one was returned. An empty holder,
            // whether the tier is unknown or the rules are unchanged, makes this fall back to the
            // hierarchical discovery configs.
            if (autodiscoveryBackendConfigHolder.isPresent()) {
                List<Config.BackendConfig> backendConfigs = autodiscoveryBackendConfigHolder.get().getBackendConfigsList();
                List<BackendDiscoveryConfig> backendDiscoveryConfigs = new ArrayList<>();
                for (Config.BackendConfig backendConfig : backendConfigs) {
                    BackendDiscoveryConfig backendDiscoveryConfig =
                            BackendConfigProtoToBackendDiscoveryConfigMapper.map(backendConfig);
                    backendDiscoveryConfigs.add(backendDiscoveryConfig);
                }
                // Each protobuf rule is mapped to a BackendDiscoveryConfig, and the result is
                // wrapped in an ImmutableList.
                configs.setBackendConfigs(ImmutableList.copyOf(backendDiscoveryConfigs));
            } else {
                configs.setBackendConfigs(ImmutableList.copyOf(getBackendDiscoveryConfigsInternal(key, true)));
            }

            configs.setTimestamp(latestTimestamp);
            // Stores the rebuilt definitions together with the timestamp that later comparisons
            // use.
            timestampedObject.setObject(configs, latestTimestamp);
        }
    }


    /**
     * Gets Latest AutoDiscovery config from MDSv2 for the tier and rebuilds the cache by keeping only those
     * Discovery Config Rules which are applicable for the AgentType of the tier.
     *
     * @param componentId tierId for which we need to update cache.
     * @return Optional<AutoDiscoveryBackendConfigsHolder> backendConfigRules
     *      Latest config or empty
     */
    @VisibleForTesting
    Optional<Config.AutoDiscoveryBackendConfigsHolder> updateCacheAndGetLatestAutodiscoveryBackendConfigHolder(long componentId) {
        // Returns empty, leaving the cache untouched, when the tier is unknown or has no agent
        // type. Otherwise it asks for rules changed after the cached holder's timestamp, running
        // the fetch under the system security context. If it gets new rules, it prunes them to the
        // agent's backend types and stores them with their timestamp.
        TierProto.Tier tier = metadataCache.getTierById(componentId);
        if (tier == null || !tier.hasAgentType()) {
            return Optional.empty();
        }

        TimestampedObject autodiscoveryBackendConfigHolderTimestampedObject =
                metadataCache.getAutodiscoveryBackendConfigsHolderForTier(componentId);
        Optional<Config.AutoDiscoveryBackendConfigsHolder> autodiscoveryBackendConfigHolder =
                securityContextHelper.runAsSystem(() ->
                        agentBackendConfigRuleResourcePassThrough.getRulesIfChanged
                                (componentId, autodiscoveryBackendConfigHolderTimestampedObject
                                        .getLastModifiedTimestamp()));
        if (autodiscoveryBackendConfigHolder.isPresent()) {
            // AgentType.valueOf throws IllegalArgumentException for a string that names no
            // constant. Under refreshCache this is caught per tier and logged.
            AgentType agentType = AgentType.valueOf(tier.getAgentType());
            //returns refreshed BackendConfigHolder.
            autodiscoveryBackendConfigHolder = pruneAutodiscoveryBackendConfigRulesBasedOnAgentType
                    (autodiscoveryBackendConfigHolder, agentType);
            // updating cache
            autodiscoveryBackendConfigHolderTimestampedObject.setObject(autodiscoveryBackendConfigHolder.get(), autodiscoveryBackendConfigHolder
                    .get().getLastModifiedTimestamp());
        }
        return autodiscoveryBackendConfigHolder;
    }

    // Keeps only the rules whose backend type is in the agent type's supported set and preserves
    // the holder's timestamp. Example: rules of types X, Y and Z with supported set {X, Y} leave X
    // and Y. The Optional must be present, because get() is called on it.
    @VisibleForTesting
    Optional<Config.AutoDiscoveryBackendConfigsHolder>
    pruneAutodiscoveryBackendConfigRulesBasedOnAgentType(Optional<Config.AutoDiscoveryBackendConfigsHolder>
                                                                 autodiscoveryBackendConfigHolder, AgentType agentType) {
        Set<String> backendTypesSet = agentTypeVsSupportedBackendTypesMap.getBackendTypesSupportedByAgentType(agentType);
        List<Config.BackendConfig> backendConfigList = autodiscoveryBackendConfigHolder.get().getBackendConfigsList().stream()
                .filter(backendConfigRule -> backendTypesSet.contains(backendConfigRule.getBackendType()))
                .collect(Collectors.toList());
        Config.AutoDiscoveryBackendConfigsHolder autoDiscoveryBackendConfigsHolder =
                Config.AutoDiscoveryBackendConfigsHolder.newBuilder().addAllBackendConfigs(backendConfigList)
                        .setLastModifiedTimestamp(autodiscoveryBackendConfigHolder.get().getLastModifiedTimestamp()).build();
        return Optional.of(autoDiscoveryBackendConfigsHolder);
    }

    // Timestamp check against the global config alone. When it changed, the entry is rebuilt from
    // the hierarchical exit point and discovery configs, and the same discovery configs are
    // mirrored into the tier's autodiscovery holder.
    @VisibleForTesting
    void refreshBackendConfigCacheObjectsForSpecificTierWhenMdsDisabled(long componentId) throws ServerException {
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentId(componentId);
        if (key == null) {
            return;
        }
        BackendMatchPointConfig config = getBackendMatchPointConfigByKeyInternal(key, true);
        if (config == null) {
            return;
        }
        long latestTimestamp = config.getTimestamp();
        TimestampedObject timestampedObject =
                metadataCache.getCustomExitPointDefinitionsForTier(componentId);

        if (latestTimestamp != timestampedObject.getLastModifiedTimestamp()) {
            CustomExitPointDefinitons configs = new CustomExitPointDefinitons(latestTimestamp, Arrays
                    .asList(getAllCustomExitPointDefinitionsInternal(key, true)));
            configs.setBackendConfigs(Arrays.asList(getBackendDiscoveryConfigsInternal(key, true)));
            configs.setTimestamp(latestTimestamp);
            timestampedObject.setObject(configs, latestTimestamp);
            // The mirror runs only when the entry was rebuilt, and it reuses the same timestamp,
            // so both cached views carry the same value.
            refreshAutoDiscoveryBackendConfigsForTier(componentId, configs.getBackendConfigs(), latestTimestamp);
        }
    }

    // Does nothing while the V1-to-V2 translation flag is off. Otherwise it converts each
    // discovery config to a protobuf BackendConfig and stores them as one holder stamped with
    // latestTimestamp.
    void refreshAutoDiscoveryBackendConfigsForTier(long componentId, Collection<BackendDiscoveryConfig>
            backendDiscoveryConfigs, long latestTimestamp) {
        if (!controllerFlags.isBackendConfigV1ToV2DtoTranslationEnabled()) {
            return;
        }

        TimestampedObject autodiscoveryBackendConfigHolderTimestampedObject = metadataCache
                .getAutodiscoveryBackendConfigsHolderForTier(componentId);
        Collection<Config.BackendConfig> backendConfigs = backendDiscoveryConfigs.stream()
                .map(backendDDiscoveryConfig -> BackendDiscoveryConfigToBackendConfigProtobufMapper
                        .map(backendDDiscoveryConfig)).collect(Collectors.toList());
        Config.AutoDiscoveryBackendConfigsHolder autodiscoveryBackendConfigHolder =
                Config.AutoDiscoveryBackendConfigsHolder.newBuilder().addAllBackendConfigs(backendConfigs)
                        .setLastModifiedTimestamp(latestTimestamp).build();
        autodiscoveryBackendConfigHolderTimestampedObject.setObject(autodiscoveryBackendConfigHolder, latestTimestamp);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches() {
        // refreshCache catches and logs its own exceptions, so a failure for one application does
        // not stop the loop.
        for (Long appId: appMgr.getAllActiveApplicationIds()) {
            refreshCache(appId);
        }
    }

    // Refreshes every tier of one application. It preloads the global configs for the application
    // and its tiers, across the agent types those tiers report, into the base class's static
    // cache. Then it runs refreshBMPCCache per tier and always clears that cache. Errors are
    // logged, never thrown.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId) {
        try {
            // detach previously loaded entities before reloading the configs
            getEntityManager().clear();
            Map<EntityType, Set<Long>> entitiesToRefresh = new HashMap<>();
            Set<Long> tiersToRefresh = metadataCache.getTierIdsByAppId(appId);
            // An application with no cached tiers returns before anything is preloaded.
            if (tiersToRefresh.isEmpty()) {
                return;
            }

            entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT, tiersToRefresh);
            entitiesToRefresh.put(EntityType.APPLICATION, Collections.singleton(appId));
            // Only tiers with a cached agent type contribute. The preload covers just these agent
            // types.
            Set<AgentType> agentTypesForTiers = new HashSet<>();
            for (Long componentId : tiersToRefresh) {
                TierProto.Tier tier = metadataCache.getTierById(componentId);
                if (tier != null && tier.hasAgentType()) {
                    AgentType agentType = AgentType.valueOf(tier.getAgentType());
                    agentTypesForTiers.add(agentType);
                }
            }
            Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = getPreloadedKeys
                    (entitiesToRefresh, agentTypesForTiers);
            try {
                // The preloaded map is installed for the duration of the tier loop. The finally
                // block guarantees it is cleared even when the loop fails.
                AHierarchicalConfigObjectPersistorBean.initGlobalConfigCache(preloadedKeys);
                for (Long componentId : tiersToRefresh) {
                    try {
                        // Each tier is refreshed in its own try, so one failing tier does not stop
                        // the others. Failures go through the throttled logger.
                        refreshBMPCCache(componentId);
                    } catch (Exception e) {
                        // Not going to delete anything from the cache if something can't be refreshed.
                        repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                                "Failed to refresh caches information for component " + componentId, e);
                    }
                }
            } finally {
                AHierarchicalConfigObjectPersistorBean.clearGlobalConfigCache();
            }
        } catch (Exception e) {
            // Covers failures outside the tier loop, such as in preloading. These are also logged
            // through the throttled logger rather than thrown.
            repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                    "Error occurred while refreshing backend match point config cache", e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomExitPointDefinitons getCachedLatestConfigForNode(long componentNodeId, long timestamp) {
        // Resolves node to tier through the cache. An unknown node, or one without a tier, yields
        // null.
        NodeProto.Node node = this.metadataCache.getNodeById(componentNodeId);
        if (node == null || !node.hasTier()) {
            return null;
        }
        TimestampedObject<CustomExitPointDefinitons> timestampedObject =
                metadataCache.getCustomExitPointDefinitionsForTier(node.getTier());

        // Returns the cached definitions only when they exist and their timestamp differs from the
        // agent's. Example: agent 250 and cache 250 give null, while cache 300 returns the object.
        if (timestampedObject != null
                && timestampedObject.getLastModifiedTimestamp() != timestamp
                && timestampedObject.getObject() != null) {
            return timestampedObject.getObject();
        } else {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<Config.AutoDiscoveryBackendConfigsHolder> getCachedAutodiscoveryBackendConfigHolder(long componentNodeId, long
            timeStamp) {
        // Each of the four missing-data cases logs a throttled warning and returns empty: no node,
        // no tier, no cached holder, or an empty holder.
        NodeProto.Node node = this.metadataCache.getNodeById(componentNodeId);

        if (node == null) {
            repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                    "Failed to service AutoDiscoveryBackendConfigsHolder for NodeId: "
                            + componentNodeId + " - Missing node summary info in cache.");
            return Optional.empty();
        }
        if (!node.hasTier()) {
            repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                    "Failed to service AutoDiscoveryBackendConfigsHolder for NodeId: "
                            + componentNodeId + " - Missing tier info in node summary.");
            return Optional.empty();
        }

        TimestampedObject timestampedObject = metadataCache.getAutodiscoveryBackendConfigsHolderForTier(node
                .getTier());
        if (timestampedObject == null) {
            repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                    "Failed to service AutoDiscoveryBackendConfigsHolder for NodeId: "
                            + componentNodeId + " - Missing timestamp object.");
            return Optional.empty();
        }
        if (timestampedObject.getObject() == null) {
            repetitiveMessageLogger.warn(Markers.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN,
                    "Failed to service AutoDiscoveryBackendConfigsHolder for NodeId: "
                            + componentNodeId + " - Missing config object in timestamp object.");
            return Optional.empty();
        }

        // Matching timestamps mean the agent already has this holder, so empty is returned. The
        // debug text is built only when debug logging is on.
        if (timestampedObject.getLastModifiedTimestamp() == timeStamp) {
            if (repetitiveMessageLogger.isDebugEnabled()) {
                repetitiveMessageLogger.debug("Returning empty AutoDiscoveryBackendConfigsHolder for NodeId: "
                        + componentNodeId + "Last timestamp from agent matches with latest config in cache.");
            }
            return Optional.empty();
        }
        return Optional.of((Config.AutoDiscoveryBackendConfigsHolder) timestampedObject.getObject());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<String, CustomExitPointDefinitons> getCachedCustomExitPointConfigs(long applicationId,
            Map<String, Long> tierVsTimestamp) throws ServerException {
        // Maps each tier name of the application to its cached definitions. The value is null when
        // there is nothing cached or the caller's timestamp for that tier already matches.
        Map<String, CustomExitPointDefinitons> configs = new HashMap<>();

        // A null map is treated as empty, so every tier with cached data is returned in full.
        if (tierVsTimestamp == null) {
            tierVsTimestamp = new HashMap<>();
        }
        // The result is keyed by tier name, so a later tier with the same name replaces an earlier
        // entry.
        for (TierProto.Tier component: metadataCache.getTiersByAppId(applicationId).values()) {
            String componentName = component.getName();
            TimestampedObject timestampedObject =
                    metadataCache.getCustomExitPointDefinitionsForTier(component.getId());
            Long timestamp = tierVsTimestamp.get(componentName);
            // A tier missing from tierVsTimestamp has a null timestamp and always gets its cached
            // object. Example: timestamp 100 with cached 100 gives null, while 90 returns the
            // object.
            if (timestampedObject != null && timestampedObject.getObject() != null
                    && (timestamp == null || timestamp != timestampedObject.getLastModifiedTimestamp())) {
                CustomExitPointDefinitons ceps = (CustomExitPointDefinitons)timestampedObject.getObject();
                configs.put(componentName, ceps);
            } else {
                configs.put(componentName, null);
            }
        }
        return configs;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendMatchPointConfig createBackendMatchPointConfig(BackendMatchPointConfig dto) throws
            ServerException {

        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);

        // Creates the global config through the base class after the permission check.
        return createGlobalHierarchicalConfig(dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendMatchPointConfigEntity getBackendMatchPointConfigEntityByKey(HierarchicalConfigKey key, boolean checkAncestors) throws
            ServerException {
        // Returns the first entity listed under BackendMatchPointConfig, or null when that list is
        // empty.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors,
                null, true);

        Map<Class, List<AHierarchicalConfigEntity>> entityMap =

                safeGetGlobalAndSubConfigurationEntitiesAt(key, filter, false);

        List<AHierarchicalConfigEntity> list = entityMap.get(BackendMatchPointConfig.class);

        if (list.isEmpty()) {
            return null;
        } else {
            return (BackendMatchPointConfigEntity) list.get(0);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void copyBackendMatchPointConfig(HierarchicalConfigKey src, HierarchicalConfigKey dest) throws ServerException {

        // Permission is checked on the destination only.
        checkPermission(dest.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);

        // useSameBTs=true skips business transaction id remapping, and registerMetrics=false skips
        // metric pairing, for the copy hooks.
        onCopy.set(new CopyState(true, false));

        try {
            // copy global config
            copyGlobalConfiguration(src, dest, false);

            // copy sub configs
            copySubConfiguration(BackendDiscoveryConfigEntity.class, src, dest, false);
        } finally {
            // Removed in finally so a later call on the same thread does not see this copy's
            // state.
            onCopy.remove();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void overrideBackendMatchPointConfig(HierarchicalConfigKey key) throws ServerException {

        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);

        // Delegates to the base class's overrideChildrenConfigurations after the permission check.
        overrideChildrenConfigurations(key);
    }


    // DTO variant used by the cache refresh paths. It returns null when the result has no entry or
    // an empty array, and otherwise the first element.
    @VisibleForTesting
    BackendMatchPointConfig getBackendMatchPointConfigByKeyInternal(HierarchicalConfigKey key,
        boolean checkAncestors) throws ServerException {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors,
            null, false);

        Map<Class, APersistentObject[]> entityMap =
            safeGetGlobalConfigurationAt(key, filter, false);
        APersistentObject[] configArray = entityMap.get(BackendMatchPointConfig.class);

        if (configArray == null || configArray.length == 0) {
            return null;
        } else {
            return (BackendMatchPointConfig) configArray[0];
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendMatchPointConfig updateBackendMatchPointConfig(BackendMatchPointConfig dto) throws ServerException {

        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);

        // Updates the global config through the base class after the permission check.
        return updateGlobalHierarchicalConfig(dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBackendMatchPointConfigById(long id) throws ServerException {
        // Loads by id, throwing if absent, to learn the key. The permission check and
        // validateNotRoot both depend on that key.
        BackendMatchPointConfigEntity entity = (BackendMatchPointConfigEntity) getGlobalConfigEntityById(
                BackendMatchPointConfig.class, id, true);
        HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // Here validateNotRoot runs after the permission check. deleteBackendMatchPointConfigByKey
        // runs it before.
        validateNotRoot(key);
        // The deletion is narrowed to the key's entity type, its one agent type, its one entity id
        // and this one config id.
        deleteGlobalHierarchicalConfigEntities(key.getAttachedEntity().getEntityType(),
                Collections.singleton(key.getAgentType()),
                Collections.singleton(key.getAttachedEntity().getEntityId()),
                Collections.singletonList(id));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBackendMatchPointConfigByKey(HierarchicalConfigKey key) throws ServerException {
        validateNotRoot(key);
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // Deletes the global config for the key's entity type, agent type and entity id.
        deleteGlobalHierarchicalConfig(key.getAttachedEntity().getEntityType(), Collections.singleton(key.getAgentType()),
                Collections.singleton(key.getAttachedEntity().getEntityId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendMatchPointConfig getBackendMatchPointConfigByKey(HierarchicalConfigKey key,
                                                                   boolean checkAncestors) throws ServerException {
        // Returns null when no config is found at the key or, with checkAncestors, above it.
        BackendMatchPointConfigEntity entity = getBackendMatchPointConfigEntityByKey(key, checkAncestors);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendMatchPointConfig[] getBackendMatchPointConfigsByEntityDef(
            EntityDefinition entityDef) {

        // Casts the base class's result for the entity definition to this class's DTO array.
        return (BackendMatchPointConfig[])super.getGlobalConfigsByEntityDef(entityDef);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendDiscoveryConfig[] getBackendDiscoveryConfigs(HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        // Public variant. It differs from getBackendDiscoveryConfigsInternal only in the filter's
        // third argument, true here.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(
                checkAncestors, BackendDiscoveryConfig.class, true);
        return (BackendDiscoveryConfig[]) safeGetGlobalAndSubConfigurationsAt(key, filter, BackendDiscoveryConfig.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendDiscoveryConfig getBackendDiscoveryConfigById(long id) throws ObjectNotFoundException {
        // Passes false, so an unknown id returns null here instead of throwing.
        ASubHierarchicalConfigEntity subConfigEntity = getSubConfigEntityById(BackendDiscoveryConfig.class, id, false);
        if (subConfigEntity == null) {
            return null;
        }
        return (BackendDiscoveryConfig)subConfigEntity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendDiscoveryConfig updateBackendDiscoveryConfig(BackendDiscoveryConfig config) throws ServerException {
        checkPermission(config.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // Updates through the base class after the permission check.
        return updateSubHierarchicalConfig(BackendDiscoveryConfigEntity.class, config, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BackendDiscoveryConfig createBackendDiscoveryConfig(BackendDiscoveryConfig dto) throws ServerException {
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_BACKEND_DETECTION, true);
        // Creates through the base class after the permission check.
        return createSubHierarchicalConfig(BackendDiscoveryConfigEntity.class, dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBackendDiscoveryConfigById(long... ids) throws ServerException {
        // Ids are processed in order, and each is loaded, checked and deleted on its own. An
        // unknown id or a failed check stops the loop at that id. An empty ids array does nothing.
        for (long id : ids) {
            ASubHierarchicalConfigEntity<?> entity = getSubConfigEntityById(BackendDiscoveryConfig.class, id, true);
            checkPermission(entity.getHierarchicalConfigKey().toDTO().getAttachedEntity(),
                    PermissionAction.CONFIG_BACKEND_DETECTION,
                    true);
            deleteSubHierarchicalConfig(BackendDiscoveryConfig.class, id);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendDiscoveryConfig[] getBackendDiscoveryConfigsInternal(HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        // Filter's third argument is false. The cache refresh paths read discovery configs through
        // this variant.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(
                checkAncestors, BackendDiscoveryConfig.class, false);
        return (BackendDiscoveryConfig[]) safeGetGlobalAndSubConfigurationsAt(key, filter, BackendDiscoveryConfig.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BackendMatchPointConfig[] getAllSummaryBackendMatchPointConfigsUnderApplication(long applicationId)
            throws ServerException {
        // Returns the global configs listed under the application entity, cast to this class's DTO
        // array.
        return (BackendMatchPointConfig[])super
                .getAllGlobalConfigurations(new EntityDefinition(EntityType.APPLICATION, applicationId));
    }

    // Loads the global configs for each entity type's ids and the given agent types. It keys them
    // by their DTO key for the static preload cache. Entity types with no ids are skipped, and a
    // repeated key keeps the last entity loaded.
    private Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> getPreloadedKeys(Map<EntityType,
            Set<Long>> entitiesToRefresh, Set<AgentType> agentTypes) throws ServerException {
        Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = new HashMap<>();
        for (EntityType entityType : entitiesToRefresh.keySet()) {
            Set<Long> entityIds = entitiesToRefresh.get(entityType);
            if (entityIds.isEmpty()) {
                continue;
            }
            List<AGlobalHierarchicalConfigEntity> globalConfigEntities = getGlobalHierarchicalConfigsForMultipleEntitiesAndAgentTypes
                    (entityType, agentTypes, entityIds);
            for (AGlobalHierarchicalConfigEntity globalConfigEntity : globalConfigEntities) {
                preloadedKeys.put(globalConfigEntity.getHierarchicalConfigKey().toDTO(), globalConfigEntity);
            }
        }
        return preloadedKeys;
    }

}
