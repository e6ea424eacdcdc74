/*
 * Converts stored event filters and affected-entity match criteria into export templates that name
 * each entity by application, type, name, scope and subtype instead of by database id.
 * handleEventFilter and createMatchCriteriaTemplate are the two entry points. Both route every
 * referenced entity through createEntityUniqueIdentifier overloads that take an application: one
 * reads an already-loaded entity, the other fetches by id from the metadata cache, managers and
 * services. Stored records of entities that could not be resolved are rebuilt by convert and
 * placed ahead of the resolved entries in the lists the criteria build.
 * resolveEventFilterApplicationId produces the application id that handleEventFilter takes; a
 * non-positive id there limits the export to event types, experiences, custom filters and missing
 * entities.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.dashboard.entity.EventFilterEntity;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.MobileApplicationEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.SimAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.ADDAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.APolicyAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.BackendAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.DBServerAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.EntityUniqueIdentifierEntityComponent;
import com.fenvetra.ee.controller.entity.ErrorsAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.EventReactorEntity;
import com.fenvetra.ee.controller.entity.InfoPointAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.InfrastructureAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.JMXAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;
import com.fenvetra.ee.controller.entity.JMXMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.NodeMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.OverallAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.SimAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.StringMatchEmbeddable;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.AllMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.JMXMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.RelatedEntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.SpecificEntityNamesMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.StringMatchNameMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.CustomEventFilterTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Domain objects are converted into the corresponding template objects
 */
public class EventAndEntityFilterExporter {
    private Map<Long, RelevantAppEntities> daoByAppId;
    /**
     * These collaborators are assigned once by the constructor and never reassigned. Each lookup
     * method below uses only the managers or services that its entity type needs, so a given
     * branch depends on just a few of them.
     */
    protected final IApplicationManagerInternal appMgr;
    protected final IApplicationComponentManagerInternal appCompMgr;
    protected final IDBMonService dbMonService;
    protected final IInfoPointGathererConfigManagerInternal infoPointMgr;
    protected final IMobileApplicationManagerInternal maMgr;
    protected final ImportExportEntityService importExportEntityService;
    protected final BtService btService;
    protected final IJMXEntityManagerInternal jmxMgr;
    protected final IApplicationDiagnosticDataManagerInternal addMgr;
    protected final IPolicyManagerInternal policyMgr;
    protected final IEventReactorManagerInternal eventReactorMgr;
    /**
     * JPA persistence context passed to ApplicationDiagnosticDataEntity.getApplication, so the
     * owning application of an ADD can be loaded while its identifier is built in the
     * match-criteria branches.
     */
    protected final EntityManager em;
    protected final ISimMachineIdToNodeIdMapper simMachineNodeMapper;
    protected final IMachineInstanceManagerInternal machineMgr;
    protected final MdsIdentityAccessClient identityAccessClient;
    /**
     * Receives warnings for applications, DB servers and DB monitor configs that cannot be
     * resolved, and INFO entries for ids that the id-only identifier builder fails to find.
     */
    protected final Logger logger;
    /**
     * Source of tier, node, ADD and metric baseline records, looked up either by their own id or
     * by the entity that owns them; the id-based identifier builder reads most of its names from
     * here.
     */
    protected final IMetadataCache metadataCache;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;

    /**
     * Stores each collaborator exactly as passed, with no null checks, so a null manager fails
     * only when a branch that needs it runs.
     */
    public EventAndEntityFilterExporter(IApplicationManagerInternal appMgr,
                                        IApplicationComponentManagerInternal appCompMgr,
                                        IDBMonService dbMonService,
                                        IInfoPointGathererConfigManagerInternal infoPointMgr,
                                        IMobileApplicationManagerInternal maMgr,
                                        ImportExportEntityService importExportEntityService,
                                        BtService btService,
                                        IJMXEntityManagerInternal jmxMgr,
                                        IApplicationDiagnosticDataManagerInternal addMgr,
                                        IPolicyManagerInternal policyMgr,
                                        IEventReactorManagerInternal eventReactorMgr,
                                        EntityManager em,
                                        ISimMachineIdToNodeIdMapper simMachineNodeMapper,
                                        IMachineInstanceManagerInternal machineMgr,
                                        MdsIdentityAccessClient identityAccessClient,
                                        IMetadataCache metadataCache,
                                        Logger logger,
                                        RelevantAppEntitiesFactory relevantAppEntitiesFactory) {
        super();
        this.appMgr = appMgr;
        this.appCompMgr = appCompMgr;
        this.dbMonService = dbMonService;
        this.infoPointMgr = infoPointMgr;
        this.maMgr = maMgr;
        this.importExportEntityService = importExportEntityService;
        this.btService = btService;
        this.jmxMgr = jmxMgr;
        this.addMgr = addMgr;
        this.policyMgr = policyMgr;
        this.eventReactorMgr = eventReactorMgr;
        this.em = em;
        this.simMachineNodeMapper = simMachineNodeMapper;
        this.machineMgr = machineMgr;
        this.logger = logger;
        this.identityAccessClient = identityAccessClient;
        this.metadataCache = metadataCache;
        this.daoByAppId = new HashMap<>();
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
    }

