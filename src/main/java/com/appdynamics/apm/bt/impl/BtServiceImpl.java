/*
 * Serves reads and writes of business transactions and their groups by going through the DAOs and
 * the injected EntityManager, then turning entities into DTOs for callers. Reads map entity lists
 * to DTO arrays or lists, filtering them by application, by exclusion or by the order of the given
 * ids. Writes load entities through findBts or findGroup, both of which throw on an unknown id,
 * then change them inside the caller's transaction so the managed entities are written at commit.
 * Deletes of business transactions go through deleteBts, which registers an after-commit journal
 * entry per transaction before the rows are removed. Flow map and performance requests are passed
 * on to services fetched from Providers at call time.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.flowmap.api.BackendFlowMapService;
import com.appdynamics.apm.flowmap.api.TierFlowMapService;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.BusinessTransactionDao;
import com.appdynamics.platform.apm.db.BusinessTransactionGroupDao;
import com.appdynamics.platform.apm.db.LogGuidInjectionConfigDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.BTRetentionInfo;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionInternal;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.beans.manage.flowmap.FlowMapService;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.LogGuidInjectionConfigEntity;
import com.fenvetra.ee.util.TransactionFlowItemIdentifierUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business transactions and business transaction groups kept in the abusiness_transaction,
 * business_transaction and business_transaction_group tables: lookups, exclusion, groups and the
 * per-transaction flags. Reads use SUPPORTS and writes REQUIRED, as the bean that delegates here.
 */
@Singleton
public class BtServiceImpl implements BtService {

    /**
     * Written to only when deleteBusinessTransactionObjects finishes and when
     * checkIfValidTierOrBackend catches a failed lookup.
     */
    private static final Logger log = LoggerFactory.getLogger(BtServiceImpl.class);

    /**
     * Internal name that marks a tier's default business transaction;
     * getBusinessTransactionWithDefaultPrettyNameForComponent matches it against the internal
     * name, never the display name.
     */
    private static final String DEFAULT_TX_NAME = "_APPDYNAMICS_DEFAULT_TX_";

    /**
     * JPQL that matches a tier on both its own name and its application's name;
     * getApplicationComponentAndNodeStatsForPath binds both parameters and takes the first row if
     * several match.
     */
    private static final String FIND_COMPONENT_BY_APP_AND_NAME =
            "select c from ApplicationComponentEntity c where c.application.name = :applicationName and c.name = :componentName";

    /**
     * Every find, query and persist goes through getEntityManager, which calls this Provider each
     * time rather than keeping one EntityManager from construction.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final BusinessTransactionDao btDao;
    private final BusinessTransactionGroupDao btGroupDao;
    private final LogGuidInjectionConfigDao logGuidInjectionConfigDao;
    private final ApplicationDao applicationDao;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final IPermissionsManagerInternal permissionManager;
    /**
     * Read only by getStaleBtsForAccount, which takes the current account id from it.
     */
    private final RequestContextProvider<RequestContext> requestContext;
    /**
     * Decides which business transactions in a set of retention records are stale; this class only
     * loads the records and the resulting transactions.
     */
    private final StaleEntityHelper staleEntityHelper;
    // Providers: the flow map services themselves use BtService.
    private final Provider<FlowMapService> flowMapService;
    private final Provider<TierFlowMapService> tierFlowMapService;
    private final Provider<BackendFlowMapService> backendFlowMapService;
    private final Provider<IApplicationPerformanceService> applicationPerformanceService;
    /**
     * Used with mdsDualWriteJournalManager, and only inside deleteBts, to schedule a journal entry
     * that runs once the delete transaction commits.
     */
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final MdsDualWriteJournalManager mdsDualWriteJournalManager;

