/*
 * Stores action suppression windows (snoozes) through the DAO and mirrors them in two
 * per-application in-memory caches. It then answers which monitored entities a window covers and
 * whether an agent should stop reporting. Create, update and cancel first check CONFIG_ACTIONS
 * permission on the application, then write through the DAO and attach the audit session. They
 * change the caches from a listener's doSuccessfulAfterCompletion hook rather than inline.
 * initializeCaches fills the caches from every stored row. Entity resolution turns a window's
 * machine ids and match criteria into EntityDefinitions, then expands applications and tiers into
 * their children. The agent check reads only the agent-reporting cache and tests each window's
 * time range against the clock.
 */
package com.fenvetra.ee.controller.beans.alerting.action;

import com.appdynamics.alerting.entitystash.MatchCriteriaSupport;
import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.alerting.action.db.ActionSuppressionWindowDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ActionSuppressionWindowEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;

/**
 * Snoozing
 */
@Singleton
public class ActionSuppressionWindowServiceImpl implements ActionSuppressionWindowService {

    /**
     * Also serves as the sink for REPETITIVE_LOGGER below, and logs the warnings about deleted
     * machine ids directly.
     */
    private static final Logger LOGGER = EntityContextLoggerFactory.getLogger(ActionSuppressionWindowServiceImpl.class.getName());

    /**
     * These three values are passed, in this order, to the RepetitiveMessageLogger constructor
     * below: 2, 60 seconds and 1000.
     */
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 2;
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
    /**
     * Identifier handed to the throttled error log in shouldAgentStopReporting.
     */
    private static final String LOG_ID = "ID000581";

    /**
     * Static, so every instance shares one throttling state; it is used only on the exception path
     * of shouldAgentStopReporting.
     */
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(
            ServiceMarker.ALERTING, ModuleMarker.ACTION_SUPPRESSION_WINDOW, LOGGER,
            DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);

    private final AuditLogService auditLogService;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
    private final IPermissionsManagerInternal permissionManager;
    private final TransactionSyncRegistry transactionSyncRegistry;
    /**
     * Metadata cache used for machine, tier and node lookups when expanding windows into entities;
     * this class only reads it.
     */
    private final IMetadataCache entityCache;
    private final ActionSuppressionWindowDao actionSuppressionWindowDao;

    /**
     * Maps application id to (window id to window) for windows whose isStopAgentFromReporting was
     * true when cached. Every window put here is also put into actionSuppressionWindowMap by the
     * same call. Inner maps are plain HashMaps, changed only inside compute and computeIfPresent
     * callbacks.
     */
    private final ConcurrentHashMap<Long, Map<Long, ActionSuppressionWindow>> agentReportingSuppressionWindowMap =
            new ConcurrentHashMap<Long, Map<Long, ActionSuppressionWindow>>();

    /**
     * Maps application id to (window id to window) for every cached window. Removal never deletes
     * the outer key, so an application can keep an empty inner map.
     */
    private final ConcurrentHashMap<Long, Map<Long, ActionSuppressionWindow>> actionSuppressionWindowMap =
            new ConcurrentHashMap<Long, Map<Long, ActionSuppressionWindow>>();

    /**
     * Guice injects all collaborators; the metadata cache is stored under the field name
     * entityCache.
     */
    @Inject
    public ActionSuppressionWindowServiceImpl(AuditLogService auditLogService,
                                              RelevantAppEntitiesFactory relevantAppEntitiesFactory,
                                              IPermissionsManagerInternal permissionManager,
                                              TransactionSyncRegistry transactionSyncRegistry,
                                              IMetadataCache metadataCache,
                                              ActionSuppressionWindowDao actionSuppressionWindowDao) {
        this.auditLogService = auditLogService;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.permissionManager = permissionManager;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.entityCache = metadataCache;
        this.actionSuppressionWindowDao = actionSuppressionWindowDao;
    }