    /**
     * Converts an eventFilter domain object into its corresponding template object
     */
    protected void handleEventFilter(EventStreamItemFilterTemplate eventFilterTemplate,
                                     EventFilterEntity eventFilterEntity,
                                     long appId)
            throws ServerException {
        // app stays null unless appId is positive. Every later step that reads app or uses appId
        // for a lookup also tests isApplicationResolved, so a non-positive id skips those steps
        // instead of dereferencing null.
        ApplicationEntity app = null;
        boolean isApplicationResolved = appId > 0L;
        if (isApplicationResolved) {
            // The application name is set on the template only on this path, so a filter whose
            // application was not resolved is exported without one.
            app = appMgr.getApplicationEntity(appId, false);
            eventFilterTemplate.setApplicationName(app.getName());
        }

        // Each wrapper holds the event type as a string, which EventType.valueOf maps back to the
        // enum by constant name. A string matching no constant throws IllegalArgumentException and
        // ends the whole export of this filter. A null or empty array leaves the template's event
        // types unset.
        EventNotificationTypeWrapper[] eventTypes = eventFilterEntity.getEventTypesList();
        if (eventTypes != null && eventTypes.length > 0) {
            List<EventType> eventTypeList = new ArrayList<EventType>();
            for (EventNotificationTypeWrapper eventType : eventTypes) {
                eventTypeList.add(EventType.valueOf(eventType.getEventType()));
            }
            eventFilterTemplate.setEventTypes(eventTypeList);
        }

        // Arrays.asList returns a fixed-size list backed by the entity's own array rather than a
        // copy, so the template and the entity share the same elements.
        RequestUserExperience[] rsds = eventFilterEntity.getRequestExperiences();
        if (rsds != null && rsds.length > 0) {
            eventFilterTemplate.setRsdTypes(Arrays.asList(rsds));
        }

        // Each custom filter gets a fresh template, which handleCustomEventFilter fills. The list
        // is presized to the array length and keeps the array's order.
        CustomEventFilter[] customEventFilters = eventFilterEntity.getCustomEventFilters();
        if (customEventFilters != null && customEventFilters.length > 0) {
            List<CustomEventFilterTemplate> customEventTemplates = new ArrayList<CustomEventFilterTemplate>(customEventFilters.length);
            for (CustomEventFilter customEventFilter : customEventFilters) {
                CustomEventFilterTemplate customEventFilterTemplate = new CustomEventFilterTemplate();
                handleCustomEventFilter(customEventFilterTemplate, customEventFilter);
                customEventTemplates.add(customEventFilterTemplate);
            }
            eventFilterTemplate.setCustomEventFilters(customEventTemplates);
        }

        // Health rule ids are resolved in one batch, scoped to appId. The list holds one
        // identifier per rule the manager returns, so it can be shorter than hrIds. These go to
        // the health rule names and not into the specific-entity map.
        long[] hrIds = eventFilterEntity.getPolicies();
        if (isApplicationResolved && hrIds != null && hrIds.length > 0) {
            List<EntityUniqueIdentifierTemplate> hrs = new ArrayList<EntityUniqueIdentifierTemplate>(hrIds.length);
            List<PolicyEntity> healthRules = policyMgr.getHealthRulesByIds(appId, hrIds);
            for (PolicyEntity hr : healthRules) {
                // The loaded-entity overload is used, so no second lookup happens: the identifier
                // takes app's name as its application and the rule's name as its entity name.
                EntityUniqueIdentifierTemplate hrId = createEntityUniqueIdentifier(app, EntityType.POLICY, hr);
                hrs.add(hrId);
            }
            eventFilterTemplate.setHealthRuleNames(hrs);
        }

        // Collects identifiers per entity type for the specific-entity section. Lists built from
        // ids below are ArrayLists, types first seen among missing entities get LinkedLists, and
        // the map is attached only if at least one list was put in it.
        Map<EntityType, List<EntityUniqueIdentifierTemplate>> specificEntitiesMap = new HashMap<>();

        long[] btIds = eventFilterEntity.getBusinessTransactionIds();
        if (isApplicationResolved && btIds != null && btIds.length > 0) {
            List<EntityUniqueIdentifierTemplate> bts = new ArrayList<>(btIds.length);
            // Business transactions and groups come back in one list. Each is tagged by its
            // runtime class, but all of them go into the BUSINESS_TRANSACTION list. The id-based
            // overload fetches each one again, and if that second fetch finds nothing,
            // InternalServerException propagates out of this method.
            List<ABusinessTransactionObject> abts = btService.getAllABtsById(appId, btIds);
            for (ABusinessTransactionObject abt : abts) {
                EntityType btEntityType = abt instanceof BusinessTransactionGroup ? EntityType.BUSINESS_TRANSACTION_GROUP : EntityType.BUSINESS_TRANSACTION;
                EntityUniqueIdentifierTemplate btId = createEntityUniqueIdentifier(app, btEntityType, abt.getId());
                bts.add(btId);
            }
            specificEntitiesMap.put(EntityType.BUSINESS_TRANSACTION, bts);
        }

        long[] tierIds = eventFilterEntity.getApplicationComponentIds();
        if (isApplicationResolved && tierIds != null && tierIds.length > 0) {
            List<EntityUniqueIdentifierTemplate> tiers = new ArrayList<EntityUniqueIdentifierTemplate>(tierIds.length);
            // Tiers are turned into identifiers with the loaded-entity overload, so each one
            // carries the resolved application's name and its own tier name, with no scope.
            List<ApplicationComponentEntity> components = appCompMgr.getApplicationComponentsByIds(appId, tierIds);
            for (ApplicationComponentEntity tier : components) {
                EntityUniqueIdentifierTemplate tierId = createEntityUniqueIdentifier(app, EntityType.APPLICATION_COMPONENT, tier);
                tiers.add(tierId);
            }
            specificEntitiesMap.put(EntityType.APPLICATION_COMPONENT, tiers);
        }

        long[] nodeIds = eventFilterEntity.getApplicationComponentNodeIds();
        if (isApplicationResolved && nodeIds != null && nodeIds.length > 0) {
            List<EntityUniqueIdentifierTemplate> nodes = new ArrayList<EntityUniqueIdentifierTemplate>(nodeIds.length);
            // Nodes use the same pattern and are scoped by their tier. For example, node n1 in
            // tier Web gives entity name n1, scoping type APPLICATION_COMPONENT and scoping name
            // Web.
            List<ApplicationComponentNodeEntity> nodeList = appCompMgr.getExistingApplicationComponentNodes(appId, nodeIds);
            for (ApplicationComponentNodeEntity node : nodeList) {
                EntityUniqueIdentifierTemplate nodeId = createEntityUniqueIdentifier(app, EntityType.APPLICATION_COMPONENT_NODE, node);
                nodes.add(nodeId);
            }
            specificEntitiesMap.put(EntityType.APPLICATION_COMPONENT_NODE, nodes);
        }

        // Missing entities are added whether or not the application was resolved. Each is rebuilt
        // by convert and filed under its own entity type. computeIfAbsent appends to a list
        // already built above, so a missing tier lands after the resolved tiers. A type not yet in
        // the map, such as POLICY, gets its own list here rather than joining the health rule
        // names.
        List<EntityUniqueIdentifierEntityComponent> missingEntities = eventFilterEntity.getMissingEntities();
        if (missingEntities != null && !missingEntities.isEmpty()) {
            for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                EntityUniqueIdentifierTemplate id = convert(missingEntity);
                List<EntityUniqueIdentifierTemplate> list = specificEntitiesMap.computeIfAbsent(
                        id.getEntityType(),
                        k -> new LinkedList<EntityUniqueIdentifierTemplate>()
                );
                list.add(id);
            }
        }

