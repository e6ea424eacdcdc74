/*
 * Answers metric browser requests by passing each call to an injected account, application,
 * metadata cache, business transaction, metric query, persistence or DAO service. Entities read
 * through the DAOs or the entity manager are turned into DTOs or protos before they are returned.
 * A few lookups turn lower-level failures into the facade's own exceptions. When nothing is found,
 * most lookups return null, some return an empty list or Optional, and a few throw. All
 * collaborators are set once in the constructor and never reassigned, so calls share no mutable
 * state and need no particular order.
 */
package com.fenvetra.ee.controller.beans.manage.metricbrowser;

import com.appdynamics.apm.backend.DtoToBackendCallIdentifierConverter;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.metricbrowser.api.MetricBrowserControllerFacade;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.persistence.EntityManagerProvider;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.BackendCallIdentifier;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.MetricPathComponentService;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.CustomExitPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttributeType;

/**
 * Implements the metric browser API. It adds no caching or locking of its own, so thread safety
 * and freshness depend on the injected services.
 */
public class MetricBrowserControllerFacadeImpl implements MetricBrowserControllerFacade {

    private final IAccountManagerInternal accountManager;
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationService applicationService;
    /**
     * Read-only source for applications, tiers and nodes. Lookups through it return null rather
     * than throwing when an id is unknown.
     */
    private final IMetadataCache metadataCache;
    private final BtService btService;
    private final IApplicationComponentManagerInternal appCompManager;
    private final EntityManagerProvider entityManagerProvider;
    /**
     * Diagnostic data DAO. It is queried by id lists, and single-id lookups wrap the id in a
     * one-element list.
     */
    private final ApplicationDiagnosticDataDao addDao;
    private final MobileApplicationDao mobileApplicationDao;
    private final IMetricQueryManagerInternal metricQueryService;
    private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
    private final IMetricReceiver metricReceiver;
    private final IDBMonService dbMonService;
    /**
     * Used only by runWithinTransactionAttributeBlock to run caller blocks under a fixed
     * transaction attribute.
     */
    private final IPersistenceManager persistenceManager;
    private final MetricPathComponentService metricPathComponentService;

    /**
     * Guice supplies every collaborator. Each is stored unchanged with no null check, so a missing
     * binding fails at injection time and not here.
     */
    @Inject
    public MetricBrowserControllerFacadeImpl(IAccountManagerInternal accountManager,
                                             IApplicationManagerInternal applicationManager,
                                             BtService btService,
                                             IApplicationComponentManagerInternal appCompManager,
                                             EntityManagerProvider entityManagerProvider,
                                             IApplicationService applicationService,
                                             IMetadataCache metadataCache,
                                             ApplicationDiagnosticDataDao addDao,
                                             MobileApplicationDao mobileApplicationDao,
                                             IMetricQueryManagerInternal metricQueryService,
                                             UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
                                             IMetricReceiver metricReceiver,
                                             IDBMonService dbMonService,
                                             IPersistenceManager persistenceManager,
                                             MetricPathComponentService metricPathComponentService) {
        this.accountManager = accountManager;
        this.applicationManager = applicationManager;
        this.applicationService = applicationService;
        this.metadataCache = metadataCache;
        this.btService = btService;
        this.appCompManager = appCompManager;
        this.entityManagerProvider = entityManagerProvider;
        this.addDao = addDao;
        this.mobileApplicationDao = mobileApplicationDao;
        this.metricQueryService = metricQueryService;
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
        this.metricReceiver = metricReceiver;
        this.dbMonService = dbMonService;
        this.persistenceManager = persistenceManager;
        this.metricPathComponentService = metricPathComponentService;
    }

    @Override
    public AccountProto.Account getCurrentAccount() throws UnauthorizedAccessException{
        // The account comes from the account manager's notion of the current caller, and no id is
        // passed in.
        return accountManager.getCurrentAccountProto();
    }

    /**
     * Runs two checks in order: the application must exist in the metadata cache, and then the
     * caller must have permission on it under its owning account.
     */
    @Override
    public void checkApplicationAccess(long appId) throws UnauthorizedAccessException, ObjectNotFoundException {
        final ApplicationProto.Application application = metadataCache.getApplicationById(appId);

        // The permission check needs the application's account, so an unknown id is rejected
        // before it. For example, appId 42 missing from the cache gives "ID000560:Application not
        // found for id: 42.".
        if (application == null) {
            throw new ObjectNotFoundException(String.format("ID000560:Application not found for id: %s.", appId));
        }

        // Any ServerException from the permission check is rethrown as UnauthorizedAccessException
        // with the original as cause. Callers therefore see only the two declared checked
        // exceptions.
        try {
            applicationService.checkPermissionsForApplication(appId, application.getAccount());
        } catch (ServerException e) {
            throw new UnauthorizedAccessException(e);
        }
    }

    @Override
    public boolean isApplicationOfType(ApplicationProto.Application application, ApplicationType type){
        return applicationManager.isApplicationOfType(application, type);
    }