    /**
     * Persists a new window and returns the DTO built from the stored entity, so it carries
     * whatever the DAO filled in, such as the id. The permission check runs before anything is
     * written, so a refused caller changes nothing. The cache is updated later, from the
     * transaction listener.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public ActionSuppressionWindow createSnooze(ActionSuppressionWindow dto) throws ServerException {

        // Check permissions.
        this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, dto.getApplicationId()),
                PermissionAction.CONFIG_ACTIONS, true);

        // Persist DTO and attach it to an audit session.
        final ActionSuppressionWindowEntity entity = this.actionSuppressionWindowDao.createActionSuppressionWindow(dto);

        // Attaches the stored entity, not the incoming DTO, to the audit session.
        auditLogService.attachAuditSession(entity);

        // Push the entity into cache in an AfterCompletion()
        final ActionSuppressionWindow dtoRef = entity.toDTO();
        // Deferring the cache write to this hook keeps the caches from holding a window whose
        // insert did not complete successfully.
        this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Uses the final dtoRef captured above, the DTO built from the persisted entity.
                updateActionSuppressionWindowCache(dtoRef);
            }
        });
        return dtoRef;
    }

    /**
     * Runs with SUPPORTS, so it can run without a surrounding transaction. It does not clear the
     * maps first. Entries are keyed by window id, so calling it again overwrites windows with the
     * same id and leaves any other cached entries in place.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void initializeCaches() {
        List<ActionSuppressionWindowEntity> entities = this.actionSuppressionWindowDao.findAll();
        for (ActionSuppressionWindowEntity entity : entities) {
            updateActionSuppressionWindowCache(entity.toDTO());
        }
    }

    /**
     * Reads the database, not the cache; returns null when the DAO finds no row for the id.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public ActionSuppressionWindow getWindowById(long id) {
        ActionSuppressionWindowEntity entity = this.actionSuppressionWindowDao.findById(id);
        ActionSuppressionWindow result = null;
        if (entity != null) {
            result = entity.toDTO();
        }
        return result;
    }

    /**
     * Reads the database, not the cache. The array keeps the DAO's list order: three entities give
     * a length-3 array filled at indexes 0, 1 and 2. An application with no windows gives an empty
     * array, never null.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public ActionSuppressionWindow[] getWindowsOfApplication(long appId) {
        List<ActionSuppressionWindowEntity> results = actionSuppressionWindowDao.getActionSuppressionWindowEntitiesByAppId(appId);
        ActionSuppressionWindow[] result = new ActionSuppressionWindow[results.size()];
        int i = 0;
        for (ActionSuppressionWindowEntity entity : results) {
            ActionSuppressionWindow dto = entity.toDTO();
            result[i++] = dto;
        }
        return result;
    }

    /**
     * Served from the cache. A present application gets a fresh HashSet copy, so changing it does
     * not touch the cache. An absent application gets the immutable empty set, so callers must not
     * add to the result.
     */
    @Override
    public Set<ActionSuppressionWindow> getSetOfWindowsOfApplication(long appId) {
        Map<Long, ActionSuppressionWindow> windows = actionSuppressionWindowMap.get(appId);
        if (windows == null) {
            return Collections.emptySet();
        }
        return new HashSet<ActionSuppressionWindow>(windows.values());
    }

    /**
     * Same contract as getSetOfWindowsOfApplication, but it reads only windows cached with the
     * stop-agent-reporting flag.
     */
    @Override
    public Set<ActionSuppressionWindow> getAgentReportingSuppressionWindows(long appId) {
        Map<Long, ActionSuppressionWindow> windows = agentReportingSuppressionWindowMap.get(appId);
        if (windows == null) {
            return Collections.emptySet();
        }
        return new HashSet<ActionSuppressionWindow>(windows.values());
    }