        // An empty map is never set, so a filter with no specific entities leaves the template's
        // field at its default value.
        if (!specificEntitiesMap.isEmpty()) {
            eventFilterTemplate.setSpecificEntityNamesByType(specificEntitiesMap);
        }
    }

    /**
     * Yields the filter's application id. It takes the first stored id if there is one; otherwise
     * the id of the application named by the first APPLICATION-typed missing entity; otherwise -1.
     * For example, ids [12, 30] give 12 and 30 is ignored. With no ids and a missing entity of
     * type APPLICATION named Shop, it returns Shop's id if the manager finds that name, and -1
     * plus a warning naming Shop if it does not.
     */
    protected long resolveEventFilterApplicationId(EventFilterEntity eventFilterEntity) throws ServerException {
        // Return the first found application id (if any).
        long resolvedApplicationId = -1L;
        String eventFilterApplicationName = null;
        long[] applicationIds = eventFilterEntity.getApplicationIds();
        // Stored ids take precedence: when the array has any element, missing entities are not
        // consulted at all, even if the first id is zero or negative.
        if (applicationIds != null && applicationIds.length > 0) {
            resolvedApplicationId = applicationIds[0];
        } else {
            List<EntityUniqueIdentifierEntityComponent> missingEntities = eventFilterEntity.getMissingEntities();
            if (missingEntities != null && !missingEntities.isEmpty()) {
                for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                    // The stored entity type is a string, so it is compared with the enum
                    // constant's name. The loop stops at the first match, so any later APPLICATION
                    // entries are ignored.
                    if (EntityType.APPLICATION.name().equals(missingEntity.getEntityType())) {
                        eventFilterApplicationName = missingEntity.getEntityName();
                        break;
                    }
                }
            }
            if (eventFilterApplicationName != null) {
                // A null result leaves the id at -1 but keeps the name, so the warning below can
                // say which application could not be found.
                ApplicationEntity applicationEntity =  appMgr.getApplicationEntityByName(eventFilterApplicationName);
                if (applicationEntity != null) {
                    resolvedApplicationId = applicationEntity.getId();
                }
            }
        }
        // Every non-positive result is logged, including a zero or negative id taken from
        // applicationIds. The message names the application only when a name came from the missing
        // entities.
        if (resolvedApplicationId <= 0L) {
            if (eventFilterApplicationName == null) {
                logger.log(Level.WARNING, "Application referred by the event filter can't be resolved.");
            } else {
                logger.log(Level.WARNING, "Application '" + eventFilterApplicationName + "' referred by the event filter can't be resolved.");
            }
        }
        return resolvedApplicationId;
    }

    /**
     * Copies a custom event filter into its template in two steps. First,
     * PropertyUtils.copyProperties transfers every property that has the same name, is readable on
     * the filter and is writable on the template. Then the filter's name/value array is folded
     * into a map. Any failure of the bean copy, checked or unchecked, is rethrown as
     * InternalServerException with the original as its cause.
     */
    private void handleCustomEventFilter(CustomEventFilterTemplate customEventFilterTemplate,
                                         CustomEventFilter customEventFilter)
            throws ServerException {
        try {
            PropertyUtils.copyProperties(customEventFilterTemplate, customEventFilter);
        } catch (Exception ex) {
            throw new InternalServerException(ex.getMessage(), ex);
        }
        // Pairs are put in array order, so a repeated name keeps its last value: [(env, prod),
        // (env, qa)] gives {env=qa}. A null or empty array leaves the template's property map
        // unset.
        NameValuePair[] propertyEntities = customEventFilter.getProperties();
        if (propertyEntities != null && propertyEntities.length > 0) {
            Map<String, String> propertyMap = new HashMap<String, String>(propertyEntities.length);
            for (NameValuePair property : propertyEntities) {
                propertyMap.put(property.getName(), property.getValue());
            }
            customEventFilterTemplate.setPropertyMap(propertyMap);
        }
    }

    /**
     * Always throws InternalServerException. In the callers, the statements after a null check
     * that calls it therefore run only for non-null values. The message combines the application's
     * name, the entity type's display name and the id, and app must be non-null for it to be
     * built.
     */
    private void throwEntityNotFoundException(ApplicationEntity app, EntityType entityType, long entityId) throws ServerException {
        throw new InternalServerException("In application " + app.getName() + EntityTypeHelper.getDisplayName(entityType) + " " + entityId + " was not found ");
    }

    /**
     * Rebuilds an export identifier from a stored record of an entity that could not be resolved.
     * It uses the stored strings where present and looks up only what is absent: the application
     * name by the stored application id, and the scoping name by the stored scoped id. The entity
     * name must be present; this is asserted only when assertions are enabled.
     */
    protected EntityUniqueIdentifierTemplate convert(EntityUniqueIdentifierEntityComponent missingEntity) throws ServerException {
        EntityUniqueIdentifierTemplate result = new EntityUniqueIdentifierTemplate();
        String applicationName = missingEntity.getApplicationName();
        // A null stored name triggers a lookup by the stored application id, with the true flag
        // passed through unchanged. Any exception from that lookup propagates to the caller and
        // ends the surrounding export.
        if (applicationName == null) {
            applicationName = appMgr.getApplicationEntity(missingEntity.getApplicationId(), true).getName();
        }
        String subtype = missingEntity.getSubtype();
        // Both the entity type and the scoping type are stored as strings and mapped back to enums
        // through EntityTypeHelper, and the scoping enum chooses the lookup below.
        EntityType entityType = EntityTypeHelper.toEntityTypeEnum(missingEntity.getEntityType());

        String entityName = missingEntity.getEntityName();
        assert entityName != null;

        EntityType scopingEntityType = EntityTypeHelper.toEntityTypeEnum(missingEntity.getScopedEntityType());
        String scopingEntityName = missingEntity.getScopedEntityName();
        // A stored scoping name is used as is. Only when it is null does the scoping type decide:
        // DB_MONITOR_CONFIG means the scoped id names a monitor config, any other non-null type
        // means it names a tier, and a null type leaves the scoping name null.
        if (scopingEntityName == null) {
            if (scopingEntityType == EntityType.DB_MONITOR_CONFIG) {
                long configId = missingEntity.getScopedEntityId();
                DBMonitorConfig config = null;
                // Any Throwable from the config store is caught and logged as a warning, so the
                // identifier is still produced, just with a null scoping name.
                try {
                    config = dbMonService.dbMonitorConfigStore().getById(configId);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Could not find db config " + configId, t);
                }
                if (config != null) {
                    scopingEntityName = config.getName();
                }

            } else if (scopingEntityType != null) {
                // APM
                long tierId = missingEntity.getScopedEntityId();
                // Every non-null scoping type other than DB_MONITOR_CONFIG is resolved as a tier
                // id; for example, a stored scoped id of 5 yields the name of tier 5 as the scope.
                scopingEntityName = appCompMgr.getApplicationComponentById(tierId).getName();
            }
        }

        result.setApplicationName(applicationName);
        result.setSubtype(subtype);
        result.setEntityType(entityType);
        result.setEntityName(entityName);
        result.setScopingEntityType(scopingEntityType);
        result.setScopingEntityName(scopingEntityName);
        return result;
    }

    /**
     * Builds an identifier from a bare id with no application given. Each supported type loads its
     * entity and takes the application name from the entity itself, or from its tier, rule or
     * node. A null lookup result, or a ServerException from any lookup, yields null instead of an
     * exception, so callers must handle null. The supported types are APPLICATION,
     * BUSINESS_TRANSACTION, APPLICATION_COMPONENT, APPLICATION_COMPONENT_NODE, POLICY and
     * DB_SERVER.
     */
    protected EntityUniqueIdentifierTemplate createEntityUniqueIdentifier(EntityType entityType, long entityId) {
        EntityUniqueIdentifierTemplate entityUniqueIdentifierTemplate = new EntityUniqueIdentifierTemplate();

        // Each case must assign all five locals or return early, and the compiler checks this
        // before the setters below read them.
        String entityName;
        String applicationName;
        String scopingEntityName;
        EntityType scopingEntityType;
        String subtype;

        try {
            switch (entityType) {
                case APPLICATION:
                    // For APPLICATION, the application's own name serves as both the entity name
                    // and the application name, with no scope or subtype.
                    ApplicationEntity applicationEntity = appMgr.getApplicationEntity(entityId, false);
                    if (applicationEntity == null) {
                        return null;
                    }
                    entityName = applicationEntity.getName();
                    applicationName = applicationEntity.getName();
                    scopingEntityName = null;
                    scopingEntityType = null;
                    subtype = null;
                    break;
                case BUSINESS_TRANSACTION:
                    List<Long> btIds = new ArrayList<Long>();
                    btIds.add(entityId);
                    // A single-id lookup. Runtime exceptions from get(0) are not caught below.
                    BusinessTransactionEntity bt = importExportEntityService.findByIds(btIds).get(0);
                    if (bt == null) {
                        return null;
                    }
                    entityName = bt.getName();
                    // The transaction's application and owning tier are reached through the
                    // entity. The tier becomes an APPLICATION_COMPONENT scope, and the entry point
                    // type becomes the subtype.
                    applicationName = bt.getApplication().getName();
                    scopingEntityName = bt.getComponent().getName();
                    scopingEntityType=EntityType.APPLICATION_COMPONENT;
                    subtype = bt.getEntryPointType();
                    break;
                case APPLICATION_COMPONENT:
                    // Tiers take their application name from the tier's application and carry no
                    // scope.
                    ApplicationComponentEntity tier = appCompMgr.getApplicationComponentEntity(entityId, false);
                    if (tier == null) {
                        return null;
                    }
                    entityName = tier.getName();
                    applicationName = tier.getApplication().getName();
                    scopingEntityName = null;
                    scopingEntityType = null;
                    subtype = null;
                    break;
                case APPLICATION_COMPONENT_NODE:
                    ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(entityId, true, false);
                    if (node == null) {
                        return null;
                    }
                    entityName = node.getName();
                    // The node's application is reached through its tier. For example, node n1 of
                    // tier Web in application Shop gives entity n1, application Shop and scope Web
                    // of type APPLICATION_COMPONENT.
                    applicationName = node.getComponent().getApplication().getName();
                    scopingEntityName = node.getComponent().getName();
                    scopingEntityType=EntityType.APPLICATION_COMPONENT;
                    subtype = null;
                    break;
                case POLICY:
                    // The rule's own application decides the application name. A missing rule or
                    // a missing application yields null here.
                    PolicyTemplate healthRule = policyMgr.getPolicyById(entityId);
                    if (healthRule == null) {
                        return null;
                    }
                    // A rule whose application cannot be loaded produces null in the same way as a
                    // missing rule, so a health rule identifier always carries an application
                    // name.
                    ApplicationEntity healthRuleApp = appMgr.getApplicationEntity(healthRule.getApplicationId(), false);
                    if (healthRuleApp == null) {
                        return null;
                    }
                    entityName = healthRule.getName();
                    applicationName = healthRuleApp.getName();
                    scopingEntityName = null;
                    scopingEntityType = null;
                    subtype = null;
                    break;
                case DB_SERVER:
                    // DB servers are read from the default store. getDBServer turns any lookup
                    // failure into null, which yields a null result here.
                    DBServer dbServer = getDBServer(null, entityId);
                    if (dbServer == null) {
                        return null;
                    }
                    entityName = dbServer.getName();
                    // A DB server holds a node id. If that node cannot be found, the identifier is
                    // kept with a null application name rather than dropped.
                    ApplicationComponentNodeEntity applicationComponentNodeEntity = appCompMgr.getApplicationComponentNodeEntity(dbServer.getNodeId(), true, false);
                    if (applicationComponentNodeEntity != null) {
                        applicationName = applicationComponentNodeEntity.getComponent().getApplication().getName();
                    } else {
                        applicationName = null;
                    }
                    long configId = dbServer.getConfigId();
                    // A null config leaves the identifier with no scope, while the server itself
                    // is still returned with its name.
                    DBMonitorConfig config = dbMonService.dbMonitorConfigStore().getById(configId);
                    if (config != null) {
                        scopingEntityName = config.getName();
                        scopingEntityType = EntityType.DB_MONITOR_CONFIG;
                    } else {
                        scopingEntityName = null;
                        scopingEntityType = null;
                    }
                    subtype = null;
                    break;
                default:
                    throw new InternalServerException("Entity type " + EntityTypeHelper.getDisplayName(entityType) + " not supported ");
            }
        } catch (ServerException se) {
            // The ServerException is logged at INFO level with its stack trace, and the caller
            // receives null.
            logger.log(Level.INFO, "Entity type: " + EntityTypeHelper.getDisplayName(entityType) + ", id: " + entityId + " not found", se);
            return null;
        }

        entityUniqueIdentifierTemplate.setApplicationName(applicationName);
        entityUniqueIdentifierTemplate.setEntityType(entityType);
        entityUniqueIdentifierTemplate.setEntityName(entityName);
        entityUniqueIdentifierTemplate.setScopingEntityType(scopingEntityType);
        entityUniqueIdentifierTemplate.setScopingEntityName(scopingEntityName);
        entityUniqueIdentifierTemplate.setSubtype(subtype);

        return entityUniqueIdentifierTemplate;
    }

    /**
     * Builds an identifier from an entity already in hand. The application name always comes from
     * app. The name, scope and subtype come from the entity, cast to the class that its entity
     * type implies. The only lookup is the ADD tier in the metadata cache. A cast to the wrong
     * class throws ClassCastException, and app must be non-null.
     */
    protected EntityUniqueIdentifierTemplate createEntityUniqueIdentifier(ApplicationEntity app, EntityType entityType, AEntity entity) throws ServerException {
        EntityUniqueIdentifierTemplate result = new EntityUniqueIdentifierTemplate();
        result.setApplicationName(app.getName());
        result.setEntityType(entityType);
        EntityType scopingEntityType = null;
        String scopingEntityName = null;
        String subtype = null;
        String name;
        switch (entityType) {
            case APPLICATION:
                name = app.getName();
                break;
            // All diagnostic-data types share one branch. MOBILE_NETWORK_REQUEST is accepted here
            // but not by the id-based overload below.
            case ERROR:
            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
            case MOBILE_NETWORK_REQUEST:
                // The ADD entity supplies its own name, its diagnostic type and the parent entity
                // type and id used to find its tier.
                ApplicationDiagnosticDataEntity addEntity = (ApplicationDiagnosticDataEntity)entity;
                ApplicationDiagnosticDataType addType = addEntity.getDiagnosticType();
                name = addEntity.getName();

                // Scope the ADD by the tier it belongs to, when that tier can be found.
                TierProto.Tier tier = metadataCache.getTierByEntity(addEntity.getEntityType(), addEntity.getEntityId());
                if (tier != null) {
                    scopingEntityName = tier.getName(); 
                    scopingEntityType = EntityType.APPLICATION_COMPONENT;
                }
                // The subtype is the constant name of the ADD's diagnostic type. The entity type
                // set earlier comes from the caller's argument, not from the entity.
                subtype = addType.name();
                break;
            case BACKEND:
                UnresolvedBackendCallInfoEntity backend = (UnresolvedBackendCallInfoEntity) entity;
                // Backends are named by the SHA-1 of their identifier properties, whereas the
                // id-based overload names them by display name and scopes them by tier.
                name = backend.getSha1OfIdentifierProperties();
                break;
            case APPLICATION_COMPONENT:
                ApplicationComponentEntity tier1 = (ApplicationComponentEntity)entity;
                name = tier1.getName();
                break;
            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNodeEntity node = (ApplicationComponentNodeEntity)entity;
                name = node.getName();
                // Nodes are scoped by their tier's name, read through the entity without a lookup.
                scopingEntityName = node.getComponent().getName();
                scopingEntityType = EntityType.APPLICATION_COMPONENT;
                break;
            case JMX_INSTANCE_NAME:
                JMXInstanceNameEntity jmxInstanceName = (JMXInstanceNameEntity)entity;
                // JMX instance names join the path and the name with a colon; for example, path
                // JMX/Pools and name Eden give JMX/Pools:Eden.
                name = jmxInstanceName.getPath() + ":" + jmxInstanceName.getName();
                break;
            case EVENT_REACTOR:
                EventReactorEntity policy = (EventReactorEntity)entity;
                assert policy != null;
                name = policy.getName();
                break;
            case BUSINESS_TRANSACTION:
                BusinessTransactionEntity bt = (BusinessTransactionEntity)entity;
                // The transaction is scoped by its owning tier, and its entry point type becomes
                // the subtype, in the same way as the id-only builder.
                name = bt.getName();
                scopingEntityName = bt.getComponent().getName();
                scopingEntityType=EntityType.APPLICATION_COMPONENT;
                subtype = bt.getEntryPointType();
                break;
            case POLICY:
                PolicyEntity healthRule = (PolicyEntity)entity;
                assert healthRule != null;
                name = healthRule.getName();
                break;
            case MOBILE_APPLICATION:
                MobileApplicationEntity mobileApp = (MobileApplicationEntity)entity;
                assert mobileApp != null;
                name = mobileApp.getName();
                break;
            case INFO_POINT:
                InfoPointGathererConfigEntity infoPoint = (InfoPointGathererConfigEntity)entity;
                assert infoPoint != null;
                name = infoPoint.getName();
                break;
            case MACHINE_INSTANCE:
                MachineInstanceEntity mie = (MachineInstanceEntity)entity;
                assert mie != null;
                name = mie.getName();
                break;
            case BUSINESS_TRANSACTION_GROUP:
                BusinessTransactionGroupEntity btg = (BusinessTransactionGroupEntity)entity;
                // Groups carry only their name, with no scope or subtype.
                name = btg.getName();
                break;
            // Types with no branch here, such as DB_SERVER and METRIC_BASELINE, are rejected with
            // InternalServerException.
            default:
                throw new InternalServerException("Unknown entity type " + entityType);
        }
        result.setEntityName(name);
        result.setScopingEntityType(scopingEntityType);
        result.setScopingEntityName(scopingEntityName);
        result.setSubtype(subtype);
        return result;
    }

    /**
     * Builds an identifier from an id within a known application. Each type is fetched by id from
     * the metadata cache, a manager or a service. A fetch that yields nothing becomes
     * InternalServerException through throwEntityNotFoundException. The application name always
     * comes from app. BACKEND is accepted only when resolved, METRIC_BASELINE treats -1 as the
     * application's default, and DB_SERVER is scoped by its monitor config.
     */
    protected EntityUniqueIdentifierTemplate createEntityUniqueIdentifier(ApplicationEntity app, EntityType entityType, long entityId) throws ServerException {
        EntityUniqueIdentifierTemplate result = new EntityUniqueIdentifierTemplate();
        result.setApplicationName(app.getName());
        result.setEntityType(entityType);
        EntityType scopingEntityType = null;
        String scopingEntityName = null;
        String subtype = null;
        String name;
        switch (entityType) {
            case APPLICATION:
                name = app.getName();
                break;
            case ERROR:
            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
                // The ADD type is derived from the requested entity type, not from the fetched
                // record, and becomes the subtype. The scope is the tier that owns the ADD's
                // parent, found from the parent's entity type ordinal and id.
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                AddProto.Add add = metadataCache.getAddById(entityId);
                if (add == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = add.getName();
                TierProto.Tier tier = metadataCache.getTierByEntity(EntityTypeHelper.fromOrdinal(add.getEntityType()), add.getEntity());
                scopingEntityName = tier.getName();
                scopingEntityType = EntityType.APPLICATION_COMPONENT;
                subtype = addType.name();
                break;
            case APPLICATION_COMPONENT:
                // Reuses the tier variable declared in the ADD case. This is legal in a shared
                // switch block because it is assigned here before it is read.
                tier = metadataCache.getTierById(entityId);
                if (tier == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = tier.getName();
                break;
            case APPLICATION_COMPONENT_NODE:
                NodeProto.Node node = metadataCache.getNodeById(entityId);
                if (node == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = node.getName();
                // The node record holds its tier id, which a second cache lookup turns into the
                // scoping tier name.
                scopingEntityName = metadataCache.getTierById(node.getTier()).getName();
                scopingEntityType = EntityType.APPLICATION_COMPONENT;
                break;
            case JMX_INSTANCE_NAME:
                // The manager returns an array, and only its first element is read and
                // null-checked.
                JMXInstanceName jmxInstanceName = jmxMgr.getJmxInstanceNameById(entityId)[0];
                if (jmxInstanceName == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = jmxInstanceName.getPath() + ":" + jmxInstanceName.getName();
                break;
            case EVENT_REACTOR:
                // Event reactors are read the same way: the first element of the returned array,
                // with only a name exported.
                EventReactor policy = eventReactorMgr.getEventReactorById(entityId)[0];
                if (policy == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = policy.getName();
                break;
            case BUSINESS_TRANSACTION:
                // Only a transaction returned by getNonExcludedBt is exported. Its tier name and
                // entry point type string become the scope and the subtype.
                BusinessTransaction bt = btService.getNonExcludedBt(entityId);
                if (bt == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = bt.getName();
                scopingEntityName = bt.getApplicationComponentName();
                scopingEntityType = EntityType.APPLICATION_COMPONENT;
                subtype = bt.getEntryPointTypeString();
                break;
            case POLICY:
                PolicyTemplate healthRule = policyMgr.getPolicyById(entityId);
                if (healthRule == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = healthRule.getName();
                break;
            case MOBILE_APPLICATION:
                // Mobile applications are looked up within app's id. A null or empty result counts
                // as not found; otherwise the first match supplies the name.
                List<MobileApplicationEntity> mas = maMgr.getMobileApplicationEntitiesById(app.getId(), entityId);
                if (mas == null || mas.isEmpty()) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                MobileApplicationEntity mobileApp = mas.get(0);
                name = mobileApp.getName();
                break;
            case INFO_POINT:
                InfoPointGathererConfig infoPoint = infoPointMgr.getInfoPointGathererConfigById(entityId);
                if (infoPoint == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = infoPoint.getName();
                break;
            case DB_SERVER:
                // Both DB lookups catch every Throwable and log it as a warning, so a failure
                // reaches the caller only as the not-found exception. A missing config is reported
                // with the DB_MONITOR_CONFIG type and the config id; for example, server 8
                // pointing at missing config 3 reports config 3.
                DBServer dbServer = null;
                try {
                    dbServer = dbMonService.dbServerStore().getById(entityId);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Could not find db server " + entityId, t);
                }

                if (dbServer == null) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }

                long configId = dbServer.getConfigId();
                DBMonitorConfig config = null;
                try {
                    config = dbMonService.dbMonitorConfigStore().getById(configId);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Could not find db config " + configId, t);
                }
                if (config == null) {
                    throwEntityNotFoundException(app, EntityType.DB_MONITOR_CONFIG, configId);
                }

                scopingEntityName = config.getName();
                scopingEntityType = EntityType.DB_MONITOR_CONFIG;
                name = dbServer.getName();
                break;
            case BUSINESS_TRANSACTION_GROUP:
                // Groups come from the general business transaction lookup. Anything that is not a
                // BusinessTransactionGroup counts as not found, and so does null, because
                // instanceof is false for null.
                ABusinessTransactionObject btg = btService.getAbtById(entityId, false);
                if (!(btg instanceof BusinessTransactionGroup)) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = btg.getName();
                break;
            case BACKEND:
                UnresolvedBackendCallInfoEntity backend = appCompMgr.getBackendCallInternal(entityId);
                // Only resolved backends qualify. The display name becomes the entity name, and
                // the tier the backend resolved to becomes the scope.
                if (backend == null || !backend.isResolved()) {
                    throwEntityNotFoundException(app, entityType, entityId);
                }
                name = backend.getDisplayName();
                scopingEntityName = backend.getResolvedComponent().getName();
                scopingEntityType = EntityType.APPLICATION_COMPONENT;
                break;
            case METRIC_BASELINE:
                long baselineId = entityId;
                // -1 selects the application's default baseline, and the not-found message reports
                // the substituted id; for example, -1 for an application whose default is 4 looks
                // up and reports 4.
                if (baselineId==-1) {
                    baselineId = metadataCache.getDefaultBaselineId(app.getId());
                }
                MetricBaselineProto.Baseline baseline = metadataCache.getMetricBaselineById(baselineId);
                if (baseline == null) {
                    throwEntityNotFoundException(app, entityType, baselineId);
                }
                name = baseline.getName();
                break;
            default:
                throw new InternalServerException("Unknown entity type " + entityType);
        }
        result.setEntityName(name);
        result.setScopingEntityType(scopingEntityType);
        result.setScopingEntityName(scopingEntityName);
        result.setSubtype(subtype);
        return result;
    }

    /**
     * Converts a stored affected-entity match criteria into its template. It tests the concrete
     * criteria class in a fixed order, then switches on that class's type enum. Every branch sets
     * entityType and isSummary, which are stamped on the result at the end, and the Overall branch
     * is the only one that sets summary. widgetApp is used as the application for infrastructure,
     * overall, JMX node criteria and specific machines; the other entities carry their own
     * application.
     */
    protected EntityMatchCriteriaTemplate createMatchCriteriaTemplate(ApplicationEntity widgetApp, APolicyAffectedMatchCriteriaEntity affectedEntityMatchCriteria) throws ServerException {
        // The missing entities must be included in all the filters.
        // And this is the place to do it - here.
        List<EntityUniqueIdentifierEntityComponent> missingEntities = affectedEntityMatchCriteria.getMissingEntities();
        // Missing entities are converted once, up front. Each branch that builds an entity list
        // copies this list as its starting point, so missing entities come first, in stored order.
        List<EntityUniqueIdentifierTemplate> missingEntityTemplates = new ArrayList<EntityUniqueIdentifierTemplate>(missingEntities != null ? missingEntities.size() : 0);
        if (missingEntities != null && !missingEntities.isEmpty()) {
            for (EntityUniqueIdentifierEntityComponent missingEntity : missingEntities) {
                EntityUniqueIdentifierTemplate missingEntityTemplate = convert(missingEntity);
                missingEntityTemplates.add(missingEntityTemplate);
            }
        }

        boolean isSummary;
        EntityType entityType;
        EntityMatchCriteriaTemplate result;
        if (affectedEntityMatchCriteria instanceof ADDAffectedMatchCriteriaEntity) {
            isSummary = false;
            ADDAffectedMatchCriteriaEntity addEntity = (ADDAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            // getType() returns an optional, and orNull turns an absent type into null. Here and
            // in the branches below, switching on a null enum throws NullPointerException before
            // any case runs, so the type must be present.
            ApplicationDiagnosticDataMatchCriteriaType type = addEntity.getType().orNull();

            // There must be exactly one ADD type for this match criteria type. If not, it's a bug, so fail hard.
            String[] addTypes = addEntity.getApplicationDiagnosticDataTypes();
            assert addTypes.length == 1;

            // The single stored ADD type string picks both the enum and the entity type used for
            // every identifier in this branch. A string naming no constant throws
            // IllegalArgumentException.
            ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataType.valueOf(addTypes[0]);
            entityType = ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(addType);

            switch (type) {
                case ALL_ADDS: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                }
                case SPECIFIC_ADDS: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> addIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);
                    Collection<ApplicationDiagnosticDataEntity> adds = addEntity.getAdds();
                    if (adds != null && !adds.isEmpty()) {
                        for (ApplicationDiagnosticDataEntity add : adds) {
                            // Each ADD's application is loaded through the entity manager. The
                            // identifier is built from the loaded entity and scoped by its tier
                            // when the cache has one.
                            EntityUniqueIdentifierTemplate id = createEntityUniqueIdentifier(add.getApplication(em), entityType, add);
                            addIds.add(id);
                        }
                    }
                    specificTemplate.setEntityNames(addIds);
                    result = specificTemplate;
                    break;
                }
                case SPECIFIC_TIERS: {
                    RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                    Collection<ApplicationComponentEntity> tiers = addEntity.getComponents();
                    // Tier-scoped ADD criteria export their tiers as related names, each under the
                    // tier's own application, after the missing entities.
                    handleTiers(missingEntityTemplates, relatedTemplate, tiers);
                    result = relatedTemplate;
                    break;
                }
                case SPECIFIC_MOBILE_APPLICATIONS: {
                    RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                    // Mobile-application scoped ADD criteria become a related-entity template
                    // whose related names are the mobile apps, each under the application that
                    // owns it.
                    relatedTemplate.setRelatedEntityNames(handleMobileApps(missingEntityTemplates, addEntity.getMobileApplications()));
                    result = relatedTemplate;
                    break;
                }
                case NAME_MATCH: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatch stringMatch = addEntity.getStringMatch();
                    // The name pattern, inverse flag and regex groups are copied from the stored
                    // StringMatch unchanged.
                    handleStringMatch(nameTemplate, stringMatch);
                    result = nameTemplate;
                    break;
                }
                default: {
                    throw new InternalServerException("Unknown add type " + type);
                }
            }
        } else if (affectedEntityMatchCriteria instanceof ErrorsAffectedMatchCriteriaEntity) {
            isSummary = false;
            ErrorsAffectedMatchCriteriaEntity addEntity = (ErrorsAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            ErrorsAffectedEntityMatchCriteriaType type = addEntity.getType().orNull();
            // Error criteria always export with entity type ERROR, whichever error selection is
            // stored.
            entityType = EntityType.ERROR;
            switch (type) {
                case ALL: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                }
                case SPECIFIC: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> addIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);
                    Collection<ApplicationDiagnosticDataEntity> adds = addEntity.getErrors();
                    if (adds != null && !adds.isEmpty()) {
                        for (ApplicationDiagnosticDataEntity add : adds) {
                            // Errors are ADD entities, so their identifiers are built like ADDs,
                            // but with entity type ERROR.
                            EntityUniqueIdentifierTemplate id = createEntityUniqueIdentifier(add.getApplication(em), entityType, add);
                            addIds.add(id);
                        }
                    }
                    specificTemplate.setEntityNames(addIds);
                    result = specificTemplate;
                    break;
                }
                case ERRORS_OF_SPECIFIC_TIERS: {
                    RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                    Collection<ApplicationComponentEntity> tiers = addEntity.getComponents();
                    handleTiers(missingEntityTemplates, relatedTemplate, tiers);
                    result = relatedTemplate;
                    break;
                }
                case CUSTOM: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatchEmbeddable stringMatchEmbeddable = addEntity.getStringMatch();
                    // Custom error matches keep their StringMatch inside an embeddable, which
                    // handleStringMatch unwraps.
                    handleStringMatch(nameTemplate, stringMatchEmbeddable);
                    result = nameTemplate;
                    break;
                }
                default: {
                    throw new InternalServerException("Unknown add type " + type);
                }
            }
        } else if (affectedEntityMatchCriteria instanceof BackendAffectedEntityMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.BACKEND;
            BackendAffectedEntityMatchCriteriaEntity backendEntity = (BackendAffectedEntityMatchCriteriaEntity) affectedEntityMatchCriteria;
            BackendAffectedEntityMatchCriteriaType type = backendEntity.getType().orNull();
            switch (type) {
                case ALL_BACKENDS: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                }
                case SPECIFIC_BACKENDS: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> backendIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);
                    Collection<UnresolvedBackendCallInfoEntity> backendEntities = backendEntity.getBackends();
                    if (backendEntities != null && !backendEntities.isEmpty()) {
                        for (UnresolvedBackendCallInfoEntity backend : backendEntities) {
                            // Each backend carries its own application, and its identifier names
                            // it by the SHA-1 of its identifier properties.
                            ApplicationEntity app = backend.getApplication();
                            EntityUniqueIdentifierTemplate backendId = createEntityUniqueIdentifier(app, entityType, backend);
                            backendIds.add(backendId);
                        }
                    }
                    specificTemplate.setEntityNames(backendIds);
                    result = specificTemplate;
                    break;
                }
                case NAME_MATCH: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatch stringMatch = backendEntity.getStringMatch();
                    handleStringMatch(nameTemplate, stringMatch);
                    result = nameTemplate;
                    break;
                }
                default:
                    throw new InternalServerException("unknown type " + type);
            }
        } else if (affectedEntityMatchCriteria instanceof DBServerAffectedEntityMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.DB_SERVER;
            DBServerAffectedEntityMatchCriteriaEntity dbServerAEMCEntity = (DBServerAffectedEntityMatchCriteriaEntity) affectedEntityMatchCriteria;

            DBServerAffectedEntityMatchCriteriaType type = dbServerAEMCEntity.getType().orNull();
            switch (type) {
                case ALL_DB_SERVERS:
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                case SPECIFIC_DB_SERVERS:
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> dbServerTemplateIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);

                    Collection<Long> dbServerIds = dbServerAEMCEntity.getDbServerIds();
                    if (dbServerIds != null && !dbServerIds.isEmpty()) {
                        for (Long dbServerId : dbServerIds) {
                            // A new ApplicationEntity with only its name set is created for each
                            // server, so every DB server identifier here carries the application
                            // name Database Monitoring. The id-based overload then fetches the
                            // server and its config, and throws if either is missing, which ends
                            // this whole conversion.
                            ApplicationEntity app = new ApplicationEntity();
                            app.setName("Database Monitoring");
                            EntityUniqueIdentifierTemplate dbServerTemplateId = createEntityUniqueIdentifier(app, entityType, dbServerId);
                            dbServerTemplateIds.add(dbServerTemplateId);
                        }
                    }
                    specificTemplate.setEntityNames(dbServerTemplateIds);
                    result = specificTemplate;
                    break;

                default:
                    throw new InternalServerException("unknown type " + type);
            }
        } else if (affectedEntityMatchCriteria instanceof BTAffectedMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.BUSINESS_TRANSACTION;
            BTAffectedMatchCriteriaEntity btEntity = (BTAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            BTAffectedEntityMatchCriteriaType type = btEntity.getType().orNull();
            switch (type) {
                case ALL: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                }
                case SPECIFIC: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> btIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);
                    Collection<ABusinessTransactionEntity> bts = btEntity.getABusinessTransactions();
                    if (bts != null && !bts.isEmpty()) {
                        for (ABusinessTransactionEntity bt : bts) {
                            ApplicationEntity app = bt.getApplication();
                            // Groups and transactions share this list but are tagged with their
                            // own entity types, while the template's entity type stays
                            // BUSINESS_TRANSACTION.
                            EntityType btEntityType = bt instanceof BusinessTransactionGroupEntity ?
                                    EntityType.BUSINESS_TRANSACTION_GROUP
                                    : EntityType.BUSINESS_TRANSACTION;
                            EntityUniqueIdentifierTemplate btId = createEntityUniqueIdentifier(app, btEntityType, bt);
                            btIds.add(btId);
                        }
                    }
                    specificTemplate.setEntityNames(btIds);
                    result = specificTemplate;
                    break;
                }
                case BTS_OF_SPFICIC_TIERS: {
                    RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                    // Starts as an empty list, so criteria with no component criteria export only
                    // the missing entities as related names.
                    Collection<ApplicationComponentEntity> tiers = new ArrayList<ApplicationComponentEntity>();
                    if (btEntity.getComponentMatchCriteria() != null) {
                        tiers = btEntity.getComponentMatchCriteria().getComponents();
                    }
                    handleTiers(missingEntityTemplates, relatedTemplate, tiers);
                    result = relatedTemplate;
                    break;
                }
                case CUSTOM: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatchEmbeddable stringMatchEmbeddable = btEntity.getStringMatch();
                    handleStringMatch(nameTemplate, stringMatchEmbeddable);
                    result = nameTemplate;
                    break;
                }
                default: {
                    throw new InternalServerException("unknown type " + type);
                }
            }
        } else if (affectedEntityMatchCriteria instanceof InfoPointAffectedEntityMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.INFO_POINT;
            InfoPointAffectedEntityMatchCriteriaEntity infoPointEntity = (InfoPointAffectedEntityMatchCriteriaEntity) affectedEntityMatchCriteria;
            InfoPointAffectedEntityMatchCriteriaType type = infoPointEntity.getType().orNull();
            switch (type) {
                case ALL_INFO_POINTS: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                }
                case SPECIFIC_INFO_POINTS: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    List<EntityUniqueIdentifierTemplate> infoPointIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);
                    Collection<InfoPointGathererConfigEntity> infoPoints = infoPointEntity.getInfoPoints();
                    if (infoPoints != null && !infoPoints.isEmpty()) {
                        for (InfoPointGathererConfigEntity infoPoint : infoPoints) {
                            ApplicationEntity app = infoPoint.getApplication();
                            // Info points are identified under their own application, by name
                            // only.
                            EntityUniqueIdentifierTemplate infoPointId = createEntityUniqueIdentifier(app, entityType, infoPoint);
                            infoPointIds.add(infoPointId);
                        }
                    }
                    specificTemplate.setEntityNames(infoPointIds);
                    result = specificTemplate;
                    break;
                }
                case NAME_MATCH: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatch stringMatch = infoPointEntity.getStringMatch();
                    handleStringMatch(nameTemplate, stringMatch);
                    result = nameTemplate;
                    break;
                }
                default: {
                    throw new InternalServerException("unknown type " + type);
                }
            }
        } else if (affectedEntityMatchCriteria instanceof InfrastructureAffectedMatchCriteriaEntity) {
            isSummary = false;
            InfrastructureAffectedMatchCriteriaEntity infraEntity = (InfrastructureAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            Collection<ApplicationComponentEntity> tiers = infraEntity.getComponents();
            NodeMatchCriteriaEntity nodeMatchCriteriaEntity = infraEntity.getNodeMatchCriteria();
            InfrastructureAffectedEntityMatchCriteriaType type = infraEntity.getType().orNull();
            // Infrastructure criteria are delegated to handleInfrastructure. The entity type it
            // chose, for example APPLICATION_COMPONENT_NODE for NODES, is read back from the
            // result.
            result = handleInfrastructure(missingEntityTemplates, widgetApp, tiers, nodeMatchCriteriaEntity, type, isSummary);
            entityType = result.getEntityType();
        } else if (affectedEntityMatchCriteria instanceof OverallAffectedMatchCriteriaEntity) {
            // Overall criteria share the infrastructure mapping but are the one branch marked as
            // summary.
            isSummary = true;
            OverallAffectedMatchCriteriaEntity overallEntity = (OverallAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            Collection<ApplicationComponentEntity> tiers = overallEntity.getComponents();
            NodeMatchCriteriaEntity nodeMatchCriteriaEntity = overallEntity.getNodeMatchCriteria();
            InfrastructureAffectedEntityMatchCriteriaType type = overallEntity.getType().orNull();
            result = handleInfrastructure(missingEntityTemplates, widgetApp, tiers, nodeMatchCriteriaEntity, type, isSummary);
            entityType = result.getEntityType(); 
        } else if (affectedEntityMatchCriteria instanceof JMXAffectedMatchCriteriaEntity) {
            isSummary = false;
            ApplicationEntity app = widgetApp;
            entityType = EntityType.JMX_INSTANCE_NAME;
            JMXAffectedMatchCriteriaEntity jmxEntity = (JMXAffectedMatchCriteriaEntity) affectedEntityMatchCriteria;
            JMXAffectedEntityMatchCriteriaType type = jmxEntity.getType().orNull();
            // The JMX template nests two criteria, one for which JMX instances match and one for
            // which nodes match, each built as its own template.
            JMXMatchCriteriaTemplate jmxTemplate = new JMXMatchCriteriaTemplate();
            jmxTemplate.setType(type);
            jmxTemplate.setMetricPathPrefix(jmxEntity.getMetricPathPrefix());
            JMXMatchCriteriaEntity jmxMatchCriteriaEntity = jmxEntity.getJmxMatchCriteria();
            JMXMatchCriteriaType jmxType = jmxMatchCriteriaEntity.getType();
            EntityMatchCriteriaTemplate jmxMatchTemplate;
            switch (jmxType) {
                case ANY: {
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    // The inner templates set their own entity type and summary flag, because the
                    // stamping at the end of this method touches only the outer JMX template.
                    allTemplate.setEntityType(entityType);
                    allTemplate.setSummary(false);
                    jmxMatchTemplate = allTemplate;
                    break;
                }
                case SPECIFIC: {
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    specificTemplate.setEntityType(entityType);
                    Collection<JMXInstanceNameEntity> jmxEntities = jmxMatchCriteriaEntity.getJmxInstanceNames();
                    List<EntityUniqueIdentifierTemplate> jmxEntityIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntityTemplates);

                    // Each instance is identified under its own application, loaded by the
                    // instance's application id rather than taken from widgetApp.
                    for (JMXInstanceNameEntity jmxEntityObj : jmxEntities) {
                        ApplicationEntity internalApp = appMgr.getApplicationEntity(jmxEntityObj.getApplicationId(), true);
                        EntityUniqueIdentifierTemplate jmxEntityId = createEntityUniqueIdentifier(internalApp, EntityType.JMX_INSTANCE_NAME, jmxEntityObj);
                        jmxEntityIds.add(jmxEntityId);
                    }
                    specificTemplate.setEntityNames(jmxEntityIds);
                    jmxMatchTemplate = specificTemplate;
                    break;
                }
                case CUSTOM: {
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    nameTemplate.setEntityType(entityType);
                    StringMatchEmbeddable stringMatchEmbeddable = jmxMatchCriteriaEntity.getCustomNameMatch();
                    handleStringMatch(nameTemplate, stringMatchEmbeddable);
                    jmxMatchTemplate = nameTemplate;
                    break;
                }
                default: {
                    throw new InternalServerException("unknown type " + jmxType);
                }
            }
            jmxTemplate.setJmxEntityMatchCriteria(jmxMatchTemplate);

            NodeMatchCriteriaEntity nodeMatchCriteriaEntity = jmxEntity.getNodeMatchCriteria();
            // Node criteria are always read as NODES, so the node criteria entity must be present.
            // The missing entities are passed again and can appear in both the JMX list and the
            // node list.
            EntityMatchCriteriaTemplate nodeMatchTemplate = handleInfrastructure(missingEntityTemplates, app, jmxEntity.getComponents(), nodeMatchCriteriaEntity, InfrastructureAffectedEntityMatchCriteriaType.NODES, false);
            jmxTemplate.setNodeEntityMatchCriteria(nodeMatchTemplate);

            result = jmxTemplate;
        } else if (affectedEntityMatchCriteria instanceof SimAffectedEntityMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.MACHINE_INSTANCE;
            SimAffectedEntityMatchCriteriaEntity matchCriteriaEntity = (SimAffectedEntityMatchCriteriaEntity) affectedEntityMatchCriteria;
            SimAffectedEntityMatchCriteriaType type = matchCriteriaEntity.getType().orNull();
            switch (type) {
                case ALL_MACHINES:
                    result = new AllMatchCriteriaTemplate();
                    break;
                case SPECIFIC_MACHINES:
                    ApplicationEntity app = widgetApp;
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    // Machines are identified under widgetApp, because the entity overload takes
                    // the application name from its argument.
                    List<EntityUniqueIdentifierTemplate> machineIds = Lists.newLinkedList(missingEntityTemplates);
                    Collection<MachineInstanceEntity> machines = matchCriteriaEntity.getMachineInstanceEntities();
                    if (machines != null && !machines.isEmpty()) {
                        for (MachineInstanceEntity machine : machines) {
                            EntityUniqueIdentifierTemplate machineId = createEntityUniqueIdentifier(app, entityType, machine);
                            machineIds.add(machineId);
                        }
                    }
                    specificTemplate.setEntityNames(machineIds);
                    result = specificTemplate;
                    break;
                case MACHINES_OF_SPECIFIC_TIER:
                    RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                    // Starts empty, so when no component criteria are stored only the missing
                    // entities become related names.
                    Collection<ApplicationComponentEntity> tiers = new ArrayList<>();
                    if (matchCriteriaEntity.getComponentMatchCriteria() != null) {
                        tiers = matchCriteriaEntity.getComponentMatchCriteria().getComponents();
                    }
                    handleTiers(missingEntityTemplates, relatedTemplate, tiers);
                    result = relatedTemplate;
                    break;
                default:
                    throw new InternalServerException("unknown type " + matchCriteriaEntity.getType());
            }

        } else if (affectedEntityMatchCriteria instanceof MobileApplicationEntityMatchCriteriaEntity) {
            isSummary = false;
            entityType = EntityType.MOBILE_APPLICATION;
            MobileApplicationEntityMatchCriteriaEntity mobileAppEntityMatch = (MobileApplicationEntityMatchCriteriaEntity) affectedEntityMatchCriteria;

            // Mobile application criteria read the type directly, without the optional unwrapping
            // used in the other branches.
            MobileApplicationEntityMatchCriteriaType type = mobileAppEntityMatch.getType();
            switch (type) {
                case ALL_MOBILE_APPLICATIONS:
                    AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                    result = allTemplate;
                    break;
                case NAME_MATCH:
                    StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();
                    StringMatch stringMatch = mobileAppEntityMatch.getStringMatch();
                    handleStringMatch(nameTemplate, stringMatch);
                    result = nameTemplate;
                    break;

                case SPECIFIC_MOBILE_APPLICATIONS:
                    SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                    // The specific mobile applications, each under its own application, follow the
                    // missing entities in the entity-name list.
                    specificTemplate.setEntityNames(handleMobileApps(missingEntityTemplates, mobileAppEntityMatch.getMobileApplications()));
                    result = specificTemplate;
                    break;

                default:
                    throw new InternalServerException("unknown type " + type);
            }
        } else {
            throw new InternalServerException("unknown type " + affectedEntityMatchCriteria);
        }

        // The outer template always receives the branch's summary flag and entity type. For
        // infrastructure and overall criteria this rewrites the same values that
        // handleInfrastructure already set.
        result.setSummary(isSummary);
        result.setEntityType(entityType);
        return result;
    }

    /**
     * Returns a new list that starts with the missing entity identifiers, followed by one
     * identifier per mobile application named under the application that owns it. The input list
     * is copied, not modified.
     */
    private List<EntityUniqueIdentifierTemplate> handleMobileApps(List<EntityUniqueIdentifierTemplate> missingEntities, Collection<MobileApplicationEntity> mas) throws ServerException {
        List<EntityUniqueIdentifierTemplate> mobileAppIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntities);
        if (mas != null && !mas.isEmpty()) {
            for (MobileApplicationEntity ma : mas) {
                EntityUniqueIdentifierTemplate maId = createEntityUniqueIdentifier(ma.getApplication(), EntityType.MOBILE_APPLICATION, ma);
                mobileAppIds.add(maId);
            }
        }
        return mobileAppIds;
    }

    /**
     * Fills the related-entity names with the missing entities, followed by each tier identified
     * under the tier's own application. A null or empty tier collection leaves only the missing
     * entities.
     */
    private void handleTiers(List<EntityUniqueIdentifierTemplate> missingEntities, RelatedEntityMatchCriteriaTemplate relatedTemplate, Collection<ApplicationComponentEntity> tiers) throws ServerException {
        List<EntityUniqueIdentifierTemplate> tierIds = new LinkedList<>(missingEntities);
        if (tiers != null && !tiers.isEmpty()) {
            for (ApplicationComponentEntity tier : tiers) {
                EntityUniqueIdentifierTemplate tierId = createEntityUniqueIdentifier(tier.getApplication(), EntityType.APPLICATION_COMPONENT, tier);
                tierIds.add(tierId);
            }
        }
        relatedTemplate.setRelatedEntityNames(tierIds);
    }

    /**
     * Maps an infrastructure criteria type to a template. APPLICATION names app itself, ALL_TIERS
     * matches every tier, SPECIFIC_TIERS lists tiers, and NODES switches again on the node
     * criteria type. It sets the entity type and summary flag on the result, and copies the node
     * agent types whenever node criteria are given, whatever the branch.
     */
    private EntityMatchCriteriaTemplate handleInfrastructure(List<EntityUniqueIdentifierTemplate> missingEntities, ApplicationEntity app,
                                                             Collection<ApplicationComponentEntity> tiers,
                                                             NodeMatchCriteriaEntity nodeMatchCriteriaEntity,
                                                             InfrastructureAffectedEntityMatchCriteriaType type,
                                                             boolean isSummary) throws ServerException
    {
        EntityType entityType;
        EntityMatchCriteriaTemplate result;
        switch (type) {
            case APPLICATION: {
                entityType = EntityType.APPLICATION;
                SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                // The application's own identifier is the only entry; missing entities are not
                // added in this case.
                EntityUniqueIdentifierTemplate appId = createEntityUniqueIdentifier(app, entityType, app);
                specificTemplate.setEntityNames(Collections.singletonList(appId));
                result = specificTemplate;
                break;
            }
            case ALL_TIERS: {
                entityType = EntityType.APPLICATION_COMPONENT;
                AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                result = allTemplate;
                break;
            }
            case SPECIFIC_TIERS: {
                entityType = EntityType.APPLICATION_COMPONENT;
                // Missing entities come first, then the listed tiers, each identified under app,
                // whereas handleTiers uses each tier's own application.
                List<EntityUniqueIdentifierTemplate> tierIds = new LinkedList<>(missingEntities);
                SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                if (tiers != null && !tiers.isEmpty()) {
                    for (ApplicationComponentEntity tier : tiers) {
                        EntityUniqueIdentifierTemplate tierId = createEntityUniqueIdentifier(app, entityType, tier);
                        tierIds.add(tierId);
                    }
                }
                specificTemplate.setEntityNames(tierIds);
                result = specificTemplate;
                break;
            }
            case NODES: {
                entityType = EntityType.APPLICATION_COMPONENT_NODE;
                // Reading the node criteria type requires nodeMatchCriteriaEntity to be non-null
                // on this path, and its type must be present.
                NodeMatchCriteriaType nodeType = nodeMatchCriteriaEntity.getType().orNull();

                switch (nodeType) {
                    case CUSTOM: {
                        StringMatchEmbeddable stringMatchEmbeddable = nodeMatchCriteriaEntity.getCustomNameMatch();
                        StringMatchNameMatchCriteriaTemplate nameTemplate = new StringMatchNameMatchCriteriaTemplate();

                        // With no name pattern, nodes are matched by properties instead. Each
                        // non-empty map of environment variables, meta info and system properties
                        // becomes one entry keyed by its NodeMatchCriteriaProps property name; for
                        // example, only environment variables {ENV=prod} give a single entry
                        // holding {ENV=prod}.
                        if (stringMatchEmbeddable == null) {
                            SortedMap<String, String> environmentVariables = nodeMatchCriteriaEntity.getEnvironmentVariables();
                            SortedMap<String, String> metaInfo = nodeMatchCriteriaEntity.getMetaInfo();
                            SortedMap<String, String> systemProperties = nodeMatchCriteriaEntity.getSystemProperties();

                            handleProperties(nameTemplate, NodeMatchCriteriaProps.ENVIRONMENT_VARIABLES.getProperty(), environmentVariables);
                            handleProperties(nameTemplate, NodeMatchCriteriaProps.META_INFO.getProperty(), metaInfo);
                            handleProperties(nameTemplate, NodeMatchCriteriaProps.SYSTEM.getProperty(), systemProperties);
                        } else {
                            handleStringMatch(nameTemplate, stringMatchEmbeddable);
                        }
                        result = nameTemplate;
                        break;
                    }
                    case ANY: {
                        AllMatchCriteriaTemplate allTemplate = new AllMatchCriteriaTemplate();
                        result = allTemplate;
                        break;
                    }
                    case NODES_OF_SPECIFC_TIERS: {
                        RelatedEntityMatchCriteriaTemplate relatedTemplate = new RelatedEntityMatchCriteriaTemplate();
                        // An absent component criteria yields an empty tier list, so only the
                        // missing entities become related names.
                        Collection<ApplicationComponentEntity> specificTiers = new ArrayList<ApplicationComponentEntity>();
                        if (nodeMatchCriteriaEntity.getComponentMatchCriteria() != null) {
                            specificTiers = nodeMatchCriteriaEntity.getComponentMatchCriteria().getComponents();
                        }
                        handleTiers(missingEntities, relatedTemplate, specificTiers);
                        result = relatedTemplate;
                        break;
                    }
                    case SPECIFC: {
                        SpecificEntityNamesMatchCriteriaTemplate specificTemplate = new SpecificEntityNamesMatchCriteriaTemplate();
                        List<EntityUniqueIdentifierTemplate> nodeIds = new LinkedList<EntityUniqueIdentifierTemplate>(missingEntities);

                        Collection<ApplicationComponentNodeEntity> nodes = nodeMatchCriteriaEntity.getNodes();
                        if (nodes != null && !nodes.isEmpty()) {
                            for (ApplicationComponentNodeEntity node : nodes) {
                                // Specific nodes are identified under app and scoped by their
                                // tier's name, after the missing entities.
                                EntityUniqueIdentifierTemplate nodeId = createEntityUniqueIdentifier(app, entityType, node);
                                nodeIds.add(nodeId);
                            }
                        }
                        specificTemplate.setEntityNames(nodeIds);
                        result = specificTemplate;
                        break;
                    }
                    default:
                        throw new InternalServerException("unknown type " + nodeType);
                }
                break;
            }
            default:
                throw new InternalServerException("unknown type " + type);
        }

        if (nodeMatchCriteriaEntity != null) {
            // This runs after every branch, so even an ALL_TIERS result carries the node agent
            // types when node criteria were passed. A null type array leaves them unset.
            AgentType[] nodeAgentTypes = nodeMatchCriteriaEntity.getNodeTypes();
            if (nodeAgentTypes != null) {
                result.setAgentTypes(Arrays.asList(nodeAgentTypes));
            }
        }
        result.setEntityType(entityType);
        result.setSummary(isSummary);
        return result;
    }

    /**
     * Adds one property criteria to the template under propertyName, creating the template's map
     * on first use so that later calls add to the same map. The values are copied into a TreeMap,
     * which orders them by key, and an existing entry with the same property name is replaced.
     * Null or empty input adds nothing and creates no map.
     */
    private void handleProperties(StringMatchNameMatchCriteriaTemplate nameTemplate, String propertyName, SortedMap<String, String> nvp) {
        if (nvp != null && !nvp.isEmpty()) {
            Map<String, PropertyMatchCriteriaTemplate> propertyMap = nameTemplate.getPropertyMatchCriteriaByPropertyName();
            if (propertyMap == null) {
                propertyMap = new HashMap<>();
                nameTemplate.setPropertyMatchCriteriaByPropertyName(propertyMap);
            }
            PropertyMatchCriteriaTemplate propertyMatchCriteriaTemplate = new PropertyMatchCriteriaTemplate();
            Map<String, String> nvpMap = new TreeMap<String, String>();
            propertyMatchCriteriaTemplate.setNameValueMap(nvpMap);
            nvpMap.putAll(nvp);
            propertyMap.put(propertyName, propertyMatchCriteriaTemplate);
        }
    }

    /**
     * Handles the StringMatchEmbeddable class which contains StringMatch object
     */
    private void handleStringMatch(StringMatchNameMatchCriteriaTemplate nameTemplate, StringMatchEmbeddable stringMatchEmbeddable) {
        // The embeddable must be non-null; its wrapped match is passed on to the StringMatch
        // overload.
        StringMatch match = stringMatchEmbeddable.getMatch();
        handleStringMatch(nameTemplate, match);
    }

    /**
     * Copies the extended match type, pattern and inverse flag. Regex groups are boxed with
     * ArrayUtils.toObject, so [1, 3] becomes a list of Integer 1 and 3, and a null or empty array
     * leaves the template's groups unset.
     */
    private void handleStringMatch(StringMatchNameMatchCriteriaTemplate nameTemplate, StringMatch stringMatch) {
        nameTemplate.setStringMatchType(stringMatch.getExtendedMatchType());
        nameTemplate.setStringMatchExpression(stringMatch.getExtendedMatchPattern());
        nameTemplate.setInverse(stringMatch.isInverse());
        int[] regexGroupsArray = stringMatch.getRegexGroups();
        if (regexGroupsArray != null && regexGroupsArray.length > 0) {
            nameTemplate.setRegexGroups(Arrays.asList(ArrayUtils.toObject(regexGroupsArray)));
        }
    }

    /**
     * Looks up a DB server in the default store when accountId is null,
     * otherwise in the store of the given account. Returns null when it can't be found.
     */
    public DBServer getDBServer(Long accountId, long dbServerId) {
        DBServer dbServer = null;
        try {
            // A null account id selects the default store, and any other value selects that
            // account's store.
            if (accountId == null) {
                dbServer = dbMonService.dbServerStore().getById(dbServerId);
            } else {
                dbServer = dbMonService.dbServerStore(accountId).getById(dbServerId);
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, String.format("Could not find db server %d in account %s", dbServerId, accountId), t);
        }
        return dbServer;
    }
}
