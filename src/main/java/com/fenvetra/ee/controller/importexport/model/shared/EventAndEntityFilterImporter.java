package com.fenvetra.ee.controller.importexport.model.shared;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.entity.CustomEventFilterEntity;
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
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.MobileApplicationEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.SimAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AConfigEntity;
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
import com.fenvetra.ee.controller.entity.NameValueOperatorComponent;
import com.fenvetra.ee.controller.entity.NodeMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.OverallAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.SimAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.StringMatchEmbeddable;
import com.fenvetra.ee.controller.entity.StringMatchEntity;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This handles the import of event filters and entity match criteria
 */
public class EventAndEntityFilterImporter {

    /**
     * Set to {@code false} if we should skip the resolution of references in the filter.
     */
    protected final boolean resolveReferences;

    /**
     * Set to {@code true} if we should import a filter from a template dashboard. If set to {@code true},
     * {@code templateDashType} specifies the format of the filter being imported.
     */
    private final boolean isTemplateDashboardImport;

    /**
     * the type of the template dashbard.
     */
    private final EntityType templateDashType;

    /**
     * the target application for the filter
     */
    private ApplicationEntity targetApplication;

    /**
     * the names of application entities to their entity objects
     */
    private Map<String, ApplicationEntity> appsByName;

    /**
     * application manager
     */
    protected IApplicationManagerInternal appMgr;

    /**
     * app comp manager
     */
    protected IApplicationComponentManagerInternal appCompMgr;

    /**
     * db mon service
     */
    protected IDBMonService dbMonService;

    /**
     * info point manager
     */
    protected IInfoPointGathererConfigManagerInternal infoPointMgr;

    /**
     * mobile app manager
     */
    protected IMobileApplicationManagerInternal maMgr;

    /**
     * a generic import-export entity service, for DB queries against entities
     */
    protected ImportExportEntityService importExportEntityService;

    /**
     * JMX manager
     */
    protected IJMXEntityManagerInternal jmxMgr;

    /**
     * ADD manager
     */
    protected IApplicationDiagnosticDataManagerInternal addMgr;

    /**
     * health rule manager
     */
    protected IPolicyManagerInternal policyMgr;

    /**
     * event reactor manager
     */
    protected IEventReactorManagerInternal eventReactorMgr;

    /**
     * entity manager
     */
    protected EntityManager em;

    /**
     * sim machine id to node id mapper
     */
    protected ISimMachineIdToNodeIdMapper simMachineNodeMapper;

    /**
     * machine instance manager
     */
    protected IMachineInstanceManagerInternal machineMgr;

    /**
     * the identity access client
     */
    protected MdsIdentityAccessClient identityAccessClient;

    /**
     * relevant application entities factory
     */
    protected RelevantAppEntitiesFactory relevantAppEntitiesFactory;

    /**
     * metadata cache
     */
    protected IMetadataCache metadataCache;

    /**
     * Fetches backends keyed by their identifier-property hash when BACKEND identifiers are
     * resolved in loadEntitiesForUniqueIdentifiers.
     */
    protected BackendService backendService;

    /**
     * this is for returning results to the client.
     * <p/>
     * THE CALLER MUST INITIALIZE THIS COMPONENT!
     */
    protected BaseImportExportResult importResult;

    /**
     * logs feedback. THE CALLER MUST INITIALIZE THIS COMPONENT!
     */
    protected final ILoggerWrapper logger;

    /**
     * action service
     */
    protected ActionService actionService;

    /**
     * Builds an importer whose logger is supplied by the caller. The two template flags let
     * handleSpecificEntityNamesMatchCriteria and handleRelatedEntityMatchCriteria accept empty
     * name lists when a template dashboard is imported. The caller keeps ownership of importResult
     * and logger, and each missing reference found later is written to both.
     */
    public EventAndEntityFilterImporter(
            boolean resolveReferences,
            boolean isTemplateDashboardImport,
            EntityType templateDashType, IApplicationManagerInternal appMgr,
            IApplicationComponentManagerInternal appCompMgr,
            IDBMonService dbMonService,
            IInfoPointGathererConfigManagerInternal infoPointMgr,
            IMobileApplicationManagerInternal maMgr,
            ImportExportEntityService importExportEntityService,
            IJMXEntityManagerInternal jmxMgr,
            IApplicationDiagnosticDataManagerInternal addMgr,
            IPolicyManagerInternal policyMgr,
            IEventReactorManagerInternal eventReactorMgr,
            EntityManager em,
            ILoggerWrapper logger,
            BaseImportExportResult importResult,
            ISimMachineIdToNodeIdMapper simMachineNodeMapper,
            IMachineInstanceManagerInternal machineMgr,
            MdsIdentityAccessClient identityAccessClient,
            IMetadataCache metadataCache,
            RelevantAppEntitiesFactory relevantAppEntitiesFactory,
            ActionService actionService,
            BackendService backendService) {
        // resolveReferences is final, so an importer either performs the reference lookups or
        // skips them for its whole life; it cannot switch part way through an import.
        this.resolveReferences = resolveReferences;
        this.isTemplateDashboardImport = isTemplateDashboardImport;
        this.templateDashType = templateDashType;
        this.appMgr = appMgr;
        this.em = em;
        this.importExportEntityService = importExportEntityService;
        this.appCompMgr = appCompMgr;
        this.jmxMgr = jmxMgr;
        this.addMgr = addMgr;
        this.dbMonService = dbMonService;
        this.infoPointMgr = infoPointMgr;
        this.maMgr = maMgr;
        this.policyMgr = policyMgr;
        this.eventReactorMgr = eventReactorMgr;
        this.logger = logger;
        this.importResult = importResult;
        this.simMachineNodeMapper = simMachineNodeMapper;
        this.machineMgr = machineMgr;
        this.identityAccessClient = identityAccessClient;
        this.metadataCache = metadataCache;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.actionService = actionService;
        this.backendService = backendService;
        // An empty per-instance map. getAppForName fills it only with applications that were
        // found, so a name that was missing is queried again on each later call.
        this.appsByName = new HashMap<String, ApplicationEntity>();
    }

    /**
     * Convenience constructor for callers that hold a plain java.util.logging Logger instead of an
     * ILoggerWrapper. It always builds a non-template import, so empty specific-entity or
     * related-entity lists are rejected with an InternalServerException.
     */
    public EventAndEntityFilterImporter(
            boolean resolveReferences,
            IApplicationManagerInternal appMgr,
            IApplicationComponentManagerInternal appCompMgr,
            IDBMonService dbMonService,
            IInfoPointGathererConfigManagerInternal infoPointMgr,
            IMobileApplicationManagerInternal maMgr,
            ImportExportEntityService importExportEntityService,
            IJMXEntityManagerInternal jmxMgr,
            IApplicationDiagnosticDataManagerInternal addMgr,
            IPolicyManagerInternal policyMgr,
            IEventReactorManagerInternal eventReactorMgr,
            EntityManager em,
            final Logger baseLogger,
            BaseImportExportResult importResult,
            ISimMachineIdToNodeIdMapper simMachineNodeMapper,
            IMachineInstanceManagerInternal machineMgr,
            MdsIdentityAccessClient identityAccessClient,
            IMetadataCache metadataCache,
            RelevantAppEntitiesFactory relevantAppEntitiesFactory,
            ActionService actionService,
            BackendService backendService) {
        this.resolveReferences = resolveReferences;
        // isTemplateDashboardImport is false, so the condition in
        // handleSpecificEntityNamesMatchCriteria short-circuits before templateDashType is ever
        // compared.
        this.isTemplateDashboardImport = false;
        this.templateDashType = null;
        this.appMgr = appMgr;
        this.em = em;
        this.importExportEntityService = importExportEntityService;
        this.appCompMgr = appCompMgr;
        this.jmxMgr = jmxMgr;
        this.addMgr = addMgr;
        this.dbMonService = dbMonService;
        this.infoPointMgr = infoPointMgr;
        this.maMgr = maMgr;
        this.policyMgr = policyMgr;
        this.eventReactorMgr = eventReactorMgr;
        // Adapts the base Logger. Both wrapper methods log at INFO level, including the
        // missing-entity messages, and the exception variant passes the throwable on so its stack
        // trace reaches the log handler.
        logger = new ILoggerWrapper() {
            @Override
            public void log(String message) {
                baseLogger.info(message);
            }

            @Override
            public void log(String message, Exception e) {
                baseLogger.log(Level.INFO, message, e);
            }
        };
        this.importResult = importResult;
        this.simMachineNodeMapper = simMachineNodeMapper;
        this.machineMgr = machineMgr;
        this.identityAccessClient = identityAccessClient;
        this.metadataCache = metadataCache;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.actionService = actionService;
        this.backendService = backendService;
        this.appsByName = new HashMap<String, ApplicationEntity>();
    }

    public void setTargetApplication(long applicationId) {
        // EntityManager.find returns null when no application has this id; that leaves
        // targetApplication null and turns name replacement off. Calling this again replaces any
        // earlier target. getApplicationName and the removal of APPLICATION entries in
        // handleEventFilter both read the field, so it must be set before those run.
        this.targetApplication = em.find(ApplicationEntity.class, applicationId);
    }

    protected String getApplicationName(String applicationName) {
        // Example: with a target application named Shop, an imported name Orders becomes Shop,
        // while the database-monitoring application name passes through unchanged. Without a
        // target, Orders stays Orders. The exception keeps database monitoring filters tied to
        // that fixed application instead of the target.
        String result = applicationName;
        // a target application replaces the imported application name, except for Database Monitoring
        if (targetApplication != null) {
            if ("Database Monitoring".equals(applicationName)) {
                return applicationName;
            }

            result = targetApplication.getName();
        }

        return result;

    }

    /**
     * loads the application entity for an application name, caching the looked up applications.
     *
     * @param appName the application name
     * @return the application object, or {@code null} if it doesn't exist.
     * @throws ServerException thrown if an error occurs.
     */
    protected ApplicationEntity getAppForName(String appName) throws ServerException {
        // Only applications that were found are cached, so a name that did not exist is looked up
        // through the manager on every call.
        ApplicationEntity app = appsByName.get(appName);
        if (app == null) {
            app = appMgr.getApplicationEntityByName(appName);
            if (app != null) {
                appsByName.put(appName, app);
            }
        }
        return app;
    }


    /**
     * Helper sub-method that handles per-entity error processing for each entity whose back-reference is not
     * successfully resolved. This logs a warning and records the missing entity in the event filter.
     *
     * @param eventFilter   the event filter
     * @param msg           the message
     * @param missingEntity the missing entity
     */
    private void appendMissingEntityToEventFilter(EventFilterEntity eventFilter, String msg, EntityUniqueIdentifierEntityComponent missingEntity) {
        // Logging and the warning happen on every call, even when the component is not stored
        // below.
        logger.log(msg);
        importResult.appendWarning(msg);
        // The component is stored only if it names an application or carries an application id.
        // One with neither is still reported but left out of the filter's missing list.
        if (missingEntity.getApplicationName() != null || missingEntity.getApplicationId() != null) {
            List<EntityUniqueIdentifierEntityComponent> missingEntities = eventFilter.getMissingEntities();

            // The list is created lazily, so a filter with nothing missing keeps a null list
            // rather than an empty one.
            if (missingEntities == null) {
                missingEntities = new LinkedList<EntityUniqueIdentifierEntityComponent>();
                eventFilter.setMissingEntities(missingEntities);
            }

            missingEntities.add(missingEntity);
        }
    }