    /**
     * Permission is checked against the application id in the incoming DTO. The stored row must
     * exist and belong to that same application; otherwise the call fails with
     * ObjectNotFoundException before anything is written.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void updateActionSuppressionWindow(ActionSuppressionWindow dto) throws ServerException {
        this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, dto.getApplicationId()),
                PermissionAction.CONFIG_ACTIONS, true);

        ActionSuppressionWindowEntity existingEntity = this.actionSuppressionWindowDao.findById(dto.getId());
        if (existingEntity == null) {
            throw new ObjectNotFoundException("action suppression " + dto.getId() + " with name " + dto.getName() +
                    " does not exist, cannot update it");
        }

        // Converted before the update so the old state, including its application id and flag, is
        // still available to the listener for cache removal.
        final ActionSuppressionWindow existingDto = existingEntity.toDTO();
        // The id mismatch uses the same not-found message as a missing row, so a window cannot be
        // moved to a different application through this method.
        if (existingDto.getApplicationId() != dto.getApplicationId()) {
            throw new ObjectNotFoundException("action suppression " + dto.getId() + " with name " + dto.getName() +
                    " does not exist, cannot update it");
        }
        // returnEntity is used only for auditing. The cache later receives the caller's DTO as
        // passed in, not a DTO rebuilt from the updated entity.
        final ActionSuppressionWindowEntity returnEntity = this.actionSuppressionWindowDao.updateActionSuppressionWindow(dto);
        this.auditLogService.attachAuditSession(returnEntity);

        final ActionSuppressionWindow dtoRef = dto;
        this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {

            @Override
            protected void doSuccessfulAfterCompletion() {

                // Replace the previously cached window with the updated one.
                removeActionSuppressionWindowFromCache(existingDto.getApplicationId(),
                        existingDto);
                updateActionSuppressionWindowCache(dtoRef);
            }
        });

    }

    /**
     * Resolves coverage for the DTO as given, not the stored copy, and ignores its start and end
     * time. A fresh stash is built for the DTO's application on every call.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public EntityDefinition[] getRuntimeStateForSnooze(ActionSuppressionWindow dto)
            throws ServerException {
        final long appId = dto.getApplicationId();
        RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(appId);
        Set<EntityDefinition> retSet = getAffectedEntitiesInternalWithChildren(relevantEntities, dto);
        return retSet.toArray(new EntityDefinition[retSet.size()]);
    }

    /**
     * The set from getAffectedEntitiesInternal is unmodifiable. getChildren returns that same set
     * when it is empty and a new mutable HashSet otherwise. Callers can therefore receive either
     * kind.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public Set<EntityDefinition> getAffectedEntitiesInternalWithChildren(
            RelevantAppEntities relevantEntities, ActionSuppressionWindow dto) throws ServerException {
        Set<EntityDefinition> listOfAffectedEntities = getAffectedEntitiesInternal(relevantEntities, dto);
        listOfAffectedEntities = getChildren(listOfAffectedEntities);
        return listOfAffectedEntities;
    }

    /**
     * Only the DTO's application id and id are used; every other field is ignored.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void cancelSnooze(ActionSuppressionWindow dto) throws ServerException {

        cancelSnoozeById(dto.getApplicationId(), dto.getId());
    }


    /**
     * Permission is checked on the application id passed in. The stored window's application must
     * equal that id, or ObjectNotFoundException is thrown before the audit attach and the delete.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void cancelSnoozeById(long appId, long windowId) throws ServerException {

        // Ensure permissions.
        this.permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, appId),
                PermissionAction.CONFIG_ACTIONS, true);

        // Remove
        final ActionSuppressionWindowEntity entity = this.actionSuppressionWindowDao.getReference(windowId);
        // Converted before the delete so the listener still has the window's id after the entity
        // is gone.
        final ActionSuppressionWindow existingDto = entity.toDTO();
        if (existingDto.getApplicationId() != appId) {
            throw new ObjectNotFoundException("action suppression " + windowId + " does not exist in application " +
                    appId + ", cannot cancel it");
        }
        // The audit session is attached before the delete, while the entity is still managed.
        auditLogService.attachAuditSession(entity);
        this.actionSuppressionWindowDao.delete(entity);

        // Update caches.
        this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {

            @Override
            protected void doSuccessfulAfterCompletion() {
                // appId equals the stored window's application id here, because of the check
                // above.
                removeActionSuppressionWindowFromCache(appId, existingDto);
            }
        });

    }

    /**
     * The DAO query decides which windows are stale. Each one is deleted and removed from both
     * caches inside this loop, not through a transaction listener. This path makes no permission
     * check.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void removeStaleSnoozes() {

        final List<ActionSuppressionWindowEntity> results = this.actionSuppressionWindowDao.getStaleActionSuppressionWindows();
        // Multimaps.index keeps each application's windows in the order the DAO returned them.
        ImmutableListMultimap<Long, ActionSuppressionWindowEntity> windowsByAppId =
        		groupActionSuppressionWindowsByAppId(results);

        for (Long appId : windowsByAppId.keySet()) {
        	ImmutableList<ActionSuppressionWindowEntity> windows = windowsByAppId.get(appId);
        	for (ActionSuppressionWindowEntity windowEntity : windows) {
        		this.actionSuppressionWindowDao.delete(windowEntity);
        		removeActionSuppressionWindowFromCache(appId, windowEntity.toDTO());
        	}
        }


    }

    /**
     * Removes by window id only, so the passed window needs just a correct id. computeIfPresent
     * does nothing when the application has no entry. Returning the inner map keeps the key even
     * when the map becomes empty. Each removal runs inside that key's atomic compute.
     */
    private void removeActionSuppressionWindowFromCache(long appId, final ActionSuppressionWindow window) {

        agentReportingSuppressionWindowMap.computeIfPresent(appId, (key, value) -> {
            value.remove(window.getId());
            return value;
        });


        actionSuppressionWindowMap.computeIfPresent(appId, (key, value) -> {
            value.remove(window.getId());
            return value;
        });


    }