    /**
     * Only stores the collaborators; the Providers are resolved later, inside the methods that
     * need them.
     */
    @Inject
    public BtServiceImpl(Provider<EntityManager> entityManagerProvider,
                         BusinessTransactionDao btDao,
                         BusinessTransactionGroupDao btGroupDao,
                         LogGuidInjectionConfigDao logGuidInjectionConfigDao,
                         ApplicationDao applicationDao,
                         DeleteEntitiesHelper deleteEntitiesHelper,
                         IPermissionsManagerInternal permissionManager,
                         RequestContextProvider<RequestContext> requestContext,
                         StaleEntityHelper staleEntityHelper,
                         Provider<FlowMapService> flowMapService,
                         Provider<TierFlowMapService> tierFlowMapService,
                         Provider<BackendFlowMapService> backendFlowMapService,
                         Provider<IApplicationPerformanceService> applicationPerformanceService,
                         TransactionSyncRegistry transactionSyncRegistry,
                         MdsDualWriteJournalManager mdsDualWriteJournalManager) {
        this.entityManagerProvider = entityManagerProvider;
        this.btDao = btDao;
        this.btGroupDao = btGroupDao;
        this.logGuidInjectionConfigDao = logGuidInjectionConfigDao;
        this.applicationDao = applicationDao;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.permissionManager = permissionManager;
        this.requestContext = requestContext;
        this.staleEntityHelper = staleEntityHelper;
        this.flowMapService = flowMapService;
        this.tierFlowMapService = tierFlowMapService;
        this.backendFlowMapService = backendFlowMapService;
        this.applicationPerformanceService = applicationPerformanceService;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.mdsDualWriteJournalManager = mdsDualWriteJournalManager;
    }