    @Override
    public boolean validateMetricExprMetricDefinitionType(AbstractMetricDefinitionType expectedType, AMetricExpression metricExpression) {
        // A static check on the dashboard entity class. It needs no instance state and no database
        // access.
        return MetricMatchCriteriaEntity.validateMetricExprMetricDefinitionType(expectedType, metricExpression);
    }

    @Override
    public APersistentObject getDtoForMetricPathComponent(String identifierStr, boolean returnComponentIdentifierIfBackendIsResolved, boolean isApp) {
        // Returns the resolved DTO for a metric path segment, or whatever the component service
        // returns when the segment cannot be resolved.
        return metricPathComponentService.getDtoForMetricPathComponent(identifierStr, returnComponentIdentifierIfBackendIsResolved, isApp);
    }

    @Override
    public Optional<BackendCallIdentifier> getIdentifierForMetricPathComponent(String identifierStr,
                                                            boolean returnComponentIdentifierIfBackendIsResolved,
                                                            boolean isApp) {
        // Uses the same resolution as getDtoForMetricPathComponent with identical flags, so both
        // methods agree on what a segment maps to.
        APersistentObject persistentObject = metricPathComponentService.getDtoForMetricPathComponent(identifierStr, returnComponentIdentifierIfBackendIsResolved, isApp);
        // A null DTO becomes an empty Optional. A non-null DTO is converted to a backend call
        // identifier before it is wrapped.
        if(persistentObject != null) {
            return Optional.of(DtoToBackendCallIdentifierConverter.convertPersistentObjectToIdentifier(persistentObject));
        }
        return Optional.empty();
    }

    @Override
    public TransactionFlowItemIdentifier getFlowItemIdentifier(APersistentObject dto) {
        // Maps a persisted DTO to its flow item identifier through the business transaction
        // service.
        return btService.getFlowItemIdentifier(dto);
    }

    @Override
    public TransactionExitPointCall getTransactionExitPointCall(String name) {
        // The exit point call is looked up by name only.
        return btService.getTransactionExitPointCall(name);
    }

    @Override
    public ApplicationComponent getTierById(long componentId) {
        // Any exception from the manager, checked or not, is replaced by IllegalArgumentException.
        // The message carries the id and no cause is attached.
        try {
            return appCompManager.getApplicationComponentById(componentId);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to get Tier for id: " + componentId);
        }
    }

    @Override
    public Map<Long, TierProto.Tier> getTiersOfApplication(long appId) {
        // Returns the cache's map for the application without copying or filtering it.
        return metadataCache.getTiersByAppId(appId);
    }