    /**
     * Keys by window id, so caching a window whose id is already present replaces the old entry
     * instead of adding a second one. A window without the flag is never removed from the agent
     * map here, which is why the update path removes first.
     */
    private void updateActionSuppressionWindowCache(ActionSuppressionWindow actionSuppressionWindow) {
        long applicationId = actionSuppressionWindow.getApplicationId();

        if (actionSuppressionWindow.isStopAgentFromReporting()) {

                // The first flagged window for an application creates its inner HashMap inside
                // compute, so two concurrent first inserts for one application cannot each create
                // a separate map.
                agentReportingSuppressionWindowMap.compute(applicationId, (key, value) -> {
                    if (value != null) {
                        value.put(actionSuppressionWindow.getId(), actionSuppressionWindow);
                        return value;
                    } else {
                        Map<Long, ActionSuppressionWindow> agentReportingSuppWindowMap = new HashMap<>();

                        agentReportingSuppWindowMap.put(actionSuppressionWindow.getId(), actionSuppressionWindow);

                        return agentReportingSuppWindowMap;
                    }
                });


        }

        // Every window goes into this map whatever its flag, which makes the agent map a subset of
        // this one.
        actionSuppressionWindowMap.compute(applicationId, (key, value) -> {
            if (value != null) {
                value.put(actionSuppressionWindow.getId(), actionSuppressionWindow);
                return value;
            } else {
                Map<Long, ActionSuppressionWindow> agentReportingSuppWindowMap = new HashMap<>();

                agentReportingSuppWindowMap.put(actionSuppressionWindow.getId(), actionSuppressionWindow);

                return agentReportingSuppWindowMap;
            }
        });
    }
    
    /**
     * A null collection gives an empty multimap. A null element makes requireNonNull throw
     * NullPointerException, which stops the whole grouping.
     */
    private ImmutableListMultimap<Long, ActionSuppressionWindowEntity> groupActionSuppressionWindowsByAppId(
            final Collection<ActionSuppressionWindowEntity> actionSuppressionWindowEntities) {
        if (actionSuppressionWindowEntities == null) {
            return ImmutableListMultimap.of();
        } else {
            return Multimaps.index(actionSuppressionWindowEntities,
        		actionSuppressionWindowEntity -> Objects.requireNonNull(actionSuppressionWindowEntity)
                    .getApplication().getId());
        }
    }