    /**
     * Deleted applications take all their business transactions and groups with them; deleted
     * tiers take the business transactions that start on them.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<?> clazz, Set<Long> ids) throws ServerException {
        // Null or empty ids mean no work and no DAO calls.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Compares Class objects by identity, so only exactly Application or ApplicationComponent
        // trigger deletes; any other class is ignored.
        if (Application.class == clazz) {
            // The application's groups are gathered and deleted first, through the helper
            // directly, so they get no journal entry; the business transactions follow through
            // deleteBts, which journals each one.
            List<Long> groupIds = new ArrayList<>();
            for (BusinessTransactionGroupEntity group : btGroupDao.getBtGroupsByAppIds(ids)) {
                groupIds.add(group.getId());
            }
            deleteEntitiesHelper.deleteEntities(BusinessTransactionGroupEntity.class, groupIds, getEntityManager());
            List<Long> btIds = new ArrayList<>();
            // One DAO query per application id; the ids of all applications are collected into one
            // list so deleteBts runs a single time.
            for (Long applicationId : ids) {
                btIds.addAll(btDao.getBtIdsByAppId(applicationId));
            }
            deleteBts(btIds);
        } else if (ApplicationComponent.class == clazz) {
            // A tier delete removes only the business transactions found for those tiers; groups
            // are left in place.
            deleteBts(btDao.getBtIdsForComponentIds(ids));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransaction> findByIds(List<Long> btIds) {
        // Null or empty input returns an immutable empty list, so callers must not add to the
        // result.
        if (btIds == null || btIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<BusinessTransaction> bts = new ArrayList<>();
        for (BusinessTransactionEntity entity : btDao.findByIds(btIds)) {
            // Null entries from the DAO are skipped, so the result can be shorter than btIds.
            if (entity != null) {
                bts.add(entity.toSummaryDTO());
            }
        }
        return bts;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getBusinessTransactionObjectNoPermCheck(long entityId) {
        // No permission check here; an unknown id yields null, and the entity may be a business
        // transaction or a group.
        ABusinessTransactionEntity<?> abt = findAbt(entityId);
        return abt == null ? null : abt.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsByName(long id, String btName) {
        // Both arguments are passed to the DAO as they are, and the entities are converted in one
        // step by the static toDTOs.
        List<BusinessTransactionEntity> bts = btDao.getBtsByName(id, btName);
        return BusinessTransactionEntity.toDTOs(bts, BusinessTransaction.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<BusinessTransaction> getBusinessTransactionsByNameForComponent(long applicationComponentId, String btName) {
        List<BusinessTransaction> bts = new ArrayList<>();
        // Each matching entity becomes a full DTO, not a summary.
        for (BusinessTransactionEntity entity : btDao.getBtsByNameAndComponentId(applicationComponentId, btName)) {
            bts.add(entity.toDTO());
        }
        return bts;
    }

    /**
     * The application's business transactions that are not excluded, and its groups.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject[] getBusinessTransactionObjects(long applicationId) throws ServerException {
        List<ABusinessTransactionObject> abts = new ArrayList<>();
        // Excluded business transactions are dropped here, yet every group of the application is
        // added below; transactions come first in the array, groups after them.
        for (BusinessTransactionEntity bt : btDao.getNonExcludedBtsByApplicationId(applicationId)) {
            abts.add(bt.toDTO());
        }
        for (BusinessTransactionGroupEntity group : btGroupDao.getBtGroupsByAppIds(Collections.singleton(applicationId))) {
            abts.add(group.toDTO());
        }
        return abts.toArray(new ABusinessTransactionObject[abts.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransactionGroup> getBtGroupsForApplications(Set<Long> applicationIds) {
        return toGroupDTOs(btGroupDao.getBtGroupsByAppIds(applicationIds));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionGroup createBtGroup(BusinessTransactionGroup businessTransactionGroup) throws ServerException {
        // A null group is rejected before any entity is created, so nothing is persisted.
        if (businessTransactionGroup == null) {
            throw new IllegalArgumentException("Business transaction group is not specified");
        }
        EntityManager entityManager = getEntityManager();
        BusinessTransactionGroupEntity entity = new BusinessTransactionGroupEntity();
        // The new entity takes its fields from the DTO, with the EntityManager handed over for the
        // conversion.
        entity.fromDTO(businessTransactionGroup, entityManager);
        // Persisted inside the REQUIRED transaction; the returned DTO is built from the entity
        // after persist.
        entityManager.persist(entity);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, Set<Long>> getNonExcludedABtIdsByAppIds(Set<Long> applicationIds) {
        // Delegates to the DAO's read-only variant; the map comes back as the DAO builds it.
        return btDao.getNonExcludedABtIdsByAppIdsReadOnly(applicationIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransactionInternal> getBtInternalByIds(List<Long> ids) {
        // Same rules as findByIds, null or empty input giving an immutable empty list and null
        // entities being skipped, but each entity becomes an internal DTO.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        List<BusinessTransactionInternal> bts = new ArrayList<>();
        for (BusinessTransactionEntity entity : btDao.findByIds(ids)) {
            if (entity != null) {
                bts.add(entity.toInternalDTO());
            }
        }
        return bts;
    }

    /**
     * The summary of the business transaction; the default transaction of a tier is named after
     * its tier.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction getBusinessTransactionWithDefaultPrettyNameForComponent(long entityId) {
        BusinessTransactionEntity entity = btDao.getBtById(entityId);
        if (entity == null) {
            return null;
        }
        // The summary DTO is built first and renamed afterwards, so the entity itself keeps its
        // stored name.
        BusinessTransaction bt = entity.toSummaryDTO();
        // Example: a transaction whose internal name equals DEFAULT_TX_NAME on a tier named Web is
        // shown under the name getDefaultPrettyNameForComponent builds from Web; any other
        // transaction keeps its summary name.
        if (DEFAULT_TX_NAME.equals(bt.getInternalName())) {
            bt.setName(BusinessTransaction.getDefaultPrettyNameForComponent(bt.getApplicationComponentName()));
        }
        return bt;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, Long> getBtCountsByScopeType(EntityType entityType) {
        return btDao.getCounts(entityType);
    }

    /**
     * Null when there is no such business transaction or group.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getAbtById(long id, boolean checkPermission) throws ServerException {
        // The lookup happens before the permission check, so an unknown id returns null without
        // any check being made.
        ABusinessTransactionEntity<?> abt = findAbt(id);
        if (abt == null) {
            return null;
        }
        if (checkPermission) {
            // Permission is checked against the owning application of the transaction or group,
            // with the VIEW action.
            checkViewPermission(abt.getApplication().getId());
        }
        return abt.toDTO();
    }

    /**
     * The given business transactions and groups that belong to the application; other ids are
     * left out.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ABusinessTransactionObject> getAllABtsById(long appId, long[] btIds) {
        // Null or empty ids give an immutable empty list without a DAO call.
        if (btIds == null || btIds.length == 0) {
            return Collections.emptyList();
        }
        List<ABusinessTransactionObject> abts = new ArrayList<>();
        for (ABusinessTransactionEntity<?> abt : btDao.getABTEntities(btIds)) {
            // Example: appId 5 with ids [1, 2], where 2 belongs to application 7, returns only the
            // DTO for 1; no permission check is made.
            if (abt.getApplication().getId() == appId) {
                abts.add(abt.toDTO());
            }
        }
        return abts;
    }

    /**
     * Null when the business transaction does not exist or is excluded.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction getNonExcludedBt(long entityId) {
        BusinessTransactionEntity entity = btDao.getBtById(entityId);
        // An excluded transaction is treated the same as a missing one.
        return entity == null || entity.isExcluded() ? null : entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllNonExcludedBtIds() {
        return btDao.findBtIds();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long appToSummarize,
            TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // The performance service is fetched from its Provider on each call and gets both
        // arguments unchanged.
        return applicationPerformanceService.get().getBusinessTransactionAndNodeHealthSummary(appToSummarize, timeRangeSpecifier);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getBusinessTransactionObject(long id) throws PermissionException, ServerException {
        // Unlike getAbtById, an unknown id throws ObjectNotFoundException and the permission check
        // always runs.
        ABusinessTransactionEntity<?> abt = findAbt(id);
        if (abt == null) {
            throw new ObjectNotFoundException("Business transaction id: " + id + " does not exist");
        }
        checkViewPermission(abt.getApplication().getId());
        return abt.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAllExcludedBtIds(long[] appIds) {
        // Null appIds give an empty but mutable set; one DAO query runs per application id, and
        // the set merges ids repeated across applications.
        Set<Long> excludedBtIds = new HashSet<>();
        if (appIds != null) {
            for (long appId : appIds) {
                excludedBtIds.addAll(btDao.getExcludedTransactionIdsByApplicationId(appId));
            }
        }
        return excludedBtIds;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<ABusinessTransactionObject> getAbtsByIds(Set<Long> abtIds) {
        // Null or empty input returns an immutable empty set without a DAO call.
        if (abtIds == null || abtIds.isEmpty()) {
            return Collections.emptySet();
        }
        // A LinkedHashSet keeps the DAO's order and drops DTOs that are equal to one already
        // added.
        Set<ABusinessTransactionObject> abts = new LinkedHashSet<>();
        // The boxed ids are turned into a long[] because the DAO takes primitive ids.
        for (ABusinessTransactionEntity<?> abt : btDao.getABTEntities(ArrayUtils.toPrimitive(abtIds.toArray(new Long[0])))) {
            abts.add(abt.toDTO());
        }
        return abts;
    }

    /**
     * Summaries in the order of the given ids; ids with no business transaction are left out.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject[] getBusinessTransactionObjectSummaries(long[] ids) {
        if (ids == null || ids.length == 0) {
            return new ABusinessTransactionObject[0];
        }
        // Entities are indexed by id so the output can follow the caller's order and not the
        // DAO's.
        Map<Long, ABusinessTransactionEntity<?>> byId = new HashMap<>();
        for (ABusinessTransactionEntity<?> abt : btDao.getABTEntities(ids)) {
            byId.put(abt.getId(), abt);
        }
        List<ABusinessTransactionObject> summaries = new ArrayList<>(byId.size());
        for (long id : ids) {
            // remove rather than get means a repeated id yields one summary only: ids [3, 1, 3],
            // both found, give summaries for 3 then 1.
            ABusinessTransactionEntity<?> abt = byId.remove(id);
            if (abt != null) {
                summaries.add(abt.toSummaryDTO());
            }
        }
        return summaries.toArray(new ABusinessTransactionObject[summaries.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getBusinessTransactionObjectSummaryInternal(long id) {
        // Summary DTO without a permission check; null when the id matches nothing.
        ABusinessTransactionEntity<?> abt = findAbt(id);
        return abt == null ? null : abt.toSummaryDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ABusinessTransactionObject[] getLogGuidInjectionEnabledBtsForApp(long applicationId) {
        List<ABusinessTransactionObject> bts = new ArrayList<>();
        // Every business transaction of every config of the application is added, with no
        // de-duplication across configs.
        for (LogGuidInjectionConfigEntity config : logGuidInjectionConfigDao.getLogGuidInjectionConfig(applicationId)) {
            for (BusinessTransactionEntity bt : config.getBts()) {
                bts.add(bt.toSummaryDTO());
            }
        }
        return bts.toArray(new ABusinessTransactionObject[bts.size()]);
    }

    /**
     * The name must not be taken by another business transaction or group of the application.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBusinessTransactionObjectName(long id, String displayName) throws ServerException {
        // Checks run in order: existence, then a blank name, then name uniqueness, so an unknown
        // id is reported even when the name is also invalid.
        ABusinessTransactionEntity<?> abt = findAbt(id);
        if (abt == null) {
            throw new ObjectNotFoundException("Business transaction id: " + id + " does not exist");
        }
        // A name of only whitespace counts as blank, but a valid name is stored as given,
        // untrimmed.
        if (displayName == null || displayName.trim().isEmpty()) {
            throw new IllegalArgumentException("Business transaction name is not specified");
        }
        // The entity itself is passed, so the DAO can scope the count to the entity's application
        // and cover transactions and groups alike.
        if (btDao.getCountABtsOfSameName(abt, displayName) > 0) {
            throw new IllegalOperationException("A business transaction named '" + displayName
                    + "' already exists in the application");
        }
        // The entity is managed, so the new name is written when the transaction commits.
        abt.setName(displayName);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markBusinessTransactionsPermanent(long[] btId) {
        // findBts resolves every id before returning, so a single unknown id throws before any
        // transaction is marked.
        for (BusinessTransactionEntity bt : findBts(btId)) {
            bt.setPermanent(true);
        }
    }

    /**
     * A tier identifier gives the tier's flow map, any other identifier the unresolved backend's.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getApplicationComponentOrUnresolvedBackendFlowMapData(
            TransactionFlowItemIdentifier flowItemIdentifier, boolean returnBaselineData, long baselineId,
            TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // A null identifier is rejected before either flow map service is fetched.
        if (flowItemIdentifier == null) {
            throw new IllegalArgumentException("Flow item identifier is not specified");
        }
        // Only tier identifiers go to the tier service; every other kind goes to the backend
        // service.
        if (flowItemIdentifier.isComponentIdentifier()) {
            return tierFlowMapService.get().getTierFlowMapData(flowItemIdentifier, returnBaselineData, baselineId,
                    timeRangeSpecifier);
        }
        return backendFlowMapService.get().getBackendFlowMapData(flowItemIdentifier, returnBaselineData, baselineId,
                timeRangeSpecifier);
    }

    /**
     * The path is "application name|tier name"; the stats are those of the tier in its flow map.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentStats getApplicationComponentAndNodeStatsForPath(String path, TimeRangeSpecifier range)
            throws ServerException {
        // A missing argument throws ServerException here, not the IllegalArgumentException used by
        // the other argument checks.
        if (path == null || range == null) {
            throw new ServerException("Path and time range must be specified");
        }
        // The pipe is escaped because split takes a regex. "Shop|Web" gives two parts;
        // "Shop|Web|X" gives three and "Shop|" gives one, because split drops trailing empty
        // strings, so both are rejected.
        String[] parts = path.split("\\|");
        if (parts.length != 2) {
            throw new IllegalOperationException("Path '" + path + "' is not of the form application|tier");
        }
        TypedQuery<ApplicationComponentEntity> query =
                getEntityManager().createQuery(FIND_COMPONENT_BY_APP_AND_NAME, ApplicationComponentEntity.class);
        // Both parts are trimmed, so "Shop | Web" looks for application Shop and tier Web.
        query.setParameter("applicationName", parts[0].trim());
        query.setParameter("componentName", parts[1].trim());
        List<ApplicationComponentEntity> components = query.getResultList();
        if (components.isEmpty()) {
            throw new ObjectNotFoundException("No tier found for path '" + path + "'");
        }
        // If several tiers match, the first row is used; the query has no ordering.
        ApplicationComponentEntity component = components.get(0);
        // The tier is looked up before the permission check, so an unknown path reports not found
        // without a check.
        checkViewPermission(component.getApplication().getId());
        TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier(component.getId());
        // Asks for the tier's flow map without baseline data, passing -1 as the baseline id.
        ApplicationPerformanceDetails details = tierFlowMapService.get().getTierFlowMapData(identifier, false, -1, range);
        if (details.getComponentStats() != null) {
            for (ApplicationComponentStats stats : details.getComponentStats()) {
                // The flow map can hold stats for other tiers and backends; only the entry whose
                // component id equals the resolved tier's id is returned.
                if (stats.getIdentifier() != null && stats.getIdentifier().isComponentIdentifier()
                        && stats.getIdentifier().getComponentId() == component.getId()) {
                    return stats;
                }
            }
        }
        // No data for the tier in the range: its stats are empty.
        ApplicationComponentStats empty = new ApplicationComponentStats();
        empty.setIdentifier(identifier);
        // The empty stats carry the caller's path string, untrimmed, and the tier's identifier.
        empty.setPath(path);
        return empty;
    }

    /**
     * Excluded business transactions leave the groups they were members of.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void excludeBusinessTransactions(long[] businessTransactionIds) throws ServerException {
        // Every id is resolved before any change, so an unknown id leaves all groups and flags
        // untouched.
        for (BusinessTransactionEntity bt : findBts(businessTransactionIds)) {
            for (BusinessTransactionGroupEntity group : btGroupDao.getBtGroupsContainingBtId(bt.getId())) {
                // Membership is removed from every group that contains the transaction before it
                // is flagged as excluded.
                group.removeMember(bt);
            }
            bt.exclude();
        }
    }

    /**
     * Groups and business transactions are deleted with the rows that refer to them.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBusinessTransactionObjects(long[] businessTransactionIds) throws ServerException {
        // Null or empty input is a no-op, and nothing is logged.
        if (businessTransactionIds == null || businessTransactionIds.length == 0) {
            return;
        }
        List<Long> groupIds = new ArrayList<>();
        List<Long> btIds = new ArrayList<>();
        // The DAO returns transactions and groups mixed together; they are split by type, and ids
        // it does not return are ignored.
        for (ABusinessTransactionEntity<?> abt : btDao.getABTEntities(businessTransactionIds)) {
            if (abt instanceof BusinessTransactionGroupEntity) {
                groupIds.add(abt.getId());
            } else {
                btIds.add(abt.getId());
            }
        }
        EntityManager entityManager = getEntityManager();
        // Groups are deleted through the helper directly, with no journal entry; business
        // transactions go through deleteBts, which journals each one.
        deleteEntitiesHelper.deleteEntities(BusinessTransactionGroupEntity.class, groupIds, entityManager);
        deleteBts(btIds);
        // Logs only the ids that were actually found and deleted, not the ids requested.
        log.info("Deleted business transaction groups {} and business transactions {}", groupIds, btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getExcludedBusinessTransactions(long applicationId) {
        // The DAO already returns DTOs, so no conversion happens here.
        List<BusinessTransaction> bts = btDao.getExcludedTransactionsByApplicationId(applicationId);
        return bts.toArray(new BusinessTransaction[bts.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void unExcludeBusinessTransactions(long[] businessTransactionIds) {
        for (BusinessTransactionEntity bt : findBts(businessTransactionIds)) {
            // Only the exclusion flag is changed here; the groups the transaction left on
            // exclusion are not touched.
            bt.unExclude();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markBusinessTransactionsAsBackground(boolean isBackground, long[] businessTransactionIds) {
        // The same flag value is applied to every id; an unknown id throws before any change.
        for (BusinessTransactionEntity bt : findBts(businessTransactionIds)) {
            bt.setBackground(isBackground);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumEnabledForBusinessTransactions(boolean eumEnabled, long[] businessTransactionIds) {
        for (BusinessTransactionEntity bt : findBts(businessTransactionIds)) {
            bt.setEnabledForEUM(eumEnabled);
        }
    }

    /**
     * Only business transactions of the application are changed, and only those whose value
     * differs, so agents are not sent an unchanged configuration.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumAutoEnablePossible(long[] businessTransactionIds, EumAutoEnablePossibleType type, long applicationId) {
        // The DAO filters by application, so ids from other applications are never returned and
        // unknown ids do not throw, unlike the methods built on findBts.
        for (BusinessTransactionEntity bt : btDao.getBusinessTransactionsByApplicationId(businessTransactionIds, applicationId)) {
            if (bt.getEumAutoEnablePossible() != type) {
                bt.setEumAutoEnablePossible(type);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableAnalyticsDataCollectionForBts(long[] btIds) {
        // Unknown ids throw from findBts before any transaction is changed.
        for (BusinessTransactionEntity bt : findBts(btIds)) {
            bt.setAnalyticsDataCollectionEnabled(true);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableAnalyticsDataCollectionForBts(long[] btIds) {
        for (BusinessTransactionEntity bt : findBts(btIds)) {
            bt.setAnalyticsDataCollectionEnabled(false);
        }
    }

    /**
     * Adds the business transactions to their application's log guid injection config, made on
     * first use.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableLogGuidInjectionForBts(long[] btIds) {
        // Caches one config per application for this call, so the lookup and any creation happen
        // at most once per application. Example: ids [1, 2], both in application 9 with no config,
        // create and persist one config and add both transactions to it.
        Map<Long, LogGuidInjectionConfigEntity> configByApp = new HashMap<>();
        for (BusinessTransactionEntity bt : findBts(btIds)) {
            long applicationId = bt.getApplication().getId();
            LogGuidInjectionConfigEntity config = configByApp.get(applicationId);
            if (config == null) {
                List<LogGuidInjectionConfigEntity> configs = logGuidInjectionConfigDao.getLogGuidInjectionConfig(applicationId);
                if (configs.isEmpty()) {
                    // The new config is stamped with the current clock time and persisted before
                    // transactions are added to it.
                    config = LogGuidInjectionConfigEntity.createEntity(applicationId, ClockUtils.getCurrentTime());
                    getEntityManager().persist(config);
                } else {
                    // When an application has several configs, only the first is used.
                    config = configs.get(0);
                }
                configByApp.put(applicationId, config);
            }
            config.addBt(bt);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableLogGuidInjectionForBts(long[] btIds) {
        // Unlike enable, configs are queried per transaction with no cache, and the transaction is
        // removed from every config of its application that holds it.
        for (BusinessTransactionEntity bt : findBts(btIds)) {
            for (LogGuidInjectionConfigEntity config
                    : logGuidInjectionConfigDao.getLogGuidInjectionConfig(bt.getApplication().getId())) {
                if (config.getBts().contains(bt)) {
                    config.removeBt(bt);
                }
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void addMembersToBtGroup(long groupId, long[] businessTransactionIds) throws ServerException {
        // findGroup throws ObjectNotFoundException for an unknown group before any membership
        // change.
        findGroup(groupId).addMembers(businessTransactionIds, getEntityManager());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBusinessTransactionObjects(long btGroupId) throws ServerException {
        // The id follows the same path as the array form, so it is deleted whether it names a
        // group or a business transaction.
        deleteBusinessTransactionObjects(new long[]{btGroupId});
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeMembersFromBtGroup(long groupId, long[] businessTransactionIds) throws ServerException {
        // An unknown group id throws before any membership change.
        findGroup(groupId).removeMembers(businessTransactionIds, getEntityManager());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsWithConfigForApp(long applicationId) throws ServerException {
        // The DAO returns DTOs already; this method only converts the list into an array.
        List<BusinessTransaction> bts = btDao.getBusinessTransactionsWithConfigForApplication(applicationId);
        return bts.toArray(new BusinessTransaction[bts.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsWithConfigByIds(long[] businessTransactionIds, long applicationId)
            throws ServerException {
        List<BusinessTransaction> bts = btDao.getBusinessTransactionConfigurationByBtIds(businessTransactionIds, applicationId);
        return bts.toArray(new BusinessTransaction[bts.size()]);
    }

    /**
     * Business transactions of the current account's active applications with no calls over
     * their application's retention period.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getStaleBtsForAccount() throws ServerException {
        // Only active applications of the current request's account are considered.
        long accountId = requestContext.get().getAccountId();
        return getStaleBts(applicationDao.getAllActiveAppIdsWithActiveAccountId(accountId));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getStaleBtsForApplication(long applicationId) throws ServerException {
        // The single application is used as given; no active check is made, unlike the account
        // variant.
        return getStaleBts(Collections.singleton(applicationId));
    }

    @Override
    public TransactionExitPointCall getTransactionExitPointCall(String name) {
        // The flow map service is fetched from its Provider on each call and does the lookup.
        return flowMapService.get().getTransactionExitPointCall(name);
    }

    /**
     * Null when the name is no tier, backend or (with isApp) application.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TransactionFlowItemIdentifier getFlowItemIdentifier(String name, boolean isApp) {
        // The empty Optional is unwrapped to null for callers.
        return flowMapService.get().getFlowItemIdentifier(name, isApp).orElse(null);
    }

    /**
     * A metric tree node stands for a tier or backend when its name resolves to one.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean checkIfValidTierOrBackend(MetricNode upstreamCompNode) {
        // A null node, or a node with no name, is never a tier or backend, and no lookup is made.
        if (upstreamCompNode == null || upstreamCompNode.getName() == null) {
            return false;
        }
        // An IllegalArgumentException from the lookup counts as "neither", and is logged at debug
        // with its stack trace instead of being passed on.
        try {
            return flowMapService.get().getFlowItemIdentifier(upstreamCompNode.getName(), false).isPresent();
        } catch (IllegalArgumentException e) {
            log.debug("Metric node {} is neither a tier nor a backend", upstreamCompNode.getName(), e);
            return false;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction getNonExcludedBtWithMetrics(long btId) {
        BusinessTransactionEntity entity = btDao.getBtById(btId);
        // Same rules as getNonExcludedBt, but the DTO also carries metrics.
        return entity == null || entity.isExcluded() ? null : entity.toDTOWithMetrics();
    }

    @Override
    public TransactionFlowItemIdentifier getFlowItemIdentifier(APersistentObject dto) {
        // Worked out by a static utility from the DTO alone; no database access here.
        return TransactionFlowItemIdentifierUtils.getFlowItemIdentifier(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransactionGroup> getBtGroupsByIds(List<Long> btgIds) {
        // Converted through toGroupDTOs, in the order the DAO returns the groups.
        return toGroupDTOs(btGroupDao.getBtGroupsById(btgIds));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getBusinessTransactionIds(long id) {
        return btDao.getBtIdsByAppId(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<ABusinessTransactionObject> getAbtsForApplication(long applicationId) {
        List<ABusinessTransactionObject> abts = new ArrayList<>();
        // Unlike getBusinessTransactionObjects, no exclusion filter is applied here; every object
        // the DAO returns for the application is converted.
        for (ABusinessTransactionEntity<?> abt : btDao.getABtsByAppId(applicationId)) {
            abts.add(abt.toDTO());
        }
        return abts;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<BusinessTransaction> getAllNonExcludedBts(long applicationId) {
        List<BusinessTransaction> bts = new ArrayList<>();
        for (BusinessTransactionEntity bt : btDao.getNonExcludedBtsByApplicationId(applicationId)) {
            bts.add(bt.toDTO());
        }
        return bts;
    }

    private BusinessTransaction[] getStaleBts(Collection<Long> applicationIds) throws ServerException {
        Collection<BTRetentionInfo> retentionInfos = btDao.findAllBtsWithRetentionPeriodForAppIdList(applicationIds);
        // No retention records means an empty array, and the stale helper is never called.
        if (retentionInfos.isEmpty()) {
            return new BusinessTransaction[0];
        }
        // The helper picks the stale ids from the retention records, and the DAO then loads those
        // transactions.
        Set<Long> staleBtIds = staleEntityHelper.getStaleBTs(retentionInfos);
        return btDao.findAllBtsById(staleBtIds);
    }

    /**
     * Deletes the business transactions, which are journalled to the metadata service as deleted
     * once the delete has committed.
     */
    private void deleteBts(List<Long> btIds) throws ServerException {
        // Entities are loaded and their journal entries registered before the delete, while the
        // rows can still be read; each entry runs only once the transaction commits.
        for (BusinessTransactionEntity bt : btDao.findByIds(btIds)) {
            BtRegistrationServiceImpl.journalAfterCommit(transactionSyncRegistry, mdsDualWriteJournalManager, bt,
                    JournalOperationType.DELETE, null);
        }
        // Rows are removed through the helper only after every journal entry has been registered.
        deleteEntitiesHelper.deleteEntities(BusinessTransactionEntity.class, btIds, getEntityManager());
    }