    /**
     * Resolves each node id cached for the tier to its node. The list keeps the order of the id
     * collection the cache returns.
     */
    @Override
    public List<NodeProto.Node> getNodesOfTier(long tierId) {
        // A node the cache no longer holds is left out.
        return metadataCache.getNodeIdsByTierId(tierId).stream().map(metadataCache::getNodeById)
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public UnresolvedBackendCallInfo getBackendById(long backendId) {
        try {
            // Same failure translation as getTierById: any exception becomes
            // IllegalArgumentException whose message names the backend id.
            return appCompManager.getUnresolvedBackendCallInfoById(backendId);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Failed to get backend for id: %d", backendId));
        }
    }

    @Override
    public List<UnresolvedBackendCallInfo> getUnresolvedBackedCallInfos(Collection<Long> backendIds) {
        // Fetches all requested backends in a single DAO call instead of one query per id.
        final List<UnresolvedBackendCallInfoEntity> entities = unresolvedBackendCallInfoDao.findCallIds(backendIds);
        // Each entity is converted with toDTO, and the result keeps the order in which the DAO
        // returned the entities.
        return entities.stream().map(t -> t.toDTO()).collect(Collectors.toList());
    }

    @Override
    public List<BusinessTransactionGroup> getBTGsForApplication(long appId) {
        // Wraps the single id in a one-element set so the multi-application lookup can be reused.
        return btService.getBtGroupsForApplications(ImmutableSet.of(appId));
    }

    @Override
    public BusinessTransactionGroup getBtgForId(long btgId) {
        // Primary-key lookup through the JPA EntityManager, which returns null when no row has
        // that id.
        BusinessTransactionGroupEntity btgEntity = entityManagerProvider.get().find(BusinessTransactionGroupEntity.class, btgId);
        if (btgEntity != null) {
            return btgEntity.toDTO();
        } else {
            // Unlike the info point and custom exit point lookups below, a missing group throws
            // instead of returning null.
            throw new IllegalArgumentException(String.format("ID000560:Failed to find business transaction group for id %d", btgId));
        }
    }

    @Override
    public List<BusinessTransactionGroup> getBtgsForIds(List<Long> btgIds) {
        // Batch lookup through the business transaction service, unlike getBtgForId, which reads
        // the entity directly.
        return btService.getBtGroupsByIds(btgIds);
    }

    @Override
    public List<ApplicationDiagnosticData> getADDsById(List<Long> addIds) {
        final List<ApplicationDiagnosticDataEntity> addEntities = addDao.getADDsById(addIds);
        // Converts with toSummaryDTO, so callers get the summary form rather than a full DTO.
        return addEntities.stream().map(AEntity::toSummaryDTO).collect(Collectors.toList());
    }

    @Override
    public ApplicationDiagnosticData getADDById(long addId) {
        // Reuses the batch lookup with a one-element list. It returns the first DTO found, or null
        // when the DAO returns nothing.
        Optional<ApplicationDiagnosticData> add = getADDsById(ImmutableList.of(addId)).stream().findFirst();
        return add.orElse(null);
    }

    @Override
    public EntityType getEntityTypeOfADDType(ApplicationDiagnosticDataType diagnosticType) {
        return ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(diagnosticType);
    }

    @Override
    public MobileApplication getMobileApplicationByAddId(long addId) {
        // Loads the diagnostic data entity by id through the batch query, taking the first match
        // if there is one.
        Optional<ApplicationDiagnosticDataEntity> addEntity = addDao.getADDsById(ImmutableList.of(addId)).stream().findFirst();
        if (addEntity.isPresent()) {
            // The mobile application is resolved from the loaded entity, so this step runs only
            // when the id matched.
            MobileApplicationEntity mobileApplicationEntity = addDao.getMobileApplication(addEntity.get());
            return mobileApplicationEntity.toDTO();
        } else {
            // No diagnostic data with that id gives null rather than an exception.
            return null;
        }
    }

    @Override
    public MobileApplication getMobileAppByPlatformAndInternalName(long applicationId, String platform, String internalName) {
        // Matches on application id, platform and internal name together. A null result means no
        // mobile application has that combination.
        MobileApplicationEntity mobileApplicationEntity =
                mobileApplicationDao.getByPlatformAndInternalName(applicationId, platform, internalName);
        if (mobileApplicationEntity != null) {
            return mobileApplicationEntity.toDTO();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasMetricsConfiguredForRootType(long appId, MetricTreeRootType rootType) {
        // Answers whether the application has any metrics configured under the given root of the
        // metric tree.
        return metricQueryService.hasMetricsConfiguredForRootType(appId, rootType);
    }

    @Override
    public Collection<MetricProto.Metric> getMetricsByConfigEntities(long appId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        // Collects metrics for the given configuration entities under one application and root
        // type.
        return metricQueryService.getMetricsByConfigEntities(appId, rootType, metricConfigMapEntities);
    }

    @Override
    public MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, MemoryEfficientEntityDefinition configMapEntity) {
        // Builds one node of the metric tree for the given name prefix and configuration entity.
        return metricQueryService.getMetricNode(appId, metricNamePrefix, rootType, configMapEntity);
    }

    @Override
    public AgentSpecificInfoPointGathererConfig getInfoPointGathererConfig(long infoPointConfigId) {
        // Primary-key lookup. An unknown id yields null instead of an exception.
        InfoPointGathererConfigEntity infoPointGathererConfigEntity = entityManagerProvider.get().find(InfoPointGathererConfigEntity.class, infoPointConfigId);
       if (infoPointGathererConfigEntity != null) {
           return infoPointGathererConfigEntity.toDTO();
       } else {
           return null;
       }
    }

    @Override
    public List<MetricProto.Metric> getDefaultMetricsForInfoPoint(long infoPointConfigId) {
        // Loads the same info point configuration entity that getInfoPointGathererConfig reads.
        InfoPointGathererConfigEntity infoPointGathererConfigEntity = entityManagerProvider.get().find(InfoPointGathererConfigEntity.class, infoPointConfigId);
        if (infoPointGathererConfigEntity != null) {
           // The entity's default metric entities are converted to protos in one call.
           return MetricEntity.toProtos(infoPointGathererConfigEntity.getDefaultMetrics());
        }
        // An unknown id gives a new empty mutable list rather than null, so callers can iterate
        // without a null check.
        return Lists.newArrayList();
    }

    @Override
    public CustomExitPointDefinition getCustomExitPointDefinitionById(long customExitPointDefinitionId) {
        // Primary-key lookup. A missing definition yields null.
        CustomExitPointDefinitionEntity customExitPointDefinitionEntity = entityManagerProvider.get()
                .find(CustomExitPointDefinitionEntity.class,  customExitPointDefinitionId);
        if (customExitPointDefinitionEntity != null) {
            return customExitPointDefinitionEntity.toDTO();
        } else {
            return null;
        }
    }

    @Override
    public Set<Long> getMetricsUploadedByAgentLastTime(long nodeId,
                                                       AgentType agentType) throws InternalServerException {
        // Asks the metric receiver which metric ids the agent of this type on this node reported
        // in its last upload. A failure surfaces as the declared InternalServerException.
        return metricReceiver.getMetricsUploadedByAgentLastTime(nodeId, agentType);
    }

    @Override
    public IDBMonService getDBMonService() {
        // Hands out the injected service itself, so callers use it directly rather than through
        // this facade.
        return dbMonService;
    }

    @Override
    public <V, E extends Exception> V runWithinTransactionAttributeBlock(IPersistenceCallable<V, E> block) throws E {
        // Runs the block under SUPPORTS. It joins the caller's transaction when one is active and
        // runs without a transaction otherwise. The generic exception type lets the block's own
        // checked exception reach the caller unchanged.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, block);
    }

}