    /**
     * handles importing an event filter.
     *
     * @param importedFilter the filter
     * @return the pojo
     * @throws ServerException thrown if an error occurs.
     */
    protected EventFilterEntity handleEventFilter(EventStreamItemFilterTemplate importedFilter) throws ServerException {
        // Entry point for one event filter. It resolves the application first and then delegates
        // to the three-argument overload with that application, which may be null.
        EventFilterEntity result = new EventFilterEntity();
        // The name goes through getApplicationName, so a target application set earlier takes
        // precedence over the name stored in the template.
        String applicationName = getApplicationName(importedFilter.getApplicationName());
        ApplicationEntity app = null;

        boolean found = false;
        // When resolveReferences is false no lookup is attempted. found then stays false, the
        // application is reported as missing, and app remains null.
        if (resolveReferences) {
            // try to resolve the application to import against
            app = getAppForName(applicationName);
            if (app != null) {
                // The filter is limited to exactly this one application id.
                result.setApplicationIds(Collections.singletonList(app.getId()));
                found = true;
            }
        }

        if (!found) {
            String msg = "Missing application " + applicationName;
            // The missing application is described by name only, in both its application-name and
            // entity-name slots. appendMissingEntityToEventFilter therefore stores it whenever
            // that name is non-null.
            EntityUniqueIdentifierEntityComponent appId = new EntityUniqueIdentifierEntityComponent();
            appId.setApplicationName(applicationName);
            appId.setEntityType(EntityType.APPLICATION);
            appId.setEntityName(applicationName);
            appendMissingEntityToEventFilter(result, msg, appId);
        }

        // This runs even when app is null. The entity lookups inside then find nothing, so every
        // named entity and health rule ends up reported as missing.
        handleEventFilter(importedFilter, result, app);
        return result;
    }

    /**
     * Helper method for handling filter import that populates the event filter from the template. Entities that
     * can't be resolved are reported as warnings and added to the missing entities of the result.
     *
     * @param importedFilter the event filter template
     * @param result         a pre-initialized event filter POJO which is populated
     * @param app            the application which the event filter is being imported into
     * @throws ServerException thrown if there's an unrecoverable error during the import.
     */
    protected void handleEventFilter(EventStreamItemFilterTemplate importedFilter, EventFilterEntity result, ApplicationEntity app) throws ServerException {
        // Each EventType is carried over by its enum name. A null list leaves the filter's event
        // types unset, while an empty list sets an empty array.
        List<EventType> eventTypes = importedFilter.getEventTypes();
        if (eventTypes != null) {
            List<EventNotificationTypeWrapper> wrapperList = new LinkedList<EventNotificationTypeWrapper>();

            for (EventType eventType : eventTypes) {
                EventNotificationTypeWrapper wrapper = new EventNotificationTypeWrapper(eventType.name());
                wrapperList.add(wrapper);
            }

            // The array is sized from eventTypes, so toArray fills this same array in place; that
            // is why its return value is not needed.
            EventNotificationTypeWrapper[] wrappers = new EventNotificationTypeWrapper[eventTypes.size()];
            wrapperList.toArray(wrappers);
            result.setEventTypesList(wrappers);
        }

        List<CustomEventFilterTemplate> customEventFilterTemplates = importedFilter.getCustomEventFilters();
        // A null or empty custom filter list leaves the entity's custom filters unset.
        if (customEventFilterTemplates != null && !customEventFilterTemplates.isEmpty()) {
            List<CustomEventFilterEntity> customEventFilterEntities = new LinkedList<CustomEventFilterEntity>();

            for (CustomEventFilterTemplate customEventFilterTemplate : customEventFilterTemplates) {
                CustomEventFilterEntity customEventFilterEntity = new CustomEventFilterEntity();

                try {
                    // PropertyUtils.copyProperties(dest, orig) copies each readable property of
                    // the template to the same-named writable property of the entity. Any
                    // reflection failure aborts the whole import as an InternalServerException
                    // carrying the original message.
                    PropertyUtils.copyProperties(customEventFilterEntity, customEventFilterTemplate);
                } catch (Exception ex) {

                    throw new InternalServerException(ex.getMessage(), ex);
                }


                // The property map is rebuilt separately as name/value components, one per entry,
                // in the map's iteration order; only the name and value are filled in.
                Map<String, String> propertyMap = customEventFilterTemplate.getPropertyMap();
                if (propertyMap != null && !propertyMap.isEmpty()) {
                    List<NameValueOperatorComponent> properties = new ArrayList<NameValueOperatorComponent>(propertyMap.size());
                    for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
                        NameValueOperatorComponent nvo = new NameValueOperatorComponent();
                        nvo.setName(entry.getKey());
                        nvo.setValue(entry.getValue());
                        properties.add(nvo);
                    }

                    customEventFilterEntity.setProperties(properties);
                }

                customEventFilterEntities.add(customEventFilterEntity);
            }

            result.setCustomEventFilters(customEventFilterEntities);
        }

        List<RequestUserExperience> rsdTypes = importedFilter.getRsdTypes();
        // A null list leaves the request experiences unset; otherwise the list is converted to an
        // array of the same length and order.
        if (rsdTypes != null) {
            RequestUserExperience[] rsdArray = new RequestUserExperience[rsdTypes.size()];
            rsdArray = rsdTypes.toArray(rsdArray);
            result.setRequestExperiences(rsdArray);
        }

        // This list may grow below, when POLICY entries from the specific-entity map are merged
        // into it.
        List<EntityUniqueIdentifierTemplate> healthRuleNames = importedFilter.getHealthRuleNames();

        // collect the entities that were in the filter by unique name
        Map<EntityType, List<EntityUniqueIdentifierTemplate>> entitiesMap = importedFilter.getSpecificEntityNamesByType();
        // A null map skips all specific-entity handling. Health rule names from getHealthRuleNames
        // are still processed afterwards.
        if (entitiesMap != null) {

            // the target application replaces any application entries of the filter
            if (targetApplication != null) {
                entitiesMap.remove(EntityType.APPLICATION);
            }

            // mark the entities that we couldn't find based on the name as missing
            List<EntityUniqueIdentifierTemplate> missingEntities = new ArrayList<EntityUniqueIdentifierTemplate>();
            for (List<EntityUniqueIdentifierTemplate> names : entitiesMap.values()) {
                missingEntities.addAll(names);
            }

            if (resolveReferences) {
                // resolve all of the business transactions that were in the filter. see if they exist in the app.
                List<EntityUniqueIdentifierTemplate> bts = entitiesMap.get(EntityType.BUSINESS_TRANSACTION);
                // loadEntitiesForUniqueIdentifiers splits a BUSINESS_TRANSACTION request into
                // transactions and transaction groups by each identifier's own type. Any resolved
                // group ids therefore land in the same business transaction id list.
                if (bts != null && !bts.isEmpty()) {
                    List<Long> btIds = new ArrayList<Long>(bts.size());
                    Map<EntityUniqueIdentifierTemplate, ABusinessTransactionEntity> abtEntities = loadEntitiesForUniqueIdentifiers(app, EntityType.BUSINESS_TRANSACTION, bts);
                    for (EntityUniqueIdentifierTemplate bt : bts) {
                        ABusinessTransactionEntity abtEntity = abtEntities.get(bt);
                        if (abtEntity != null) {
                            btIds.add(abtEntity.getId());
                            // Removal relies on EntityUniqueIdentifierTemplate equality, the same
                            // equality the lookup map uses for its keys.
                            missingEntities.remove(bt);
                        }
                    }

                    // The id list is set even when nothing resolved, so the filter gets an empty
                    // business transaction id list rather than none.
                    result.setBusinessTransactionIds(btIds);
                }

                // resolve all of the tiers that were in the filter. see if they exist in the app.
                List<EntityUniqueIdentifierTemplate> tiers = entitiesMap.get(EntityType.APPLICATION_COMPONENT);
                if (tiers != null && !tiers.isEmpty()) {
                    List<Long> tierIds = new ArrayList<Long>(tiers.size());
                    // Tiers are matched by entity name within the application; their scoping names
                    // are not used.
                    Map<EntityUniqueIdentifierTemplate, ApplicationComponentEntity> tierEntities = loadEntitiesForUniqueIdentifiers(app, EntityType.APPLICATION_COMPONENT, tiers);
                    for (EntityUniqueIdentifierTemplate tier : tiers) {
                        ApplicationComponentEntity tierEntity = tierEntities.get(tier);
                        if (tierEntity != null) {
                            tierIds.add(tierEntity.getId());
                            missingEntities.remove(tier);
                        }
                    }

                    result.setApplicationComponentIds(tierIds);
                }

                // resolve all of the nodes that were in the filter. see if they exist in the app.
                List<EntityUniqueIdentifierTemplate> nodes = entitiesMap.get(EntityType.APPLICATION_COMPONENT_NODE);
                if (nodes != null && !nodes.isEmpty()) {
                    List<Long> nodeIds = new ArrayList<Long>(nodes.size());
                    // Nodes are looked up per tier, with each identifier's scoping entity name
                    // taken as the tier name.
                    Map<EntityUniqueIdentifierTemplate, ApplicationComponentNodeEntity> nodeEntities = loadEntitiesForUniqueIdentifiers(app, EntityType.APPLICATION_COMPONENT_NODE, nodes);
                    for (EntityUniqueIdentifierTemplate node : nodes) {
                        ApplicationComponentNodeEntity nodeEntity = nodeEntities.get(node);
                        if (nodeEntity != null) {
                            nodeIds.add(nodeEntity.getId());
                            missingEntities.remove(node);
                        }
                    }

                    result.setApplicationComponentNodeIds(nodeIds);
                }
            }

            // health rules listed among the specific entities are handled together with the health rule names
            List<EntityUniqueIdentifierTemplate> healthRulesFromMissingEntities = entitiesMap.get(EntityType.POLICY);
            if (healthRulesFromMissingEntities != null) {
                if (healthRuleNames != null) {
                    healthRuleNames.addAll(healthRulesFromMissingEntities);
                } else {
                    healthRuleNames = healthRulesFromMissingEntities;
                }

                // removeAll drops every equal occurrence, so none of these identifiers are
                // reported by the generic loop that follows.
                missingEntities.removeAll(healthRulesFromMissingEntities);
            }

            // Each remaining identifier is converted, which may resolve its application id and
            // scoping parent, and is then logged, warned and stored on the filter.
            for (EntityUniqueIdentifierTemplate missingEntity : missingEntities) {
                String msg = String.format("Missing entity of type %s and name '%s'", missingEntity.getEntityType(), missingEntity.getEntityName());
                appendMissingEntityToEventFilter(result, msg, convertEntityUniqueIdentifier(missingEntity));
            }
        }

