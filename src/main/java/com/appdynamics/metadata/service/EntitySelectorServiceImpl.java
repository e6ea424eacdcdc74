/*
 * Resolves display names and summary lists for controller entities, and publishes a fixed catalog
 * of entity types with their measurement types. getEntityName dispatches on the EntityType to one
 * of several lookups and returns an empty string when a lookup finds nothing. Applications, tiers
 * and machines come from the metadata cache, and the other kinds come from the injected managers
 * and services. getEntityNames applies getEntityName element by element, while getEntitySummaries
 * lists id/name pairs for four kinds of entity. The catalog is built once, in the static
 * initializer, from EntityTypes and is shared by every instance.
 */
package com.appdynamics.metadata.service;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.api.metadata.dto.EntitySummaryDto;
import com.appdynamics.controller.api.metadata.dto.EntityTypeDto;
import com.appdynamics.controller.api.metadata.dto.MeasurementTypeDto;
import com.appdynamics.controller.api.metadata.service.EntitySelectorService;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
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
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class EntitySelectorServiceImpl implements EntitySelectorService {

    /**
     * Returned in place of a name whenever a lookup yields null or an empty array.
     */
    private static final String EMPTY_STRING = "";
    private final IApplicationComponentManagerInternal appComponentMgr;
    private final BtService btService;
    private final IDBMonService dbMonService;
    private final IInfoPointGathererConfigManagerInternal infoPointGathererConfigManager;
    private final IMobileApplicationManagerInternal mobileApplicationManager;
    private final IEventReactorManagerInternal eventReactorManager;
    private final IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager;
    private final IJMXEntityManagerInternal jmxEntityManager;
    /**
     * Backs the application, tier and machine name lookups; every other entity kind goes through
     * the managers and services above.
     */
    private final IMetadataCache metadataCache;
    private final IApplicationManagerInternal appMgr;
    /**
     * Catalog returned by getAllEntityTypes. It is filled once in the static block with eight
     * entries, in the order they are built there, and the same list object is handed to every
     * caller, so changes made through it are seen by all later calls.
     */
    private static List<EntityTypeDto> types = new ArrayList<>(8);
    static {
        // Runs when the class initializes, and buildEntityTypeDto calls getMeasurementTypes, so an
        // exception there would make class initialization fail. Nodes, tiers and machines share
        // the APP_INFRA_PERF root, and EntityTypes.ERRORS is not added to the catalog.
        EntityTypeDto app = buildEntityTypeDto(EntityTypes.APPS, MetricTreeRootType.OVERALL_APP_PERF);
        types.add(app);
        EntityTypeDto bt = buildEntityTypeDto(EntityTypes.BTS, MetricTreeRootType.BT_PERF);
        types.add(bt);
        EntityTypeDto nodes = buildEntityTypeDto(EntityTypes.NODES, MetricTreeRootType.APP_INFRA_PERF);
        types.add(nodes);
        EntityTypeDto tiers = buildEntityTypeDto(EntityTypes.TIERS, MetricTreeRootType.APP_INFRA_PERF);
        types.add(tiers);
        EntityTypeDto machines = buildEntityTypeDto(EntityTypes.MACHINES, MetricTreeRootType.APP_INFRA_PERF);
        types.add(machines);
        EntityTypeDto infoPoints = buildEntityTypeDto(EntityTypes.INFOPOINTS, MetricTreeRootType.IPS);
        types.add(infoPoints);
        EntityTypeDto seps = buildEntityTypeDto(EntityTypes.SEPS, MetricTreeRootType.SERVICE_END_POINTS);
        types.add(seps);
        EntityTypeDto backends = buildEntityTypeDto(EntityTypes.BACKENDS, MetricTreeRootType.BACKENDS);
        types.add(backends);
    }


    /**
     * Guice supplies all ten collaborators; the constructor stores them as given, without checks.
     */
    @Inject
    public EntitySelectorServiceImpl(IApplicationComponentManagerInternal appComponentMgr, BtService btService,
                                     IDBMonService dbMonService,
                                     IInfoPointGathererConfigManagerInternal infoPointGathererConfigManager,
                                     IMobileApplicationManagerInternal mobileApplicationManager,
                                     IEventReactorManagerInternal eventReactorManager,
                                     IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager,
                                     IJMXEntityManagerInternal jmxEntityManager,
                                     IMetadataCache metadataCache, IApplicationManagerInternal appMgr) {
        this.appComponentMgr = appComponentMgr;
        this.btService = btService;
        this.dbMonService = dbMonService;
        this.infoPointGathererConfigManager = infoPointGathererConfigManager;
        this.mobileApplicationManager = mobileApplicationManager;
        this.eventReactorManager = eventReactorManager;
        this.applicationDiagnosticDataManager = applicationDiagnosticDataManager;
        this.jmxEntityManager = jmxEntityManager;
        this.metadataCache = metadataCache;
        this.appMgr = appMgr;
    }

    /**
     * Returns the name (if one can be found) identifying an agent entity type for an entityId.
     *
     * @param entityType an EntityType instance representing the type of entity being referenced (e.g., APPLICATION)
     * @param entityId   the long identifier for the entity.
     * @return the entity's name or an empty string if one cannot be found.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getEntityName(EntityType entityType, long entityId) throws ServerException {
        // Each supported case returns the entity's name, or EMPTY_STRING when its lookup returns
        // null. Any type without a case leaves the switch and reaches the exception at the end of
        // the method.
        switch(entityType) {
            case APPLICATION:
                ApplicationProto.Application application = metadataCache.getApplicationById(entityId);
                if (application == null) {
                    return EMPTY_STRING;
                }
                return application.getName();
            case APPLICATION_COMPONENT:
                TierProto.Tier appComponent = metadataCache.getTierById(entityId);
                if (appComponent == null) {
                    return EMPTY_STRING;
                }
                return appComponent.getName();
            case APPLICATION_COMPONENT_NODE:
                // Nodes are resolved through the component manager, not the metadata cache.
                ApplicationComponentNode node = appComponentMgr.getAppComponentNodeWithFixedDBCollectorName(entityId);
                if (node == null) {
                    return EMPTY_STRING;
                }
                return node.getName();
            case BACKEND:
                UnresolvedBackendCallInfo unresolvedBackendCallInfo = appComponentMgr.getUnresolvedBackendCallInfoById(entityId);
                if (unresolvedBackendCallInfo == null) {
                    return EMPTY_STRING;
                }
                // Backends report their display name rather than the result of getName.
                return unresolvedBackendCallInfo.getDisplayName();
            case BUSINESS_TRANSACTION:
                BusinessTransaction bt = btService.getBusinessTransactionWithDefaultPrettyNameForComponent(entityId);
                if (bt == null) {
                    return EMPTY_STRING;
                }
                return bt.getName();
            case MACHINE_INSTANCE:
                MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(entityId);
                if (machine == null) {
                    return EMPTY_STRING;
                }
                return machine.getName();
            case DB_SERVER:
                // The stored server is first converted to the controller DTO, and the null check
                // applies to the converted value.
                DBServer dbServer = DBMonServiceUtil.dbMonToController(dbMonService.dbServerStore().getById(entityId));
                if (dbServer == null) {
                    return EMPTY_STRING;
                }
                return dbServer.getName();
            case DB_MONITOR_CONFIG:
                DBMonitorConfig dbMonitorConfig = dbMonService.dbMonitorConfigStore().getById(entityId);
                com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config =
                        DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(dbMonitorConfig);
                if (config == null) {
                    return EMPTY_STRING;
                }
                return config.getName();
            case INFO_POINT:
                AgentSpecificInfoPointGathererConfig infoPointGathererConfig =
                        infoPointGathererConfigManager.getInfoPointGathererConfigById(entityId);
                if (infoPointGathererConfig == null) {
                    return EMPTY_STRING;
                }
                return infoPointGathererConfig.getName();
            case MOBILE_APPLICATION:
                MobileApplication mobileApplication = mobileApplicationManager.getMobileApplicationById(entityId);
                if (mobileApplication == null) {
                    return EMPTY_STRING;
                }
                return mobileApplication.getName();
            case EVENT_REACTOR:
                // This lookup returns an array. An empty array means no match; otherwise only the
                // first element's name is used.
                EventReactor[] eventReactors = eventReactorManager.getEventReactorById(entityId);
                if (eventReactors.length == 0) {
                    return EMPTY_STRING;
                }
                EventReactor eventReactor = eventReactors[0];
                return eventReactor.getName();
            // These nine kinds all resolve through the same diagnostic-data lookup by id.
            case APPLICATION_DIAGNOSTIC_DATA:
            case BASE_PAGE:
            case IFRAME:
            case ERROR:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case MOBILE_NETWORK_REQUEST:
            case VIRTUAL_PAGE:
            case SERVICE_END_POINT:
                ApplicationDiagnosticData appDiagnosticData = 
                    applicationDiagnosticDataManager.getApplicationDiagnosticDataById(entityId);
                if (appDiagnosticData == null) {
                    return EMPTY_STRING;
                }
                return appDiagnosticData.getName();
            case JMX_INSTANCE_NAME:
                // As with event reactors, an empty array yields EMPTY_STRING, and otherwise the
                // first entry's name is returned.
                JMXInstanceName[] jmxInstanceName = jmxEntityManager.getJmxInstanceNameById(entityId);
                if (jmxInstanceName.length == 0) {
                    return EMPTY_STRING;
                }
                return jmxInstanceName[0].getName();

        }

        // Reached for every EntityType without a case above; the type is included in the exception
        // message.
        throw new IllegalOperationException("Entity Type [" + entityType +
                "] is not supported by this operation.");
    }

    /**
     * For one or more EntityDefinitions, returns the names (if one can be found) identifying an agent entity type for the EntityDefinition(s).
     * The order of the String[] results matches the order of the EntityDefinition[]
     *
     * @param entityDefinitions one or more EntityDefinitions
     * @return an array of Strings corresponding to the EntityDefinition names of interest
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String[] getEntityNames(EntityDefinition... entityDefinitions) throws ServerException {
        // The result has one slot per definition, in the same order, and a null definition gets
        // EMPTY_STRING instead of a lookup. For example, [application 5, null, tier 7] gives
        // [application name, "", tier name]. An unsupported type in any slot makes getEntityName
        // throw, so no array is returned for the whole batch.
        int length = entityDefinitions.length;
        String[] entityNames = new String[length];
        for (int i = 0; i < length; i++) {
            EntityDefinition entityDefinition = entityDefinitions[i];
            if (entityDefinition == null) {
                entityNames[i] = EMPTY_STRING;
            } else {
                entityNames[i] = getEntityName(entityDefinition.getEntityType(), entityDefinition.getEntityId());
            }
        }
        return entityNames;
    }

    /**
     * @return the summary list of entities that match the parameters within the controller
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<EntitySummaryDto> getEntitySummaries(EntityType entityType, long applicationId) throws ServerException {

        // Only these four kinds are supported; others fall through to the exception below. Each
        // case maps the manager's array to EntitySummaryDto(id, name), keeping the array's order.
        switch(entityType) {
            case APPLICATION:
                // Applications are not scoped by applicationId: every application of type APM is
                // listed, whatever id is passed.
                Application[] apmApplications = appMgr.getApplicationsByTypes(ApplicationType.APM);
                if (ArrayUtils.isEmpty(apmApplications)) {
                    // An empty result returns the shared immutable empty list, while non-empty
                    // results are new lists from Collectors.toList, so callers cannot rely on
                    // adding to the result.
                    return Collections.emptyList();
                }
                return  Stream.of(apmApplications).
                                map(a -> new EntitySummaryDto(a.getId(), a.getName())).
                                collect(Collectors.toList());
            case APPLICATION_COMPONENT:
                // Tiers, nodes and business transactions are all limited to the given
                // applicationId.
                ApplicationComponent[] tiers = appComponentMgr.getAllApplicationComponents(applicationId);
                if (ArrayUtils.isEmpty(tiers)) {
                    return Collections.emptyList();
                }
                return  Stream.of(tiers).
                        map(a -> new EntitySummaryDto(a.getId(), a.getName())).
                        collect(Collectors.toList());
            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNode[] nodes = appComponentMgr.getApplicationComponentNodesByApplicationId(applicationId);
                if (ArrayUtils.isEmpty(nodes)) {
                    return Collections.emptyList();
                }
                return  Stream.of(nodes).
                        map(a -> new EntitySummaryDto(a.getId(), a.getName())).
                        collect(Collectors.toList());
            case BUSINESS_TRANSACTION:
                ABusinessTransactionObject[] businessTransactions = btService.getBusinessTransactionObjects(applicationId);
                if (ArrayUtils.isEmpty(businessTransactions)) {
                    return Collections.emptyList();
                }
                return  Stream.of(businessTransactions).
                        map(a -> new EntitySummaryDto(a.getId(), a.getName())).
                        collect(Collectors.toList());
        }

        throw new IllegalOperationException("Entity Type [" + entityType +
                "] is not supported by this operation.");
    }

    @Override
    public List<EntityTypeDto> getAllEntityTypes() {
        // Returns the static catalog itself, not a copy.
        return types;
    }

    /**
     * Copies the constant's id, name and controller type into the DTO. It then wraps each of the
     * constant's measurement types in a MeasurementTypeDto tagged with treeRootType, keeping the
     * order from getMeasurementTypes. The root type comes from the caller, so the same measurement
     * list can be published under different roots.
     */
    private static EntityTypeDto buildEntityTypeDto(EntityTypes entityTypes, MetricTreeRootType treeRootType) {
        EntityTypeDto dto =  new EntityTypeDto(entityTypes.getId(), entityTypes.getName(), entityTypes.getType());
        List<MeasurementTypeDto> measurementTypes
                = entityTypes.getMeasurementTypes().stream().
                map(measurementType -> new MeasurementTypeDto(measurementType.getId(), measurementType.getName(), treeRootType)).
                collect(Collectors.toList());
        dto.setMeasurementTypes(measurementTypes);
        return dto;
    }

}