    private void checkViewPermission(long applicationId) throws ServerException {
        // Checked against the application entity with the VIEW action; any error comes from the
        // permission manager.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId),
                PermissionAction.VIEW, true);
    }

    private ABusinessTransactionEntity<?> findAbt(long id) {
        // A find on the abstract entity type returns either a business transaction or a group, or
        // null when the id matches neither.
        return getEntityManager().find(ABusinessTransactionEntity.class, id);
    }

    private BusinessTransactionGroupEntity findGroup(long groupId) throws ObjectNotFoundException {
        // An unknown group id throws ObjectNotFoundException instead of returning null.
        BusinessTransactionGroupEntity group = getEntityManager().find(BusinessTransactionGroupEntity.class, groupId);
        if (group == null) {
            throw new ObjectNotFoundException("Business transaction group id: " + groupId + " does not exist");
        }
        return group;
    }

    /**
     * The business transactions with the given ids; an unknown id is an error.
     */
    private List<BusinessTransactionEntity> findBts(long[] btIds) {
        // Null or empty input gives an immutable empty list, so the callers' loops do nothing.
        if (btIds == null || btIds.length == 0) {
            return Collections.emptyList();
        }
        EntityManager entityManager = getEntityManager();
        List<BusinessTransactionEntity> bts = new ArrayList<>(btIds.length);
        for (long btId : btIds) {
            // One find per id; a repeated id yields the same managed instance twice, so setting a
            // flag on it twice does no harm.
            BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, btId);
            if (bt == null) {
                // Thrown before the list is returned, so callers change no entity when any id is
                // unknown.
                throw new IllegalArgumentException("Business transaction id: " + btId + " does not exist");
            }
            bts.add(bt);
        }
        return bts;
    }

    private static List<BusinessTransactionGroup> toGroupDTOs(Collection<BusinessTransactionGroupEntity> groups) {
        // Presized to the number of groups; the DTOs follow the order of the collection.
        List<BusinessTransactionGroup> dtos = new ArrayList<>(groups.size());
        for (BusinessTransactionGroupEntity group : groups) {
            dtos.add(group.toDTO());
        }
        return dtos;
    }

    private EntityManager getEntityManager() {
        // Fetched from the Provider on each call, so each operation uses whatever EntityManager
        // the Provider gives at that moment.
        return entityManagerProvider.get();
    }
}