    /**
     * Returns the union of machine coverage and criteria coverage, wrapped as unmodifiable. For
     * example, machineIds [5] with machine 5 cached and nodes 11 and 12 registered, and null
     * criteria, give {MACHINE_INSTANCE 5, APPLICATION_COMPONENT_NODE 11,
     * APPLICATION_COMPONENT_NODE 12}.
     */
    private Set<EntityDefinition> getAffectedEntitiesInternal(RelevantAppEntities stash, ActionSuppressionWindow window)
            throws ServerException {
        APolicyAffectedEntityMatchCriteria matchCriteria = window.getMatchCriteria();
        Set<EntityDefinition> retSet = new HashSet<EntityDefinition>();


        long[] machineIds = window.getMachineIds();
        // ArrayUtils.isEmpty is true for both a null array and a zero-length array, so either
        // skips machine coverage.
        if (!ArrayUtils.isEmpty(machineIds)) {

            for (long machineId : machineIds) {

                // A machine missing from the cache is skipped with a warning; the window still
                // covers its other machines and its criteria.
                final MachineInstanceProto.MachineInstance machineInstance = this.entityCache.getMachineById(machineId);
                if (machineInstance != null) {
                    retSet.add(new EntityDefinition(EntityType.MACHINE_INSTANCE, machineId));
                    // Nodes registered on the machine are added as nodes directly, without any
                    // historical or agent filtering.
                    Set<Long> nodes = this.entityCache.getRegisteredNodesForMachine(machineId);
                    for (long nodeId : nodes) {
                        retSet.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                    }
                } else {
                    LOGGER.warn("ActionSuppressionWindow " + window.getId() + " references a machine id which has been deleted " + machineId);
                }
            }
        }
        final long appId = window.getApplicationId();

        // A null criteria adds nothing, so the window covers only its machines. A non-null
        // criteria of a type not listed below falls back to the whole application. The first
        // matching instanceof branch wins, so branch order decides the outcome if one criteria
        // class extends another.
        if (matchCriteria != null) {
            if (matchCriteria instanceof BTAffectedEntityMatchCriteria) {

                BTAffectedEntityMatchCriteria btMatchCriteria =
                        (BTAffectedEntityMatchCriteria)matchCriteria;
                final Map<Long, BusinessTransaction> matchCriteriaBTs =
                        MatchCriteriaSupport.getMatchCriteriaBts(stash, btMatchCriteria);

                // Only the keys of the returned map are used; each becomes a BUSINESS_TRANSACTION
                // entity id.
                for (final Long btId : matchCriteriaBTs.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.BUSINESS_TRANSACTION, btId);
                    retSet.add(ed);
                }

            } else if (matchCriteria instanceof JMXAffectedEntityMatchCriteria) {

                JMXAffectedEntityMatchCriteria jmc = (JMXAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> matchCriteriaJmxEntityDefs =
                    MatchCriteriaSupport.getJmxAffectedEntityMatchCriteriaEntityDefs(stash, jmc);
                // The JMX helper already returns EntityDefinitions, which are added as-is.
                retSet.addAll(matchCriteriaJmxEntityDefs);
            } else if (matchCriteria instanceof InfrastructureAffectedEntityMatchCriteria) {
                InfrastructureAffectedEntityMatchCriteria infraMatchCriteria =
                    (InfrastructureAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> matchCriteriaInfraEntityDefs =
                    MatchCriteriaSupport.getMatchCriteriaInfraEntityDefs(stash, infraMatchCriteria);
                retSet.addAll(matchCriteriaInfraEntityDefs);
            } else if (matchCriteria instanceof ErrorsAffectedEntityMatchCriteria) {

                ErrorsAffectedEntityMatchCriteria errorsMatchCriteria = (ErrorsAffectedEntityMatchCriteria)matchCriteria;
                final Map<Long, ApplicationDiagnosticData> matchCriteriaErrorADDs =
                    MatchCriteriaSupport.getMatchCriteriaErrorADDs(stash, errorsMatchCriteria);

                // Errors matched through error criteria are typed ERROR, while the next branch
                // types matched diagnostic data APPLICATION_DIAGNOSTIC_DATA.
                for (final Long errorADDId : matchCriteriaErrorADDs.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.ERROR, errorADDId);
                    retSet.add(ed);
                }
            } else if (matchCriteria instanceof ApplicationDiagnosticDataMatchCriteria) {

                ApplicationDiagnosticDataMatchCriteria addMatchCriteria = (ApplicationDiagnosticDataMatchCriteria)matchCriteria;
                final Map<Long, ApplicationDiagnosticData> matchCriteriaADDs =
                    MatchCriteriaSupport.getMatchCriteriaADDs(stash, addMatchCriteria);

                for (final Long addId : matchCriteriaADDs.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, addId);
                    retSet.add(ed);
                }
            } else if (matchCriteria instanceof BackendAffectedEntityMatchCriteria) {

                BackendAffectedEntityMatchCriteria backendMatchCriteria =
                    (BackendAffectedEntityMatchCriteria)matchCriteria;
                final Map<Long, UnresolvedBackendCallInfo> matchCriteriaBackends =
                    MatchCriteriaSupport.getMatchCriteriaBackends(stash, backendMatchCriteria);

                // Each matched backend's map key becomes a BACKEND entity id.
                for (final Long backendId : matchCriteriaBackends.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.BACKEND, backendId);
                    retSet.add(ed);
                }
            } else if (matchCriteria instanceof DBServerAffectedEntityMatchCriteria) {

                DBServerAffectedEntityMatchCriteria dbServerMatchCriteria =
                    (DBServerAffectedEntityMatchCriteria)matchCriteria;
                final Map<Long, DBServer> matchCriteriaDBServers =
                    MatchCriteriaSupport.getMatchCriteriaDBServers(stash, dbServerMatchCriteria);

                // Each matched DB server's map key becomes a DB_SERVER entity id.
                for (final Long dbServerId : matchCriteriaDBServers.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.DB_SERVER, dbServerId);
                    retSet.add(ed);
                }
            } else if (matchCriteria instanceof InfoPointAffectedEntityMatchCriteria) {

                InfoPointAffectedEntityMatchCriteria infoPointMatchCriteria = (InfoPointAffectedEntityMatchCriteria)matchCriteria;
                final Map<Long, InfoPointGathererConfig> matchCriteriaInfoPoints =
                    MatchCriteriaSupport.getMatchCriteriaInfoPoints(stash, infoPointMatchCriteria);

                // Each matched info point's map key becomes an INFO_POINT entity id.
                for (final Long infoPointId : matchCriteriaInfoPoints.keySet()) {

                    EntityDefinition ed = new EntityDefinition(EntityType.INFO_POINT, infoPointId);
                    retSet.add(ed);
                }
         }  else if (matchCriteria instanceof MobileApplicationEntityMatchCriteria) {

            MobileApplicationEntityMatchCriteria maCriteria = (MobileApplicationEntityMatchCriteria)matchCriteria;
            final Map<Long, MobileApplication> mobileApps = MatchCriteriaSupport.getMatchCriteriaMobileApps(stash, maCriteria);

            // Each matched mobile application's map key becomes a MOBILE_APPLICATION entity id.
            for (final Long mobileApplicationId : mobileApps.keySet()) {
                EntityDefinition ed = new EntityDefinition(EntityType.MOBILE_APPLICATION, mobileApplicationId);
                retSet.add(ed);
            }
         }
         else if (matchCriteria instanceof SimAffectedEntityMatchCriteria) {
                SimAffectedEntityMatchCriteria simMatchCriteria =
                    (SimAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> affectedEntities =
                    MatchCriteriaSupport.getMatchCriteriaSimEntityDefs(stash, simMatchCriteria);
                // The sim helper returns EntityDefinitions directly, as the JMX and infrastructure
                // helpers do.
                retSet.addAll(affectedEntities);
            } else {
                // The whole application is added; getChildren later expands it into all its tiers
                // and their nodes.
                retSet.add(new EntityDefinition(EntityType.APPLICATION, appId));
            }
        } // end if matchCriteria not null


        return Collections.unmodifiableSet(retSet);
    }

    /**
     * Expands only the entities passed in, one level deep; tiers added while expanding an
     * application are not expanded again through the tier branch. For example, {APPLICATION 7},
     * where tier 20 has nodes 100 and 101, becomes {APPLICATION 7, APPLICATION_COMPONENT 20,
     * APPLICATION_COMPONENT_NODE 100, APPLICATION_COMPONENT_NODE 101}. Types other than
     * application and tier pass through unchanged.
     */
    private Set<EntityDefinition> getChildren(Set<EntityDefinition> affectedEntities) {

        // Returns the very set it was given, which may be unmodifiable, rather than a new one.
        if (affectedEntities.isEmpty()) {
            return affectedEntities;
        }

        Set<EntityDefinition> ret = new HashSet<EntityDefinition>();
        for (EntityDefinition ed : affectedEntities) {
            ret.add(ed);

            EntityType entityType = ed.getEntityType();
            final long entityId = ed.getEntityId();
            if (entityType == EntityType.APPLICATION) {

                // The application branch adds every node id the cache lists for each tier, with no
                // historical or agent filter.
                final Collection<Long> compIds = entityCache.getTierIdsByAppId(entityId);
                for (long compId : compIds) {
                    ret.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, compId));

                    Set<Long> nodeIds = entityCache.getNodeIdsByTierId(compId);
                    for (long nodeId : nodeIds) {
                        ret.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                    }
                }
            } else if (entityType == EntityType.APPLICATION_COMPONENT) {

                // A tier passed in directly contributes only nodes that are cached, not historical
                // and have an agent.
                Set<Long> nodeIds = entityCache.getNodeIdsByTierId(entityId);
                for (long nodeId : nodeIds) {

                    NodeProto.Node node = entityCache.getNodeById(nodeId);
                    if (node != null) {
                        if (!node.getHistorical() && node.hasAgent()) {
                            ret.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                        }
                    }
                }
            }

        }

        return ret;
    }

    /**
     * Only machines and nodes can be told to stop reporting; every other type returns false
     * without reading the caches. Any Throwable is logged through the throttled logger and
     * answered with false, so a failure leaves the agent reporting.
     */
    @Override
    public boolean shouldAgentStopReporting(EntityDefinition ed, Collection<Long> appIds) {
        try {
            EntityType type = ed.getEntityType();
            if (type == EntityType.MACHINE_INSTANCE ||
                    type == EntityType.APPLICATION_COMPONENT_NODE) {
                return shouldAgentStopReportingInternal(ed, appIds);
            } else {
                return false;
            }
        } catch (Throwable ex) {
            long currentTime = ClockUtils.getCurrentTime();
            REPETITIVE_LOGGER.throttleWithArgumentLogError(LOG_ID, "EventReactorManagerBean.shouldAgentStopReporting hit exception:", ex);
            return false;
        }
    }

    /**
     * Returns true for the first application that has an active agent-reporting window covering
     * the entity. A null or empty appIds gives false. A stash is built only for applications that
     * have such windows.
     */
    private boolean shouldAgentStopReportingInternal(EntityDefinition ed, Collection<Long> appIds) throws ServerException {
        if (appIds != null && !appIds.isEmpty()) {
            for (Long appId : appIds) {
                Set<ActionSuppressionWindow> windows = getAgentReportingSuppressionWindows(appId);
                if (windows != null && !windows.isEmpty()) {
                    final RelevantAppEntities relevantEntities = this.relevantAppEntitiesFactory.createStash(appId);
                    if (isAgentSuppressed(relevantEntities, ed, windows)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only Application deletions cancel windows. Each window is loaded from the database and
     * cancelled through cancelSnooze. That path checks permission and schedules cache removal for
     * each window, so a refused permission stops the remaining cancellations.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException {
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);
        if (objectClass.equals(Application.class)) {
                for (long appId : objectIds) {
                    ActionSuppressionWindow[] windows = getWindowsOfApplication(appId);
                    if (windows != null && windows.length > 0) {
                        for (ActionSuppressionWindow window : windows) {
                            cancelSnooze(window);
                        }
                    }
                }
        }
    }

    /**
     * Does nothing for created objects.
     */
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
    }

    /**
     * Windows without the flag are skipped, so the method gives the right answer for any set
     * passed in. The range test includes both ends: with start 1000 and end 2000, a time of 2000
     * is active and 2001 is not. The clock is read again for each window, and the loop stops at
     * the first match.
     */
    private boolean isAgentSuppressed(RelevantAppEntities stash,
            EntityDefinition ed, Set<ActionSuppressionWindow> windows) throws ServerException {
        boolean isSuppressed = false;
        for (ActionSuppressionWindow window : windows) {
            if (!window.isStopAgentFromReporting()) {
                continue;
            } else {
                long currentTimeMillis = ClockUtils.getCurrentTime();
                if (window.getStartTime() <= currentTimeMillis &&
                        window.getEndTime() >= currentTimeMillis) {
                    if (shouldSuppressForEntity(ed, stash, window)) {
                        isSuppressed = true;
                        break;
                    }
                }
            }
        }
        return isSuppressed;
    }

    /**
     * Rebuilds coverage like getAffectedEntitiesInternal, but resolves only JMX, infrastructure
     * and sim criteria. Any other non-null criteria, such as business transaction or backend,
     * covers the whole application. For example, a BT criteria gives APPLICATION appId, which
     * getChildren expands so that any node in one of its tiers matches.
     */
    private boolean shouldSuppressForEntity(EntityDefinition ed, RelevantAppEntities stash,
        ActionSuppressionWindow window) throws ServerException {
        APolicyAffectedEntityMatchCriteria matchCriteria = window.getMatchCriteria();
        Set<EntityDefinition> retSet = new HashSet<EntityDefinition>();

        long[] machineIds = window.getMachineIds();
        if (!ArrayUtils.isEmpty(machineIds)) {
            for (long machineId : machineIds) {
                final MachineInstanceProto.MachineInstance machineInstance = this.entityCache.getMachineById(machineId);
                if (machineInstance != null) {
                    retSet.add(new EntityDefinition(EntityType.MACHINE_INSTANCE, machineId));
                    Set<Long> nodes = this.entityCache.getRegisteredNodesForMachine(machineId);
                    for (long nodeId : nodes) {
                        retSet.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                    }
                } else {
                    LOGGER.warn("ActionSuppressionWindow " + window.getId() + " references a machine id which has been deleted " + machineId);
                }
            }
        }
        final long appId = window.getApplicationId();

        // Null criteria leave only machine coverage, so such a window suppresses just its machines
        // and their registered nodes.
        if (matchCriteria != null) {
            if (matchCriteria instanceof JMXAffectedEntityMatchCriteria) {
                JMXAffectedEntityMatchCriteria jmc = (JMXAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> matchCriteriaJmxEntityDefs =
                    MatchCriteriaSupport.getJmxAffectedEntityMatchCriteriaEntityDefs(stash, jmc);
                retSet.addAll(matchCriteriaJmxEntityDefs);
            } else if (matchCriteria instanceof InfrastructureAffectedEntityMatchCriteria) {
                InfrastructureAffectedEntityMatchCriteria infraMatchCriteria =
                    (InfrastructureAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> matchCriteriaInfraEntityDefs =
                    MatchCriteriaSupport.getMatchCriteriaInfraEntityDefs(stash, infraMatchCriteria);
                retSet.addAll(matchCriteriaInfraEntityDefs);
            } else if (matchCriteria instanceof SimAffectedEntityMatchCriteria) {
                SimAffectedEntityMatchCriteria simMatchCriteria =
                    (SimAffectedEntityMatchCriteria)matchCriteria;
                Set<EntityDefinition> affectedEntities =
                    MatchCriteriaSupport.getMatchCriteriaSimEntityDefs(stash, simMatchCriteria);
                retSet.addAll(affectedEntities);
            } else {
                retSet.add(new EntityDefinition(EntityType.APPLICATION, appId));
            }
        } // end if matchCriteria not null
        // The children set is rebuilt on every call. The contains test relies on
        // EntityDefinition's equals and hashCode.
        Set<EntityDefinition> children = getChildren(retSet);
        return children.contains(ed);
    }

}