        // add any missing health rules to result
        if (healthRuleNames != null && !healthRuleNames.isEmpty()) {
            // The copy starts with every health rule treated as missing, and found ones are struck
            // off. With resolveReferences false, all of them stay missing.
            List<EntityUniqueIdentifierTemplate> missingHealthRules = new ArrayList<EntityUniqueIdentifierTemplate>(healthRuleNames);

            // load the existing health rules that were specified.
            if (resolveReferences) {
                Map<EntityUniqueIdentifierTemplate, PolicyEntity> foundHealthRules = loadEntitiesForUniqueIdentifiers(app, EntityType.POLICY, healthRuleNames);

                List<Long> healthRuleIds = new LinkedList<Long>();

                //based on the health rules that were actually found, remove them from the missing health rules list
                for (EntityUniqueIdentifierTemplate healthRuleName : healthRuleNames) {
                    PolicyEntity policy = foundHealthRules.get(healthRuleName);
                    if (policy != null) {
                        healthRuleIds.add(policy.getId());
                        missingHealthRules.remove(healthRuleName);
                    }
                }

                // Policies are set only when at least one rule was found, so a filter whose rules
                // are all missing keeps its policies unset.
                if (!healthRuleIds.isEmpty()) {
                    // The Long ids are unboxed into a primitive array because setPolicies takes a
                    // long[] together with the EntityManager.
                    long[] ids = new long[healthRuleIds.size()];
                    int i = 0;
                    for (Long id : healthRuleIds) {
                        ids[i] = id;
                        i++;
                    }

                    result.setPolicies(ids, em);
                }
            }


            //finally check for missing health rules and report on them
            for (EntityUniqueIdentifierTemplate healthRuleName : missingHealthRules) {
                // Missing health rules are reported against the resolved application's name, or a
                // fixed placeholder when app is null. app is null whenever references are not
                // resolved or the application was not found.
                String msg = String.format("Missing Health Rule named '%s' in application %s", healthRuleName.getEntityName(), app != null ? app.getName() : "[Unknown Application]");
                appendMissingEntityToEventFilter(result, msg, convertEntityUniqueIdentifier(healthRuleName));
            }
        }
    }

    /**
     * Gets the id of an entity or of a db monitoring DTO
     *
     * @param object the entity or DTO
     * @return the id
     */
    public static Long getIdFromEntityOrDBMonDTO(final Object object) {
        // Database monitor configs and servers are transfer objects rather than AEntity
        // subclasses, so each is checked before the generic entity case; all three cases return
        // the object's id.
        if (object instanceof DBMonitorConfig) {
            return ((DBMonitorConfig) object).getId();
        }
        if (object instanceof DBServer) {
            return ((DBServer) object).getId();
        }
        if (object instanceof AEntity) {
            return ((AEntity<?>) object).getId();
        }
        // Any other input, including null, throws IllegalArgumentException. For null, the message
        // shows null for both the class name and the value.
        final String objectClassName = (object == null) ? null : object.getClass().getName();
        throw new IllegalArgumentException(String.format("Unsupported type: %s: %s", objectClassName, object));
    }

    /**
     * loads a list of entities based on the unique identifiers
     *
     * @param app         the application to import into
     * @param entityType  the entity type
     * @param identifiers the identifier list
     * @return the map of the identifier to the entity
     * @throws ServerException thrown if an error occurs
     */
    protected Map<EntityUniqueIdentifierTemplate, ?> loadObjectsForUniqueIdentifiers(ApplicationEntity app, EntityType entityType, List<EntityUniqueIdentifierTemplate> identifiers) throws ServerException {
        // Database monitor configs and servers come from the database monitoring service rather
        // than the entity managers, so they are routed to their own loaders. app must be non-null
        // for these two types because its id is read directly here, whereas
        // loadEntitiesForUniqueIdentifiers accepts a null app.
        if (entityType == EntityType.DB_MONITOR_CONFIG) {
            return loadDBMonitorConfigsForUniqueIdentifiers(app.getId(), identifiers);
        }
        if (entityType == EntityType.DB_SERVER) {
            return loadDBServersForUniqueIdentifiers(app.getId(), identifiers);
        } else {
            return loadEntitiesForUniqueIdentifiers(app, entityType, identifiers);
        }
    }

    /**
     * loads a list of entities based on the unique identifiers
     *
     * @param identifiers the identifier list
     * @return the map of the identifier to the entity
     * @throws ServerException thrown if an error occurs
     */
    private <T extends AEntity<?>> Map<EntityUniqueIdentifierTemplate, T> loadEntitiesForUniqueIdentifiers(ApplicationEntity app, EntityType entityType, List<EntityUniqueIdentifierTemplate> identifiers) throws ServerException {
        // Returns an empty map when app is null or the list is empty, without calling any manager;
        // callers treat that as every identifier missing. Otherwise each branch builds a name
        // index for its type and matches identifiers against it, so the result holds only the
        // identifiers that resolved.
        Map<EntityUniqueIdentifierTemplate, T> result = new HashMap<EntityUniqueIdentifierTemplate, T>();

        if (app != null && !identifiers.isEmpty()) {
            long appId = app.getId();


            switch (entityType) {
                // BTs and BT groups requested together are resolved in the same block.
                case BUSINESS_TRANSACTION:
                    //separate the BTs from the BT groups
                    List<EntityUniqueIdentifierTemplate> btIdentifiers = new ArrayList<EntityUniqueIdentifierTemplate>();
                    List<EntityUniqueIdentifierTemplate> btgIdentifiers = new ArrayList<EntityUniqueIdentifierTemplate>();

                    // Each identifier is routed by its own type, not by the requested one.
                    // Anything other than a transaction or transaction group throws
                    // UnsupportedOperationException, and the message names the requested type.
                    for (EntityUniqueIdentifierTemplate euit : identifiers) {
                        switch (euit.getEntityType()) {
                            case BUSINESS_TRANSACTION:
                                btIdentifiers.add(euit);
                                break;
                            case BUSINESS_TRANSACTION_GROUP:
                                btgIdentifiers.add(euit);
                                break;
                            default:
                                throw new UnsupportedOperationException("unsupported entity type " + entityType);
                        }
                    }

                    if (!btIdentifiers.isEmpty()) {
                        /* BTs are grouped by subtype (the entry point type), then by component name,
                         * then by BT name */
                        Map<String, Map<String, List<String>>> namesBySubtypeThenScope = buildTypeScopedNames(btIdentifiers);
                        Map<String /*entryPointType*/, Map<String /*componentName*/, Map<String /*name*/, T>>> btsByExitPointTypeComponentNameAndName = new HashMap<String, Map<String, Map<String, T>>>();
                        for (Map.Entry<String, Map<String, List<String>>> outerEntry : namesBySubtypeThenScope.entrySet()) {
                            String entryPointType = outerEntry.getKey();
                            Map<String, Map<String, T>> btsByComponentNameAndName = new HashMap<String, Map<String, T>>();

                            // Identifiers with no subtype collect under a null key, which is
                            // skipped here. They get no lookup and stay unresolved.
                            if (entryPointType != null) { // have a BT name and scope
                                btsByExitPointTypeComponentNameAndName.put(entryPointType, btsByComponentNameAndName);

                                Map<String, List<String>> scopedNames = outerEntry.getValue();

                                for (Map.Entry<String, List<String>> entry : scopedNames.entrySet()) {
                                    String componentName = entry.getKey();
                                    List<String> names = entry.getValue();
                                    // One query per entry point type and tier returns the matching
                                    // transactions, indexed by name. Collectors.toMap throws
                                    // IllegalStateException if two returned transactions share a
                                    // name.
                                    Map<String, BusinessTransactionEntity> btsByName = importExportEntityService.getAllBtsByComponentNameAndBtNames(appId, entryPointType, componentName, names)
                                            .stream()
                                            .collect(Collectors.toMap(AConfigEntity::getName, bt -> bt));
                                    // The unchecked cast lets transaction entities sit in the
                                    // generic map typed by T.
                                    btsByComponentNameAndName.put(componentName, (Map<String, T>) btsByName);
                                }
                            }
                        }

                        // This replaces result with a new map, so it must run before the group
                        // block, which adds into result. Reversing the two blocks would discard
                        // the groups.
                        result = buildMapFromTypeScopedNames(btIdentifiers, btsByExitPointTypeComponentNameAndName);
                    }

                    if (!btgIdentifiers.isEmpty()) {
                        List<String> btgNames = new ArrayList<String>();
                        for (EntityUniqueIdentifierTemplate euit : btgIdentifiers) {
                            btgNames.add(euit.getEntityName());
                        }

                        // Groups are not scoped by tier or subtype. They are fetched by
                        // application id and name alone and matched back by entity name.
                        Map<String, BusinessTransactionGroupEntity> btgByName = importExportEntityService.getBtGroupsByAppIdAndNames(appId, btgNames).stream().collect(Collectors.toMap(AConfigEntity::getName, btg -> btg));
                        for (EntityUniqueIdentifierTemplate euit : btgIdentifiers) {
                            BusinessTransactionGroupEntity btgEntity = btgByName.get(euit.getEntityName());
                            if (btgEntity != null) {
                                result.put(euit, (T) btgEntity);
                            }
                        }
                    }

                    break;
                case APPLICATION:
                    // These checks run only when assertions are enabled. With assertions off, the
                    // first identifier is mapped to app without comparing names, and any further
                    // identifiers are ignored.
                    assert identifiers.size() == 1;
                    assert identifiers.get(0).getEntityType() == EntityType.APPLICATION;
                    assert app.getName().equals(identifiers.get(0).getEntityName());
                    result.put(identifiers.get(0), (T) app);
                    break;
                case APPLICATION_COMPONENT:
                    // Tiers are matched by entity name only; scoping names are ignored.
                    List<String> names = buildNames(identifiers);
                    if (names.size() > 0) {
                        List<ApplicationComponentEntity> tiers = appCompMgr.getApplicationComponentsByNames(appId, names);
                        result = buildMapFromNames(identifiers, (Map<String, T>) indexByName(tiers));
                    }
                    break;
                case APPLICATION_COMPONENT_NODE:
                    // Example: nodes (Web, n1), (Web, n2) and (Api, n3) give {Web: [n1, n2], Api:
                    // [n3]}, so the manager is queried once for Web and once for Api.
                    Map<String, List<String>> scopedNames = buildScopedNames(identifiers);
                    Map<String /*componentName*/, Map<String /*name*/, T>> nodesByComponentNameAndName = new HashMap<String /*componentName*/, Map<String /*name*/, T>>();
                    for (Map.Entry<String, List<String>> entry : scopedNames.entrySet()) {
                        String componentName = entry.getKey();
                        List<String> names2 = entry.getValue();
                        List<ApplicationComponentNodeEntity> nodes = appCompMgr.getApplicationComponentNodesByComponentName(appId, componentName, names2);
                        // indexNodesByName keys the nodes of one tier by name.
                        // buildMapFromScopedNames later matches each identifier by tier name first
                        // and node name second.
                        nodesByComponentNameAndName.put(componentName, (Map<String, T>) indexNodesByName(nodes));
                    }
                    result = buildMapFromScopedNames(identifiers, nodesByComponentNameAndName);
                    break;
                case JMX_INSTANCE_NAME:
                    names = buildNames(identifiers);
                    // Instances are keyed as path, a colon, then name, so an identifier's entity
                    // name must have that form to match. For example, path a/b and name Heap give
                    // the key a/b:Heap.
                    Map<String, JMXInstanceNameEntity> jmxEntitiesByName = jmxMgr.getJmxInstanceNameEntitiesForFullyQualifiedNames(appId, names).stream()
                            .collect(Collectors.toMap(jmxEntity -> {
                                String path = jmxEntity.getPath();
                                String jmxName = jmxEntity.getName();
                                return path + ":" + jmxName;
                            }, jmxEntity -> jmxEntity));
                    result = buildMapFromNames(identifiers, (Map<String, T>) jmxEntitiesByName);
                    break;
                case BACKEND:
                    names = buildNames(identifiers);
                    Map<String, UnresolvedBackendCallInfoEntity> backendsByName = new HashMap<String, UnresolvedBackendCallInfoEntity>();
                    // Backends are fetched by getSha1OfIdentifierProperties values and keyed by
                    // them, so here the identifier's entity name holds that value rather than a
                    // display name. If a value repeats, the last backend returned wins.
                    backendService.getBackendsBySha1OfIdentifierProperties(appId, names)
                            .forEach(backend -> {
                                String sha1 = backend.getSha1OfIdentifierProperties();
                                backendsByName.put(sha1, backend);
                            });
                    result = buildMapFromNames(identifiers, (Map<String, T>) backendsByName);
                    break;

                // All of these diagnostic data types share one path: identifiers are grouped by
                // scoping tier name, and each group is fetched through getAddsByNames for the
                // requested entity type.
                case ERROR: // ADDs are scoped by tier name
                case BASE_PAGE:
                case VIRTUAL_PAGE:
                case IFRAME:
                case SYNTH_JOB_REF:
                case AJAX_REQUEST:
                case SERVICE_END_POINT:
                case MOBILE_NETWORK_REQUEST:
                    scopedNames = buildScopedNames(identifiers);
                    Map<String /*componentName*/, Map<String /*name*/, T>> addsByComponentNameAndName = new HashMap<String /*componentName*/, Map<String /*name*/, T>>();
                    for (Map.Entry<String, List<String>> entry : scopedNames.entrySet()) {
                        String componentName = entry.getKey();
                        List<String> names2 = entry.getValue();

                        Map<String, ApplicationDiagnosticDataEntity> addsByNames = getAddsByNames(appId, entityType, componentName, names2);
                        addsByComponentNameAndName.put(componentName, (Map<String, T>) addsByNames);
                    }

                    result = buildMapFromScopedNames(identifiers, addsByComponentNameAndName);

                    break;


                // Info points, health rules and event reactors share one pattern: a single
                // by-names query for the application, indexed by name through indexByName.
                case INFO_POINT:
                    names = buildNames(identifiers);
                    List<InfoPointGathererConfigEntity> infoPoints = infoPointMgr.getInfoPointGathererConfigEntitiesByName(appId, names);
                    result = buildMapFromNames(identifiers, (Map<String, T>) indexByName(infoPoints));
                    break;
                case POLICY:
                    names = buildNames(identifiers);
                    List<PolicyEntity> healthRules = policyMgr.getHealthRulesByNames(appId, names);
                    result = buildMapFromNames(identifiers, (Map<String, T>) indexByName(healthRules));
                    break;
                case EVENT_REACTOR:
                    names = buildNames(identifiers);
                    List<EventReactorEntity> policies = eventReactorMgr.getEventReactorsByNames(appId, names);
                    result = buildMapFromNames(identifiers, (Map<String, T>) indexByName(policies));
                    break;
                case MOBILE_APPLICATION:
                    names = buildNames(identifiers);
                    Map<String, MobileApplicationEntity> mas = new HashMap<String, MobileApplicationEntity>();
                    // mobile applications are loaded one at a time
                    for (String name : names) {
                        // Mobile applications are fetched one name at a time. Names with no match
                        // are left out of the index and so stay unresolved.
                        MobileApplicationEntity ma = maMgr.getMobileApplicationEntityByName(appId, name);
                        if (ma != null) {
                            mas.put(name, ma);
                        }
                    }

                    result = buildMapFromNames(identifiers, (Map<String, T>) mas);
                    break;
                case MACHINE_INSTANCE:
                    names = buildNames(identifiers);
                    Map<String, MachineInstanceEntity> machineInstancesByName = new HashMap<String, MachineInstanceEntity>();

                    for (String name : names) {
                        // Machine instances are looked up by name alone; appId is not passed to
                        // this call.
                        MachineInstanceEntity machineInstanceEntity = machineMgr.getMachineInstanceByName(name);
                        if (machineInstanceEntity != null) {
                            machineInstancesByName.put(name, machineInstanceEntity);
                        }
                    }

                    result = buildMapFromNames(identifiers, (Map<String, T>) machineInstancesByName);
                    break;

                // Any other type throws, including the database monitoring types, which only
                // loadObjectsForUniqueIdentifiers handles.
                default:
                    throw new UnsupportedOperationException("unsupported entity type " + entityType);


            }
        }

        return result;
    }

    /**
     * loads a list of database servers based on the unique identifiers
     *
     * @param appId       the application id
     * @param identifiers the identifier list
     * @return the map of the identifier to the database server
     */
    private Map<EntityUniqueIdentifierTemplate, DBServer> loadDBServersForUniqueIdentifiers(long appId, List<EntityUniqueIdentifierTemplate> identifiers) throws ServerException {
        // Each identifier becomes a pair of its entity name and its scoping name, and
        // getDBServersByNameAndConfigName uses the scoping name as the config name.
        List<DBServer> dbServers = getDBServersByNameAndConfigName(appId, buildNameAndScopeNamePairs(identifiers));
        Map<String, DBServer> dbServersByName = new HashMap<String, DBServer>();
        for (DBServer dbServer : dbServers) {
            // The index is keyed by server name alone, and identifiers are matched back by entity
            // name. If two configs return servers with the same name, the later one in the list is
            // used for both.
            dbServersByName.put(dbServer.getName(), dbServer);
        }
        Map<EntityUniqueIdentifierTemplate, DBServer> result = new HashMap<EntityUniqueIdentifierTemplate, DBServer>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            DBServer dbServer = dbServersByName.get(identifier.getEntityName());
            if (dbServer != null) {
                result.put(identifier, dbServer);
            }
        }
        return result;
    }

    /**
     * loads a list of database monitor configs based on the unique identifiers
     *
     * @param appId       the application id
     * @param identifiers the identifier list
     * @return the map of the identifier to the database config
     */
    private Map<EntityUniqueIdentifierTemplate, DBMonitorConfig> loadDBMonitorConfigsForUniqueIdentifiers(long appId, List<EntityUniqueIdentifierTemplate> identifiers) throws ServerException {
        // Configs are found by entity name only; scoping names play no part here.
        List<String> names = buildNames(identifiers);
        List<DBMonitorConfig> dbMonitorConfigs = getDBMonConfigs(appId, names);
        Map<String, DBMonitorConfig> dbMonitorConfigsByName = new HashMap<String, DBMonitorConfig>();
        for (DBMonitorConfig config : dbMonitorConfigs) {
            dbMonitorConfigsByName.put(config.getName(), config);
        }
        Map<EntityUniqueIdentifierTemplate, DBMonitorConfig> result = new HashMap<EntityUniqueIdentifierTemplate, DBMonitorConfig>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            DBMonitorConfig config = dbMonitorConfigsByName.get(identifier.getEntityName());
            if (config != null) {
                result.put(identifier, config);
            }
        }
        return result;
    }

    /**
     * creates a list of entity ID components from a list of id templates.
     *
     * @param ids the id templates
     * @return the id components
     * @throws ServerException thrown if an error occurs
     */
    protected List<EntityUniqueIdentifierEntityComponent> convertEntityUniqueIdentifiers(List<EntityUniqueIdentifierTemplate> ids) throws ServerException {
        // Converts in order, one component per template, so the result has the same size and order
        // as ids.
        List<EntityUniqueIdentifierEntityComponent> result = new ArrayList<EntityUniqueIdentifierEntityComponent>(ids.size());
        for (EntityUniqueIdentifierTemplate id : ids) {
            EntityUniqueIdentifierEntityComponent idComponent = convertEntityUniqueIdentifier(id);
            result.add(idComponent);
        }

        return result;
    }

    /**
     * converts an entity unique identifier to a component object
     *
     * @param id the id
     * @return the component object.
     */
    protected EntityUniqueIdentifierEntityComponent convertEntityUniqueIdentifier(EntityUniqueIdentifierTemplate id) throws ServerException {
        // Copies every identifying field first, then resolves what it can: the application by
        // name, and, if references are resolved, the scoping parent.
        EntityUniqueIdentifierEntityComponent result = new EntityUniqueIdentifierEntityComponent();

        String applicationName = id.getApplicationName();
        EntityType scopingEntityType = id.getScopingEntityType();
        String scopingEntityName = id.getScopingEntityName();
        EntityType entityType = id.getEntityType();
        String entityName = id.getEntityName();
        String subType = id.getSubtype();

        // always set the application name. this may be cleared later if resolved.
        result.setApplicationName(applicationName);

        result.setScopedEntityType(scopingEntityType);
        result.setScopedEntityName(scopingEntityName);


        result.setEntityType(entityType);
        result.setEntityName(
                entityName
        );
        result.setSubtype(subType);

        // The application is looked up even when resolveReferences is false. On success its id
        // replaces its name, which is why the name set above is cleared.
        ApplicationEntity application = getAppForName(applicationName);
        if (application != null) {
            result.setApplicationId(application.getId());
            result.setApplicationName(null);

            // The parent is resolved only if it has a type and a non-empty name; otherwise the
            // scoping name stays as given.
            if (scopingEntityType != null && scopingEntityName != null && !scopingEntityName.isEmpty()) {
                // the nested entity is based on a parent. try to resolve it
                EntityUniqueIdentifierTemplate scopingEntityId = new EntityUniqueIdentifierTemplate();
                scopingEntityId.setApplicationName(applicationName);
                scopingEntityId.setEntityType(scopingEntityType);
                scopingEntityId.setEntityName(scopingEntityName);

                // set the entity ID if it was loaded correctly. this nullifies the scoping entity name.
                if (resolveReferences) {
                    // loadObjectById goes through loadObjectsForUniqueIdentifiers, so parents of
                    // the database monitoring types and of every type
                    // loadEntitiesForUniqueIdentifiers supports can be resolved. A parent of an
                    // unsupported type throws UnsupportedOperationException.
                    Object scopingObject = loadObjectById(application, scopingEntityId);

                    if (scopingObject != null) {
                        // On success the parent's id replaces its name. On failure the component
                        // keeps the scoping name and has no id.
                        result.setScopedEntityId(getIdFromEntityOrDBMonDTO(scopingObject));
                        result.setScopedEntityName(null);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Left is the entity name and right the scoping entity name. Pairs keep identifier order,
     * including duplicates.
     */
    private List<Pair<String, String>> buildNameAndScopeNamePairs(List<EntityUniqueIdentifierTemplate> identifiers) {
        List<Pair<String, String>> pairList = new ArrayList<Pair<String, String>>();
        for (EntityUniqueIdentifierTemplate id : identifiers) {
            pairList.add(new ImmutablePair<String, String>(id.getEntityName(), id.getScopingEntityName()));
        }
        return pairList;
    }

    /**
     * constructs a list of names from the identifiers.
     *
     * @param identifiers the identifiers
     * @return the list of names
     */
    private List<String> buildNames(List<EntityUniqueIdentifierTemplate> identifiers) {
        // Names keep identifier order; duplicates and nulls are passed through unchanged.
        List<String> names = new ArrayList<String>(identifiers.size());
        for (EntityUniqueIdentifierTemplate id : identifiers) {
            names.add(id.getEntityName());
        }
        return names;
    }

    /**
     * maps the names contained within entity identifiers from their scoping entity name (e.g. the tier name)
     * to the entity names within that scope.
     *
     * @param identifiers the identifiers
     * @return A map from the scoping entity name (e.g. the tier name) to a list of names underneath that scope
     * (e.g. the names of the nodes).
     */
    private Map<String, List<String>> buildScopedNames(List<EntityUniqueIdentifierTemplate> identifiers) {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            // A null scoping name is a valid HashMap key, so unscoped identifiers form their own
            // group instead of failing.
            List<String> names = result.computeIfAbsent(identifier.getScopingEntityName(), k -> new LinkedList<>());
            names.add(identifier.getEntityName());
        }
        return result;
    }

    /**
     * Groups identifiers by subtype, then by scoping name, then collects entity names. Example:
     * (A, Web, Checkout), (A, Web, Login) and (B, Api, Pay) give {A: {Web: [Checkout, Login]}, B:
     * {Api: [Pay]}}.
     */
    private Map<String /*subtype aka entry point type*/, Map<String /*scope*/, List<String>/*names*/>> buildTypeScopedNames(List<EntityUniqueIdentifierTemplate> identifiers) {
        Map<String, Map<String, List<String>>> result = new HashMap<String, Map<String, List<String>>>();

        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            Map<String, List<String>> byType = result.computeIfAbsent(identifier.getSubtype(), k -> new HashMap<>());
            List<String> names = byType.computeIfAbsent(identifier.getScopingEntityName(), k -> new LinkedList<>());
            names.add(identifier.getEntityName());
        }
        return result;
    }

    /**
     * builds a map of names to entities based on the identifier and entity maps.
     *
     * @param identifiers the identifiers
     * @param entities    the entities indexed by name
     * @return the map of identifiers to the entities based on the shared name.
     */
    private <T extends AEntity<?>> Map<EntityUniqueIdentifierTemplate, T> buildMapFromNames(List<EntityUniqueIdentifierTemplate> identifiers, Map<String, T> entities) {
        // Identifiers whose names are not in the index are left out, so the map's keys are exactly
        // the resolved identifiers. Two identifiers with the same name map to the same entity.
        Map<EntityUniqueIdentifierTemplate, T> result = new HashMap<EntityUniqueIdentifierTemplate, T>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            T entity = entities.get(identifier.getEntityName());
            if (entity != null) {
                result.put(identifier, entity);
            }
        }
        return result;
    }

    private <T extends AEntity<?>> Map<EntityUniqueIdentifierTemplate, T> buildMapFromScopedNames(List<EntityUniqueIdentifierTemplate> identifiers, Map<String /*componentName*/, Map<String /*name*/, T>> entitiesByScopedName) {
        Map<EntityUniqueIdentifierTemplate, T> result = new HashMap<EntityUniqueIdentifierTemplate, T>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            // Looks up the scope first and then the name inside it. A missing scope or a missing
            // name leaves the identifier out.
            Map<String, T> entitiesForScopedName = entitiesByScopedName.get(identifier.getScopingEntityName());
            if (entitiesForScopedName != null) {
                T entity = entitiesForScopedName.get(identifier.getEntityName());
                if (entity != null) {
                    result.put(identifier, entity);
                }
            }
        }
        return result;
    }

    private <T extends AEntity<?>> Map<EntityUniqueIdentifierTemplate, T> buildMapFromTypeScopedNames(List<EntityUniqueIdentifierTemplate> identifiers, Map<String /*entry point type*/, Map<String /*componentName*/, Map<String /*name*/, T>>> entitiesByTypeAndScopedNames) {
        Map<EntityUniqueIdentifierTemplate, T> result = new HashMap<EntityUniqueIdentifierTemplate, T>();
        for (EntityUniqueIdentifierTemplate identifier : identifiers) {
            // The three-level lookup mirrors buildTypeScopedNames: subtype, then scoping name,
            // then entity name. A miss at any level leaves the identifier unresolved.
            Map<String, Map<String, T>> entitiesForType = entitiesByTypeAndScopedNames.get(identifier.getSubtype());
            if (entitiesForType != null) {
                Map<String, T> entitiesForScopedName = entitiesForType.get(identifier.getScopingEntityName());
                if (entitiesForScopedName != null) {
                    T entity = entitiesForScopedName.get(identifier.getEntityName());
                    if (entity != null) {
                        result.put(identifier, entity);
                    }
                }
            }
        }
        return result;
    }

    /**
     * loads an entity by its unique ID.
     *
     * @param app the application
     * @param id  the id
     * @return the entity that it represents
     * @throws ServerException thrown if an error occurs
     */
    protected Object loadObjectById(ApplicationEntity app, EntityUniqueIdentifierTemplate id) throws ServerException {
        // Wraps the single id in a list and reads it back out of the result map, so it returns
        // null when the object was not found.
        Map<EntityUniqueIdentifierTemplate, ?> map = loadObjectsForUniqueIdentifiers(app, id.getEntityType(), Collections.singletonList(id));
        return map.get(id);
    }

    /**
     * loads the application entities base on a unique identifiers list and populates a map of each identifier
     * to its application entity object.
     *
     * @param identifiers the unique identifiers of apps
     * @return the application map.
     * @throws ServerException thrown if an error occurs
     */
    protected Map<EntityUniqueIdentifierTemplate, AEntity<?>> loadApplicationEntitiesForUniqueIdentifiers(List<EntityUniqueIdentifierTemplate> identifiers) throws ServerException {
        // Each identifier is looked up by its application name, not its entity name, directly
        // through the manager without the name cache. An application that is not found is stored
        // as a null value rather than left out.
        Map<EntityUniqueIdentifierTemplate, AEntity<?>> result = new HashMap<EntityUniqueIdentifierTemplate, AEntity<?>>();
        for (EntityUniqueIdentifierTemplate applicationIdentifier : identifiers) {
            String applicationName = applicationIdentifier.getApplicationName();
            final ApplicationEntity applicationEntity = appMgr.getApplicationEntityByName(applicationName);
            result.put(applicationIdentifier, applicationEntity);
        }

        return result;
    }

    /**
     * Copies the agent types onto the node criteria as their enum names. A null or empty list
     * leaves the node types unset.
     */
    private void handleAgentTypes(NodeMatchCriteriaEntity nodeMatchCriteria, EntityMatchCriteriaTemplate matchCriteriaTemplate) {
        List<AgentType> subtypes = matchCriteriaTemplate.getAgentTypes();
        if (subtypes != null && !subtypes.isEmpty()) {
            String[] agentTypes = new String[subtypes.size()];
            for (int i = 0; i < agentTypes.length; i++) {
                agentTypes[i] = subtypes.get(i).name();
            }

            nodeMatchCriteria.setNodeTypes(agentTypes);
        }

    }


    /**
     * Helper sub-method that handles per-entity error processing for each entity whose back-reference is not
     * successfully resolved. This logs a warning and records the missing entity in the match criteria.
     * <p/>
     * This method serves as the affected-entity-match-criteria equivalent of {@code appendMissingEntityToEventFilter()}
     *
     * @param affectedEntity the affected entity that is missing references
     * @param missingEntity  the missing entity
     */
    private void appendMissingEntityToAffectedEntityMatchCriteria(APolicyAffectedMatchCriteriaEntity affectedEntity, EntityUniqueIdentifierEntityComponent missingEntity) {
        // Unlike the event filter variant, the component is stored even if it has no application
        // name or id.
        String msg = "Missing entity of type " + missingEntity.getEntityType() + " and name '" + missingEntity.getEntityName() + "'";
        logger.log(msg);
        importResult.appendWarning(msg);
        List<EntityUniqueIdentifierEntityComponent> missingEntities = affectedEntity.getMissingEntities();
        if (missingEntities == null) {
            missingEntities = new LinkedList<EntityUniqueIdentifierEntityComponent>();
            affectedEntity.setMissingEntities(missingEntities);
        }

        missingEntities.add(missingEntity);
    }

    /**
     * handles the entity match criteria for a filter
     *
     * @param app the application to import into
     * @return the affected entity match criteria
     * @throws ServerException thrown if an error occurs
     */
    protected APolicyAffectedMatchCriteriaEntity handleEntityMatchCriteria(ApplicationEntity app, EntityMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        // Dispatches on the template's concrete class. A null template or an unknown class throws
        // InternalServerException.
        APolicyAffectedMatchCriteriaEntity result;
        if (matchCriteriaTemplate instanceof AllMatchCriteriaTemplate) {
            result = handleAllMatchCriteria(app, (AllMatchCriteriaTemplate) matchCriteriaTemplate);
        } else if (matchCriteriaTemplate instanceof RelatedEntityMatchCriteriaTemplate) {
            result = handleRelatedEntityMatchCriteria(app, (RelatedEntityMatchCriteriaTemplate) matchCriteriaTemplate);
        } else if (matchCriteriaTemplate instanceof SpecificEntityNamesMatchCriteriaTemplate) {
            result = handleSpecificEntityNamesMatchCriteria(app, (SpecificEntityNamesMatchCriteriaTemplate) matchCriteriaTemplate);
        } else if (matchCriteriaTemplate instanceof StringMatchNameMatchCriteriaTemplate) {
            result = handleStringMatchCriteria(app, (StringMatchNameMatchCriteriaTemplate) matchCriteriaTemplate);
        } else if (matchCriteriaTemplate instanceof JMXMatchCriteriaTemplate) {
            result = handleJMXMatchCriteria(app, (JMXMatchCriteriaTemplate) matchCriteriaTemplate);
        } else {
            throw new InternalServerException("Unsupported match type " + matchCriteriaTemplate);
        }

        return result;
    }

    /**
     * handles the JMX match criteria type
     *
     * @param app                  the application
     * @param matchCriteriaTemplate the match criteria
     * @return the affected entity match criteria
     * @throws ServerException thrown if an error occurs
     */
    private APolicyAffectedMatchCriteriaEntity handleJMXMatchCriteria(ApplicationEntity app, JMXMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        // The entity type is checked only when assertions are enabled.
        EntityType entityType = matchCriteriaTemplate.getEntityType();
        assert entityType == EntityType.JMX_INSTANCE_NAME;
        JMXAffectedEntityMatchCriteriaType type = matchCriteriaTemplate.getType();
        JMXAffectedMatchCriteriaEntity result = new JMXAffectedMatchCriteriaEntity();
        result.setApplication(app);
        result.setType(type.toString());

        // get the JMX configs
        result.setMetricPathPrefix(matchCriteriaTemplate.getMetricPathPrefix());
        EntityMatchCriteriaTemplate jmxCriteria = matchCriteriaTemplate.getJmxEntityMatchCriteria();
        JMXMatchCriteriaEntity jmxMatchCriteriaEntity = new JMXMatchCriteriaEntity();
        // The JMX criteria entity is attached before it is filled in, so each branch below updates
        // the object the result already holds.
        result.setJmxMatchCriteria(jmxMatchCriteriaEntity);
        // The JMX part takes one of three forms: all instances, a list of specific instance names,
        // or a custom string match. Anything else, including null, throws InternalServerException.
        if (jmxCriteria instanceof AllMatchCriteriaTemplate) {
            jmxMatchCriteriaEntity.setType(JMXMatchCriteriaType.ANY);
        } else if (jmxCriteria instanceof SpecificEntityNamesMatchCriteriaTemplate) {
            SpecificEntityNamesMatchCriteriaTemplate specific = (SpecificEntityNamesMatchCriteriaTemplate) jmxCriteria;
            jmxMatchCriteriaEntity.setType(JMXMatchCriteriaType.SPECIFIC);

            // load the names and report on the missing ones
            List<EntityUniqueIdentifierTemplate> jmxInstanceNameIds = specific.getEntityNames();
            if (jmxInstanceNameIds != null && !jmxInstanceNameIds.isEmpty()) {
                List<JMXInstanceNameEntity> jmxInstanceNames = new ArrayList<JMXInstanceNameEntity>(jmxInstanceNameIds.size());
                // Every name starts as missing and is struck off once found. With
                // resolveReferences false, they are all reported.
                List<EntityUniqueIdentifierTemplate> missingReferences = new ArrayList<EntityUniqueIdentifierTemplate>(jmxInstanceNameIds);

                if (resolveReferences) {
                    Map<EntityUniqueIdentifierTemplate, JMXInstanceNameEntity> map = loadEntitiesForUniqueIdentifiers(app, EntityType.JMX_INSTANCE_NAME, jmxInstanceNameIds);
                    for (EntityUniqueIdentifierTemplate id : jmxInstanceNameIds) {
                        JMXInstanceNameEntity jmx = map.get(id);
                        if (jmx != null) {
                            jmxInstanceNames.add(jmx);
                            missingReferences.remove(id);
                        }
                    }
                }

                for (EntityUniqueIdentifierTemplate missingId : missingReferences) {
                    appendMissingEntityToAffectedEntityMatchCriteria(result, convertEntityUniqueIdentifier(missingId));
                }

                // The instance list is set only inside this branch, so a null or empty name list
                // leaves it unset.
                jmxMatchCriteriaEntity.setJmxInstanceNames(jmxInstanceNames);
            }
        } else if (jmxCriteria instanceof StringMatchNameMatchCriteriaTemplate) {
            StringMatchNameMatchCriteriaTemplate custom = (StringMatchNameMatchCriteriaTemplate) jmxCriteria;
            jmxMatchCriteriaEntity.setType(JMXMatchCriteriaType.CUSTOM);
            StringMatchEmbeddable stringMatchEmbeddable = new StringMatchEmbeddable();
            StringMatch stringMatch = new StringMatch();

            stringMatch.setExtendedMatchPattern(custom.getStringMatchExpression());
            stringMatch.setExtendedMatchType(custom.getStringMatchType());
            stringMatch.setInverse(custom.isInverse());
            List<Integer> regexGroups = custom.getRegexGroups();
            // Boxed group numbers are unboxed into an int array. For example, [1, 3] gives {1, 3},
            // and a null list gives an empty array.
            int[] regexGroupArray = new int[regexGroups != null ? regexGroups.size() : 0];
            if (regexGroups != null) {
                int i = 0;
                for (Integer group : regexGroups) {
                    regexGroupArray[i] = group;
                    i++;
                }
            }

            stringMatch.setRegexGroups(regexGroupArray);

            stringMatchEmbeddable.setMatch(stringMatch);
            jmxMatchCriteriaEntity.setCustomNameMatch(stringMatchEmbeddable);
        } else {
            throw new InternalServerException("unknown type " + jmxCriteria);
        }

        // get the node configs
        EntityMatchCriteriaTemplate nodeCriteria = matchCriteriaTemplate.getNodeEntityMatchCriteria();
        // The node part is handled by the same dispatcher and must produce an
        // InfrastructureAffectedMatchCriteriaEntity, or the cast throws ClassCastException.
        InfrastructureAffectedMatchCriteriaEntity infraEntity = (InfrastructureAffectedMatchCriteriaEntity) handleEntityMatchCriteria(app, nodeCriteria);
        NodeMatchCriteriaEntity nodeMatchCriteriaEntity = infraEntity.getNodeMatchCriteria();
        // Missing entities from the node part are merged into the JMX result. If the result has
        // none yet, it takes the node criteria's list object itself; otherwise the node entries
        // are appended.
        if (result.getMissingEntities() == null) {
            result.setMissingEntities(infraEntity.getMissingEntities());
        } else if (infraEntity.getMissingEntities() != null) {
            result.getMissingEntities().addAll(infraEntity.getMissingEntities());
        }
        result.setNodeMatchCriteria(nodeMatchCriteriaEntity);
        return result;
    }

    /**
     * handles a string disambiguation match criteria
     *
     * @param app                  the application to import to
     * @param matchCriteriaTemplate the match criteria
     * @return the match criteria entity
     * @throws ServerException thrown if an error occurs
     */
    private APolicyAffectedMatchCriteriaEntity handleStringMatchCriteria(ApplicationEntity app, StringMatchNameMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        // Builds one StringMatch from the template when an expression is present, then wraps it as
        // the criteria class for the entity type needs.
        EntityType entityType = matchCriteriaTemplate.getEntityType();
        String nameMatchExpression = matchCriteriaTemplate.getStringMatchExpression();
        boolean isOverall = matchCriteriaTemplate.isSummary();

        StringMatchEmbeddable stringMatchEmbeddable = null;
        StringMatchEntity stringMatchEntity = null;
        StringMatch stringMatch = null;
        // Without an expression all three match objects stay null. Only the node branch offers an
        // alternative, the property maps.
        if (nameMatchExpression != null) {
            // this has the match expression configured. construct it here
            List<Integer> regexGroups = matchCriteriaTemplate.getRegexGroups();
            int[] regexGroupArray = new int[regexGroups != null ? regexGroups.size() : 0];
            if (regexGroups != null) {
                int i = 0;
                for (Integer group : regexGroups) {
                    regexGroupArray[i] = group;
                    i++;
                }
            }
            boolean inverse = matchCriteriaTemplate.isInverse();
            String type = matchCriteriaTemplate.getStringMatchType();

            stringMatch = new StringMatch();
            stringMatch.setExtendedMatchType(type);
            stringMatch.setExtendedMatchPattern(nameMatchExpression);
            stringMatch.setInverse(inverse);
            stringMatch.setRegexGroups(regexGroupArray);

            stringMatchEmbeddable = new StringMatchEmbeddable();
            stringMatchEmbeddable.setMatch(stringMatch);

            // The embeddable and the entity wrap the same StringMatch instance. Business
            // transactions and errors take the embeddable; backends, diagnostic data, info points
            // and mobile applications take the entity.
            stringMatchEntity = new StringMatchEntity();
            stringMatchEntity.setMatch(stringMatch);
        }

        APolicyAffectedMatchCriteriaEntity result;
        switch (entityType) {
            case BUSINESS_TRANSACTION:
                BTAffectedMatchCriteriaEntity btMatchCriteria = new BTAffectedMatchCriteriaEntity();
                btMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.CUSTOM.toString());
                btMatchCriteria.setStringMatch(stringMatchEmbeddable);
                btMatchCriteria.setApplication(app);
                result = btMatchCriteria;
                break;
            case APPLICATION_COMPONENT_NODE:
                NodeMatchCriteriaEntity nodeMatchCriteria = new NodeMatchCriteriaEntity();
                nodeMatchCriteria.setType(NodeMatchCriteriaType.CUSTOM.toString());
                nodeMatchCriteria.setApplication(app);
                handleAgentTypes(nodeMatchCriteria, matchCriteriaTemplate);

                // Property criteria are used only when there is no name expression. Entries whose
                // value or name/value map is null are skipped. For any other entry, the key must
                // name one of the three NodeMatchCriteriaProps properties, or
                // InternalServerException is thrown.
                if (nameMatchExpression == null) {
                    // the name match string isn't configured. the properties are being used instead.
                    Map<String, PropertyMatchCriteriaTemplate> propertyMap = matchCriteriaTemplate.getPropertyMatchCriteriaByPropertyName();
                    if (propertyMap != null) {
                        for (Map.Entry<String, PropertyMatchCriteriaTemplate> entry : propertyMap.entrySet()) {
                            String propertyName = entry.getKey();
                            PropertyMatchCriteriaTemplate properties = entry.getValue();
                            if (properties != null && properties.getNameValueMap() != null) {
                                Map<String, String> nameValueProperties = properties.getNameValueMap();
                                // The key selects the target map: environment variables, meta info
                                // or system properties. The entry's name/value pairs are merged
                                // into that map.
                                if (NodeMatchCriteriaProps.ENVIRONMENT_VARIABLES.getProperty().equals(propertyName)) {
                                    nodeMatchCriteria.getEnvironmentVariables().putAll(nameValueProperties);
                                } else if (NodeMatchCriteriaProps.META_INFO.getProperty().equals(propertyName)) {
                                    nodeMatchCriteria.getMetaInfo().putAll(nameValueProperties);
                                } else if (NodeMatchCriteriaProps.SYSTEM.getProperty().equals(propertyName)) {
                                    nodeMatchCriteria.getSystemProperties().putAll(nameValueProperties);
                                } else {
                                    throw new InternalServerException("Unknown property " + propertyName);
                                }
                            }
                        }
                    }
                } else {
                    nodeMatchCriteria.setCustomNameMatch(stringMatch);
                }

                // The summary flag picks the wrapper, either an overall criteria or an
                // infrastructure criteria. Both are typed NODES and hold the same node criteria.
                if (isOverall) {
                    OverallAffectedMatchCriteriaEntity overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    overallMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    infraMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
                    result = infraMatchCriteria;
                }
                break;
            case BACKEND:
                BackendAffectedEntityMatchCriteriaEntity backendMatchCriteria = new BackendAffectedEntityMatchCriteriaEntity();
                backendMatchCriteria.setType(BackendAffectedEntityMatchCriteriaType.NAME_MATCH.toString());
                backendMatchCriteria.setStringMatch(stringMatchEntity);
                backendMatchCriteria.setApplication(app);
                result = backendMatchCriteria;
                break;
            case ERROR:
                ErrorsAffectedMatchCriteriaEntity errorsMatchCriteria = new ErrorsAffectedMatchCriteriaEntity();
                errorsMatchCriteria.setType(ErrorsAffectedEntityMatchCriteriaType.CUSTOM.toString());
                errorsMatchCriteria.setApplication(app);
                errorsMatchCriteria.setStringMatch(stringMatchEmbeddable);
                result = errorsMatchCriteria;
                break;

            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
            case MOBILE_NETWORK_REQUEST:
                ADDAffectedMatchCriteriaEntity addMatchCriteria = new ADDAffectedMatchCriteriaEntity();
                // Each diagnostic data entity type maps to one ApplicationDiagnosticDataType,
                // stored by name as the criteria's only type.
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                addMatchCriteria.setApplication(app);
                addMatchCriteria.setType(ApplicationDiagnosticDataMatchCriteriaType.NAME_MATCH.toString());
                addMatchCriteria.setStringMatch(stringMatchEntity);
                addMatchCriteria.setApplicationDiagnosticDataTypes(new String[]{addType.name()});
                result = addMatchCriteria;

                break;
            case INFO_POINT:
                InfoPointAffectedEntityMatchCriteriaEntity infoPointMatchCriteria = new InfoPointAffectedEntityMatchCriteriaEntity();
                infoPointMatchCriteria.setApplication(app);
                infoPointMatchCriteria.setType(InfoPointAffectedEntityMatchCriteriaType.NAME_MATCH.toString());
                infoPointMatchCriteria.setStringMatch(stringMatchEntity);
                result = infoPointMatchCriteria;
                break;
            case MOBILE_APPLICATION:
                MobileApplicationEntityMatchCriteriaEntity mobileAppMatchCriteria = new MobileApplicationEntityMatchCriteriaEntity();
                mobileAppMatchCriteria.setApplication(app);
                mobileAppMatchCriteria.setType(MobileApplicationEntityMatchCriteriaType.NAME_MATCH);
                mobileAppMatchCriteria.setStringMatch(stringMatchEntity);
                result = mobileAppMatchCriteria;
                break;
            default:
                // Types not listed above, such as tiers or machine instances, have no string-match
                // form and throw here.
                throw new InternalServerException("Unsupported entity type for string match " + nameMatchExpression + " with related entity type " + entityType);
        }
        return result;
    }

    /**
     * handles creation of a specific match criteria type for specific entities
     *
     * @param app                  the application
     * @param matchCriteriaTemplate the match criteria
     * @return the affected match criteria
     * @throws ServerException thrown if an error occurs
     */
    private APolicyAffectedMatchCriteriaEntity handleSpecificEntityNamesMatchCriteria(ApplicationEntity app, SpecificEntityNamesMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        EntityType entityType = matchCriteriaTemplate.getEntityType();
        List<EntityUniqueIdentifierTemplate> entityIds = matchCriteriaTemplate.getEntityNames();

        // Empty names are allowed only for a template dashboard import whose templateDashType
        // equals this criteria's type. For example, with templateDashType APPLICATION_COMPONENT an
        // empty tier list passes and yields a tier criteria with no tiers, while an empty node
        // list still throws.
        if ((entityIds == null || entityIds.isEmpty()) && !(isTemplateDashboardImport && entityType == templateDashType)) {
            // the filter didn't define the entities for the specific entities filter
            throw new InternalServerException("Can't have a specific entities filter with no entities specified");
        }

        // Null is normalised to an empty list so the copy and the lookups below need no null
        // checks.
        if (entityIds == null) {
            entityIds = Collections.emptyList();
        }

        List<EntityUniqueIdentifierTemplate> missingIds = new ArrayList<EntityUniqueIdentifierTemplate>(entityIds);

        // With resolveReferences false the map stays empty, so every id remains missing and each
        // criteria below gets an empty collection.
        Map<EntityUniqueIdentifierTemplate, ?> entities = new HashMap<EntityUniqueIdentifierTemplate, Object>();
        if (resolveReferences) {
            entities = loadObjectsForUniqueIdentifiers(app, entityType, entityIds);
            for (EntityUniqueIdentifierTemplate id : entityIds) {
                // Ids found in the lookup result are struck off the missing list.
                if (entities.containsKey(id)) {
                    missingIds.remove(id);
                }
            }
        }

        boolean isOverall = matchCriteriaTemplate.isSummary();
        APolicyAffectedMatchCriteriaEntity result;
        switch (entityType) {
            case BUSINESS_TRANSACTION:
                Collection<ABusinessTransactionEntity> bts = new ArrayList<ABusinessTransactionEntity>(entities.size());
                // The values come back with a wildcard type, so an unchecked cast narrows them to
                // the type this branch expects. Their order follows the HashMap, not the template.
                bts.addAll((Collection<? extends ABusinessTransactionEntity>) entities.values());

                BTAffectedMatchCriteriaEntity btMatchCriteria = new BTAffectedMatchCriteriaEntity();
                btMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.SPECIFIC.toString());
                btMatchCriteria.setApplication(app);
                btMatchCriteria.setABusinessTransactions(bts);

                result = btMatchCriteria;
                break;
            case APPLICATION:
                // The application criteria holds no list of its own. It is built only as a
                // summary, which is asserted when assertions are enabled, and the resolved
                // entities are not used.
                assert isOverall;
                OverallAffectedMatchCriteriaEntity overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                overallMatchCriteria.setApplication(app);
                overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION.toString());

                result = overallMatchCriteria;
                break;
            case APPLICATION_COMPONENT:
                Collection<ApplicationComponentEntity> tiers = new ArrayList<ApplicationComponentEntity>(entities.size());
                tiers.addAll((Collection<? extends ApplicationComponentEntity>) entities.values());

                // Tier criteria come in a summary form and an infrastructure form. Both are typed
                // SPECIFIC_TIERS and hold the resolved tiers.
                if (isOverall) {
                    overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS.toString());
                    overallMatchCriteria.setComponents(tiers);

                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS.toString());
                    infraMatchCriteria.setComponents(tiers);

                    result = infraMatchCriteria;
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                Collection<ApplicationComponentNodeEntity> nodes = new ArrayList<ApplicationComponentNodeEntity>(entities.size());
                nodes.addAll((Collection<? extends ApplicationComponentNodeEntity>) entities.values());

                NodeMatchCriteriaEntity nodeMatchCriteria = new NodeMatchCriteriaEntity();
                nodeMatchCriteria.setType(NodeMatchCriteriaType.SPECFIC.toString());
                nodeMatchCriteria.setApplication(app);
                nodeMatchCriteria.setNodes(nodes);
                // Agent type restrictions are added to the node criteria after its nodes are set.
                handleAgentTypes(nodeMatchCriteria, matchCriteriaTemplate);

                if (isOverall) {
                    overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    overallMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);

                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    infraMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);

                    result = infraMatchCriteria;
                }
                break;
            case BACKEND:
                Collection<UnresolvedBackendCallInfoEntity> backends = new ArrayList<UnresolvedBackendCallInfoEntity>(entities.size());

                backends.addAll((Collection<? extends UnresolvedBackendCallInfoEntity>) entities.values());
                BackendAffectedEntityMatchCriteriaEntity backendMatchCriteria = new BackendAffectedEntityMatchCriteriaEntity();

                backendMatchCriteria.setApplication(app);
                backendMatchCriteria.setType(BackendAffectedEntityMatchCriteriaType.SPECIFIC_BACKENDS.toString());
                backendMatchCriteria.setBackends(backends);

                result = backendMatchCriteria;
                break;
            case ERROR:
                Collection<ApplicationDiagnosticDataEntity> adds = new ArrayList<ApplicationDiagnosticDataEntity>(entities.size());
                adds.addAll((Collection<? extends ApplicationDiagnosticDataEntity>) entities.values());

                ErrorsAffectedMatchCriteriaEntity errorsMatchCriteria = new ErrorsAffectedMatchCriteriaEntity();
                errorsMatchCriteria.setType(ErrorsAffectedEntityMatchCriteriaType.SPECIFIC.toString());
                errorsMatchCriteria.setApplication(app);
                errorsMatchCriteria.setErrors(adds);

                result = errorsMatchCriteria;
                break;
            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
            case MOBILE_NETWORK_REQUEST:
                adds = new ArrayList<ApplicationDiagnosticDataEntity>(entities.size());
                adds.addAll((Collection<? extends ApplicationDiagnosticDataEntity>) entities.values());

                ADDAffectedMatchCriteriaEntity addMatchCriteria = new ADDAffectedMatchCriteriaEntity();
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                addMatchCriteria.setApplication(app);
                addMatchCriteria.setType(ApplicationDiagnosticDataMatchCriteriaType.SPECIFIC_ADDS.toString());
                addMatchCriteria.setApplicationDiagnosticDataTypes(new String[]{addType.name()});
                addMatchCriteria.setAdds(adds);

                result = addMatchCriteria;

                break;
            case INFO_POINT:
                Collection<InfoPointGathererConfigEntity> infoPoints = new ArrayList<InfoPointGathererConfigEntity>(entities.size());
                infoPoints.addAll((Collection<? extends InfoPointGathererConfigEntity>) entities.values());

                InfoPointAffectedEntityMatchCriteriaEntity infoPointMatchCriteria = new InfoPointAffectedEntityMatchCriteriaEntity();
                infoPointMatchCriteria.setApplication(app);
                infoPointMatchCriteria.setType(InfoPointAffectedEntityMatchCriteriaType.SPECIFIC_INFO_POINTS.toString());
                infoPointMatchCriteria.setInfoPoints(infoPoints);

                result = infoPointMatchCriteria;
                break;
            case MOBILE_APPLICATION:
                // Guava's newArrayListWithExpectedSize only presizes the list; it is then filled
                // from the resolved values.
                Collection<MobileApplicationEntity> mobileApps = Lists.newArrayListWithExpectedSize(entities.size());
                mobileApps.addAll((Collection<? extends MobileApplicationEntity>) entities.values());

                MobileApplicationEntityMatchCriteriaEntity mobileAppMatchCriteria = new MobileApplicationEntityMatchCriteriaEntity();
                mobileAppMatchCriteria.setApplication(app);
                mobileAppMatchCriteria.setType(MobileApplicationEntityMatchCriteriaType.SPECIFIC_MOBILE_APPLICATIONS);
                mobileAppMatchCriteria.setMobileApplications(mobileApps);

                result = mobileAppMatchCriteria;
                break;
            case MACHINE_INSTANCE:
                Collection<MachineInstanceEntity> machineInstances = Lists.newArrayListWithExpectedSize(entities.size());
                machineInstances.addAll((Collection<? extends MachineInstanceEntity>) entities.values());

                SimAffectedEntityMatchCriteriaEntity simMatchCriteria = new SimAffectedEntityMatchCriteriaEntity();
                simMatchCriteria.setApplication(app);
                simMatchCriteria.setType(SimAffectedEntityMatchCriteriaType.SPECIFIC_MACHINES.toString());
                simMatchCriteria.setMachineInstanceEntities(machineInstances);

                result = simMatchCriteria;
                break;
            case DB_SERVER:
                // Database servers are transfer objects rather than entities, so only their ids
                // are stored on the criteria.
                Collection<Long> dbServerIds = new ArrayList<Long>(entities.size());
                Collection<?> dbServerObjs = entities.values();
                for (Object dbServerObj : dbServerObjs) {
                    DBServer dbServer = (DBServer) dbServerObj;
                    dbServerIds.add(dbServer.getId());
                }

                DBServerAffectedEntityMatchCriteriaEntity dbServerMatchCriteria = new DBServerAffectedEntityMatchCriteriaEntity();
                dbServerMatchCriteria.setApplication(app);
                dbServerMatchCriteria.setType(DBServerAffectedEntityMatchCriteriaType.SPECIFIC_DB_SERVERS.toString());
                dbServerMatchCriteria.setDbServerIds(dbServerIds);

                result = dbServerMatchCriteria;
                break;
            default:
                throw new InternalServerException("Unsupported entity type for specific entities " + entityType + " with names " + entityIds);
        }

        // Missing ids are attached last because the helper needs the finished criteria object.
        for (EntityUniqueIdentifierTemplate id : missingIds) {
            appendMissingEntityToAffectedEntityMatchCriteria(result, convertEntityUniqueIdentifier(id));
        }

        return result;
    }

    /**
     * creates a relative filter that applies to all entities of a particular type that are related to the parent entities
     * specified in the list
     *
     * @param app                  the application
     * @param matchCriteriaTemplate the matcher
     * @return the match criteria
     * @throws ServerException thrown if an error occurs
     */
    private APolicyAffectedMatchCriteriaEntity handleRelatedEntityMatchCriteria(ApplicationEntity app, RelatedEntityMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        APolicyAffectedMatchCriteriaEntity result;
        List<EntityUniqueIdentifierTemplate> relatedEntities = matchCriteriaTemplate.getRelatedEntityNames();
        // relatedEntities must be non-null; the copy starts with every related name treated as
        // missing.
        List<EntityUniqueIdentifierTemplate> missingEntities = new ArrayList<EntityUniqueIdentifierTemplate>(relatedEntities);

        EntityType relatedEntityType;
        // The related type comes from the first related identifier, and all identifiers are loaded
        // as that type. For a template dashboard import, an empty list defaults to tiers and gives
        // a criteria with no tiers.
        if (relatedEntities.isEmpty()) {
            if (!isTemplateDashboardImport) {
                throw new InternalServerException("Can't have a related entities filter with no related entities specified");
            } else {
                relatedEntityType = EntityType.APPLICATION_COMPONENT;
            }
        } else {
            relatedEntityType = relatedEntities.get(0).getEntityType();
        }

        switch (relatedEntityType) {
            case APPLICATION_COMPONENT:

                Map<EntityUniqueIdentifierTemplate, ApplicationComponentEntity> tiers = new HashMap<EntityUniqueIdentifierTemplate, ApplicationComponentEntity>();
                Collection<ApplicationComponentEntity> tierEntities = new LinkedList<ApplicationComponentEntity>();
                // Lookups happen only when resolveReferences is set. Otherwise the tier collection
                // stays empty and every name is reported as missing.
                if (resolveReferences) {
                    tiers = loadEntitiesForUniqueIdentifiers(app, relatedEntityType, relatedEntities);
                    tierEntities.addAll(tiers.values());
                }
                //find the missing tiers and report about them
                for (EntityUniqueIdentifierTemplate tierName : relatedEntities) {
                    if (tiers.containsKey(tierName)) {
                        missingEntities.remove(tierName);
                    }
                }

                // The criteria class then depends on the entity type being targeted, and
                // handleRelatedTierMatchCriteria chooses it.
                result = handleRelatedTierMatchCriteria(app, matchCriteriaTemplate, tierEntities);

                break;
            case MOBILE_APPLICATION:
                Map<EntityUniqueIdentifierTemplate, MobileApplicationEntity> mobileApps = new HashMap<EntityUniqueIdentifierTemplate, MobileApplicationEntity>();
                Collection<MobileApplicationEntity> mobileAppEntities = new LinkedList<MobileApplicationEntity>();
                if (resolveReferences) {
                    mobileApps = loadEntitiesForUniqueIdentifiers(app, relatedEntityType, relatedEntities);
                    mobileAppEntities.addAll(mobileApps.values());
                }
                //find the missing mobile applications and report about it
                for (EntityUniqueIdentifierTemplate mobileAppName : relatedEntities) {
                    if (mobileApps.containsKey(mobileAppName)) {
                        missingEntities.remove(mobileAppName);
                    }
                }
                // The resolved mobile applications, possibly none, are handed on; only mobile
                // network requests are accepted for them.
                result = handleRelatedMobileAppsMatchCriteria(app, matchCriteriaTemplate, mobileAppEntities);
                break;
            default:
                throw new InternalServerException("Unsupported related entity type " + relatedEntityType);
        }

        for (EntityUniqueIdentifierTemplate missingEntity : missingEntities) {
            appendMissingEntityToAffectedEntityMatchCriteria(result, convertEntityUniqueIdentifier(missingEntity));
        }

        return result;
    }

    private APolicyAffectedMatchCriteriaEntity handleRelatedMobileAppsMatchCriteria(ApplicationEntity app, RelatedEntityMatchCriteriaTemplate matchCriteriaTemplate, Collection<MobileApplicationEntity> maEntities) throws ServerException {
        EntityType entityType = matchCriteriaTemplate.getEntityType();

        // Only mobile network requests can be matched relative to mobile applications; any other
        // type throws InternalServerException.
        switch (entityType) {
            case MOBILE_NETWORK_REQUEST:
                ADDAffectedMatchCriteriaEntity addMatchCriteria = new ADDAffectedMatchCriteriaEntity();
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                addMatchCriteria.setApplication(app);
                addMatchCriteria.setType(ApplicationDiagnosticDataMatchCriteriaType.SPECIFIC_MOBILE_APPLICATIONS.toString());
                addMatchCriteria.setApplicationDiagnosticDataTypes(new String[]{addType.name()});
                addMatchCriteria.setMobileApplications(maEntities);

                return addMatchCriteria;
            default:
                throw new InternalServerException("Unsupported entity type for Related entities " + entityType + " with related entity type " + EntityType.MOBILE_APPLICATION);
        }
    }

    private APolicyAffectedMatchCriteriaEntity handleRelatedTierMatchCriteria(ApplicationEntity app, RelatedEntityMatchCriteriaTemplate matchCriteriaTemplate, Collection<ApplicationComponentEntity> tierEntities) throws ServerException {
        EntityType entityType = matchCriteriaTemplate.getEntityType();
        boolean isOverall = matchCriteriaTemplate.isSummary();
        APolicyAffectedMatchCriteriaEntity result;
        // The targeted entity type picks the criteria class, and each branch records the related
        // tiers as its components.
        switch (entityType) {
            case BUSINESS_TRANSACTION:

                BTAffectedMatchCriteriaEntity btMatchCriteria = new BTAffectedMatchCriteriaEntity();
                btMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.BTS_OF_SPFICIC_TIERS.toString());
                btMatchCriteria.setApplication(app);
                btMatchCriteria.setComponents(tierEntities);

                result = btMatchCriteria;
                break;
            case APPLICATION_COMPONENT_NODE:

                NodeMatchCriteriaEntity nodeMatchCriteria = new NodeMatchCriteriaEntity();
                nodeMatchCriteria.setType(NodeMatchCriteriaType.NODES_OF_SPECIFC_TIERS.toString());
                nodeMatchCriteria.setApplication(app);
                nodeMatchCriteria.setComponents(tierEntities);
                handleAgentTypes(nodeMatchCriteria, matchCriteriaTemplate);

                if (isOverall) {
                    OverallAffectedMatchCriteriaEntity overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    overallMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
                    // In both node forms the tiers are set on the wrapper as well as on the node
                    // criteria.
                    overallMatchCriteria.setComponents(tierEntities);

                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    infraMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
                    infraMatchCriteria.setComponents(tierEntities);

                    result = infraMatchCriteria;
                }
                break;

            case ERROR:
                ErrorsAffectedMatchCriteriaEntity errorsMatchCriteria = new ErrorsAffectedMatchCriteriaEntity();
                errorsMatchCriteria.setType(ErrorsAffectedEntityMatchCriteriaType.ERRORS_OF_SPECIFIC_TIERS.toString());
                errorsMatchCriteria.setApplication(app);
                errorsMatchCriteria.setComponents(tierEntities);

                result = errorsMatchCriteria;
                break;

            // MOBILE_NETWORK_REQUEST is not listed here; it is accepted only relative to mobile
            // applications.
            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
                ADDAffectedMatchCriteriaEntity addMatchCriteria = new ADDAffectedMatchCriteriaEntity();
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                addMatchCriteria.setApplication(app);
                addMatchCriteria.setType(ApplicationDiagnosticDataMatchCriteriaType.SPECIFIC_TIERS.toString());
                addMatchCriteria.setApplicationDiagnosticDataTypes(new String[]{addType.name()});
                addMatchCriteria.setComponents(tierEntities);

                result = addMatchCriteria;

                break;
            case MACHINE_INSTANCE:

                SimAffectedEntityMatchCriteriaEntity simMatchCriteria = new SimAffectedEntityMatchCriteriaEntity();
                simMatchCriteria.setApplication(app);
                simMatchCriteria.setType(SimAffectedEntityMatchCriteriaType.MACHINES_OF_SPECIFIC_TIER.toString());
                simMatchCriteria.setComponents(tierEntities);

                result = simMatchCriteria;
                break;
            default:
                throw new InternalServerException("Unsupported entity type for Related entities " + entityType + " with related entity type " + EntityType.APPLICATION_COMPONENT);
        }
        return result;
    }

    /**
     * All-entities criteria need no lookups or missing-entity reporting. Each branch sets the
     * application and an all-type value for the entity type, and node criteria also take agent
     * types.
     */
    private APolicyAffectedMatchCriteriaEntity handleAllMatchCriteria(ApplicationEntity app, AllMatchCriteriaTemplate matchCriteriaTemplate) throws ServerException {
        EntityType entityType = matchCriteriaTemplate.getEntityType();
        boolean isOverall = matchCriteriaTemplate.isSummary();
        APolicyAffectedMatchCriteriaEntity result;
        switch (entityType) {
            case BUSINESS_TRANSACTION:

                BTAffectedMatchCriteriaEntity btMatchCriteria = new BTAffectedMatchCriteriaEntity();
                btMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.ALL.toString());
                btMatchCriteria.setApplication(app);

                result = btMatchCriteria;
                break;
            case APPLICATION_COMPONENT:

                // For tiers, the summary flag chooses between an overall criteria and an
                // infrastructure criteria, both typed ALL_TIERS.
                if (isOverall) {
                    OverallAffectedMatchCriteriaEntity overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS.toString());

                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS.toString());

                    result = infraMatchCriteria;
                }
                break;
            case APPLICATION_COMPONENT_NODE:

                NodeMatchCriteriaEntity nodeMatchCriteria = new NodeMatchCriteriaEntity();
                nodeMatchCriteria.setType(NodeMatchCriteriaType.ANY.toString());
                nodeMatchCriteria.setApplication(app);
                handleAgentTypes(nodeMatchCriteria, matchCriteriaTemplate);

                if (isOverall) {
                    OverallAffectedMatchCriteriaEntity overallMatchCriteria = new OverallAffectedMatchCriteriaEntity();
                    overallMatchCriteria.setApplication(app);
                    overallMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    overallMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);

                    result = overallMatchCriteria;
                } else {
                    InfrastructureAffectedMatchCriteriaEntity infraMatchCriteria = new InfrastructureAffectedMatchCriteriaEntity();
                    infraMatchCriteria.setApplication(app);
                    infraMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES.toString());
                    infraMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);

                    result = infraMatchCriteria;
                }
                break;
            case BACKEND:

                BackendAffectedEntityMatchCriteriaEntity backendMatchCriteria = new BackendAffectedEntityMatchCriteriaEntity();
                backendMatchCriteria.setApplication(app);
                backendMatchCriteria.setType(BackendAffectedEntityMatchCriteriaType.ALL_BACKENDS.toString());

                result = backendMatchCriteria;
                break;
            case ERROR:
                ErrorsAffectedMatchCriteriaEntity errorsMatchCriteria = new ErrorsAffectedMatchCriteriaEntity();
                errorsMatchCriteria.setType(ErrorsAffectedEntityMatchCriteriaType.ALL.toString());
                errorsMatchCriteria.setApplication(app);

                result = errorsMatchCriteria;
                break;
            case BASE_PAGE:
            case VIRTUAL_PAGE:
            case IFRAME:
            case SYNTH_JOB_REF:
            case AJAX_REQUEST:
            case SERVICE_END_POINT:
            case MOBILE_NETWORK_REQUEST:
                ADDAffectedMatchCriteriaEntity addMatchCriteria = new ADDAffectedMatchCriteriaEntity();
                ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
                addMatchCriteria.setApplication(app);
                addMatchCriteria.setType(ApplicationDiagnosticDataMatchCriteriaType.ALL_ADDS.toString());
                addMatchCriteria.setApplicationDiagnosticDataTypes(new String[]{addType.name()});

                result = addMatchCriteria;

                break;
            case INFO_POINT:
                InfoPointAffectedEntityMatchCriteriaEntity infoPointMatchCriteria = new InfoPointAffectedEntityMatchCriteriaEntity();
                infoPointMatchCriteria.setApplication(app);
                infoPointMatchCriteria.setType(InfoPointAffectedEntityMatchCriteriaType.ALL_INFO_POINTS.toString());

                result = infoPointMatchCriteria;
                break;
            case MOBILE_APPLICATION:
                MobileApplicationEntityMatchCriteriaEntity mobileAppMatchCriteria = new MobileApplicationEntityMatchCriteriaEntity();
                mobileAppMatchCriteria.setApplication(app);
                mobileAppMatchCriteria.setType(MobileApplicationEntityMatchCriteriaType.ALL_MOBILE_APPLICATIONS);

                result = mobileAppMatchCriteria;
                break;
            case MACHINE_INSTANCE:

                SimAffectedEntityMatchCriteriaEntity simMatchCriteria = new SimAffectedEntityMatchCriteriaEntity();
                simMatchCriteria.setApplication(app);
                simMatchCriteria.setType(SimAffectedEntityMatchCriteriaType.ALL_MACHINES.toString());

                result = simMatchCriteria;
                break;
            case DB_SERVER:

                DBServerAffectedEntityMatchCriteriaEntity dbServerMatchCriteria = new DBServerAffectedEntityMatchCriteriaEntity();
                dbServerMatchCriteria.setApplication(app);
                dbServerMatchCriteria.setType(DBServerAffectedEntityMatchCriteriaType.ALL_DB_SERVERS.toString());

                result = dbServerMatchCriteria;
                break;
            default:
                throw new InternalServerException("Unsupported entity type for ALL entities " + entityType);
        }
        return result;
    }

    /**
     * Collectors.toMap throws IllegalStateException when two entities share a name.
     */
    private <T extends AConfigEntity<?>> Map<String, T> indexByName(Collection<T> entities) {
        return entities.stream().collect(Collectors.toMap(AConfigEntity::getName, Function.identity()));
    }

    private Map<String, ApplicationComponentNodeEntity> indexNodesByName(Collection<ApplicationComponentNodeEntity> entities) {
        return entities.stream().collect(Collectors.toMap(ApplicationComponentNodeEntity::getName, Function.identity()));
    }

    /**
     * Builds a filter by application, diagnostic data type and, when given, names. A null or empty
     * name list sets no name filter.
     */
    private Map<String, ApplicationDiagnosticDataEntity> getAddsByNames(long appId, EntityType entityType, String tierName, List<String> names) {
        ApplicationDiagnosticDataType addType = ApplicationDiagnosticDataEntity.getADDTypeOfEntityType(entityType);
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(appId);
        filter.setType(addType);
        if (names != null && !names.isEmpty()) {
            filter.setNames(names.toArray(new String[0]));
        }

        // The tier name is turned into an id through the metadata cache. An unknown tier, or one
        // whose id is not positive, adds no tier restriction.
        if (tierName != null) {
            TierProto.Tier tier = metadataCache.getTierByName(appId, tierName);
            if (tier != null && tier.getId() > 0) {
                filter.setApplicationComponentIds(new long[]{tier.getId()});
            }
        }

        List<ApplicationDiagnosticDataEntity> adds = this.addMgr.getApplicationDiagnosticDataEntitiesInternal(filter, appId);

        // Results are indexed by name; Collectors.toMap throws IllegalStateException on duplicate
        // names.
        return adds.stream().collect(Collectors.toMap(AConfigEntity::getName, o -> o));
    }

    /**
     * fetches db mon configs by application id and config names
     *
     * @param appId the application id
     * @param names the config names
     * @return the list of db mon configs
     */
    private List<DBMonitorConfig> getDBMonConfigs(long appId, List<String> names) throws ServerException {
        // Configs are returned only when the cached application for appId carries the
        // database-monitoring name. For any other or unknown application the list is empty, and
        // every config is reported as missing.
        ApplicationProto.Application app = metadataCache.getApplicationById(appId);
        List<DBMonitorConfig> dbMonitorConfigs = new ArrayList<DBMonitorConfig>();
        if (app != null && "Database Monitoring".equals(app.getName())) {
            for (String name : names) {
                // Each name is looked up one at a time in the config store and converted to the
                // controller form; null results are skipped.
                final DBMonitorConfig config = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getByName(name));
                if (config != null) {
                    dbMonitorConfigs.add(config);
                }
            }
        }
        return dbMonitorConfigs;
    }

    /**
     * Fetches db mon db servers by application id, db server name, and config name
     *
     * @param appId                    the application Id
     * @param nameAndScopeNamePairList the list of db name, config name pairs
     * @return the list of db servers
     */
    private List<DBServer> getDBServersByNameAndConfigName(long appId, List<Pair<String, String>> nameAndScopeNamePairList) throws ServerException {
        ApplicationProto.Application app = metadataCache.getApplicationById(appId);
        List<DBServer> dbServers = new ArrayList<DBServer>();
        if (app != null && "Database Monitoring".equals(app.getName())) {
            for (Pair<String, String> pair : nameAndScopeNamePairList) {
                // Left is the server name and right is the config name, as built by
                // buildNameAndScopeNamePairs; null results are skipped.
                final DBServer dbServer = DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getByNameAndConfigName(pair.getLeft(), pair.getRight()));
                if (dbServer != null) {
                    dbServers.add(dbServer);
                }
            }
        }
        return dbServers;
    }
}
