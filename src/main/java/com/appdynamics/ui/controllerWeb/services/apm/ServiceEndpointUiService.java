/*
 * Serves JSON over JAX-RS so the UI can list service endpoints with their performance, exclude,
 * unexclude or delete them, and read or change their match configs and custom definitions. Most
 * methods get a manager from getUIServiceLocator() and forward the call, first turning a
 * time-range query string into a TimeRangeSpecifier with getTimeRangeFromUrlParam. The list
 * methods join two lookups: endpoint records from the diagnostic data manager and performance
 * summaries from the service endpoint manager, matched by endpoint id. An endpoint with no summary
 * still gets an entry, just without stats. The class keeps no mutable state; its two fields are
 * constants.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.ui.api.apm.config.serviceEndpoint.ServiceEndpointDefinitionUiService;
import com.appdynamics.ui.api.apm.serviceEndpoint.ServiceEndpointListData;
import com.appdynamics.ui.api.apm.serviceEndpoint.ServiceEndpointListEntry;
import com.appdynamics.ui.api.apm.serviceEndpoint.ServiceEndpointListViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.serviceEndpoint.ServiceEndpointMatchConfigCopyKeys;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.ejb.EJBAccessException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("serviceEndpoint")
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointUiService extends AUiService implements ServiceEndpointDefinitionUiService {
    /**
     * Fixed display order of Java entry point types used by getServiceEndpointMatchConfigs for app
     * agents. Both the order and the membership matter there: a config whose type string is not in
     * this array is left out of the reordered result.
     */
    private static final String[] staticJavaEntryPointTypeList = new String[]{"SERVLET", "STRUTS_ACTION", "WEB_SERVICE", "POJO", "SPRING_BEAN", "EJB", "JMS", "BINARY_REMOTING"};
    /**
     * Error code put into the UiServiceException thrown when excluding endpoints is refused for
     * lack of permission.
     */
    private static final String PERMISSION_ERROR = "PERMISSION_ERROR";


    @GET
    @Path("listViewData/{applicationId}/{componentId}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointListViewData getServiceEndpointListViewData(@PathParam(value = "applicationId") long applicationId,
                                                                      @PathParam(value = "componentId") long applicationComponentId,
                                                                      @QueryParam("time-range") String timeRange) throws ServerException {
        // The component is set before the list lookup, so a view built from a null list still
        // carries it.
        ServiceEndpointListViewData serviceEndpointListViewData = new ServiceEndpointListViewData();

        // The component is fetched by id alone; applicationId is used only for the endpoint list
        // below.
        ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(applicationComponentId);
        serviceEndpointListViewData.setApplicationComponent(applicationComponent);


        // Reuses the list2 logic with the component id as an APPLICATION_COMPONENT entity, so
        // excluded endpoints are filtered out and the filter is narrowed to that one component.
        ServiceEndpointListData listData = getServiceEndpointListData2(applicationId, applicationComponentId, EntityType.APPLICATION_COMPONENT, timeRange);
        // When listData is null, the view is returned with only the component set and no entries
        // or application entity.
        if (listData == null) {
            return serviceEndpointListViewData;
        }

        // Only the entries and the application entity are copied. The component info and entity
        // map that the list data also holds are not passed into the view.
        serviceEndpointListViewData.setServiceEndpointListEntries(listData.getServiceEndpointListEntries());
        serviceEndpointListViewData.setApplicationEntity(listData.getApplicationEntity());

        return serviceEndpointListViewData;
    }


    @GET
    @Path("list/{applicationId}/{componentId}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointListEntry[] getServiceEndpointListData(@PathParam(value = "applicationId") long applicationId,
                                                                 @PathParam(value = "componentId") long applicationComponentId,
                                                                 @QueryParam("time-range") String timeRange) throws ServerException {
        // Read from the "time-range" query parameter, the same name used by the other list
        // endpoints. The graph and stats endpoints use "timeRange" instead.
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        ArrayList<ServiceEndpointListEntry> rtn = new ArrayList<ServiceEndpointListEntry>();
        // get the se definitions
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentId);
        // FILTER_EXCLUDED is passed, so endpoints the user has excluded do not show up in this
        // list.
        ApplicationDiagnosticData[] serviceEndpoints = getServiceEndpoints2(applicationId, entityDefinition, ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
        // get the se performance summaries
        HashMap<Long, ServiceEndpointPerformanceSummary> performanceSummaries = getServiceEndpointPerformanceSummaries(applicationComponentId, trs);

        // Result order follows the endpoint array, not the summaries. For example, endpoints with
        // ids 5 and 7 and a summary only for 7 give [entry(5) with no stats, entry(7) with its
        // summary].
        for (ApplicationDiagnosticData serviceEndpoint : serviceEndpoints) {
            // The summary map is keyed by endpoint id from getServiceEndpointPerformanceSummaries,
            // so this is a single hash lookup per endpoint rather than a scan of the summaries.
            if (performanceSummaries.containsKey(serviceEndpoint.getId())) {
                rtn.add(new ServiceEndpointListEntry(serviceEndpoint, performanceSummaries.get(serviceEndpoint.getId())));
            } else {
                rtn.add(new ServiceEndpointListEntry(serviceEndpoint));
            }

        }

        return rtn.toArray(new ServiceEndpointListEntry[rtn.size()]);
    }

    @GET
    @Path("list2/{applicationId}/{entityId}/{entityType}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointListData getServiceEndpointListData2(@PathParam(value = "applicationId") long applicationId,
                                                               @PathParam(value = "entityId") long entityId,
                                                               @PathParam(value = "entityType") EntityType entityType,
                                                               @QueryParam("time-range") String timeRange) throws ServerException {

        // Shares getServiceEndpointsByFilter with listExcluded. The two differ only in the exclude
        // mode, which here drops excluded endpoints.
        ServiceEndpointListData rtn = getServiceEndpointsByFilter(applicationId, entityId, entityType, timeRange, ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);

        return rtn;
    }

    @GET
    @Path("listExcluded/{applicationId}/{entityId}/{entityType}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointListData getExcludedServiceEndpointListData(@PathParam(value = "applicationId") long applicationId,
                                                                      @PathParam(value = "entityId") long entityId,
                                                                      @PathParam(value = "entityType") EntityType entityType,
                                                                      @QueryParam("time-range") String timeRange) throws ServerException {

        // RETURN_ONLY_EXCLUDED inverts the list2 filter, so the result holds only endpoints the
        // user has excluded, still joined with their performance summaries.
        ServiceEndpointListData rtn = getServiceEndpointsByFilter(applicationId, entityId, entityType, timeRange, ApplicationDiagnosticDataFilter.ExcludeMode.RETURN_ONLY_EXCLUDED);

        return rtn;
    }

    @GET
    @Path("listPerformanceSummaries")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointListEntry[] getServiceEndpointPerformanceSummaries(@QueryParam("entityType") EntityType entityType,
                                                                             @QueryParam("entityId") long entityId,
                                                                             @QueryParam("time-range") String timeRangeString) throws ServerException {

        // Unlike the list methods, this builds entries from the summaries rather than the
        // endpoints, so an endpoint without a summary in the time range does not appear here at
        // all.
        ArrayList<ServiceEndpointListEntry> rtn = new ArrayList<ServiceEndpointListEntry>();
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        EntityDefinition entityDefinition = new EntityDefinition(entityType, entityId);
        // Summaries are asked for by entity type and id, so any entity type accepted by the
        // manager can be used, not just a component.
        ServiceEndpointPerformanceSummary[] summaries = getUIServiceLocator().getServiceEndpointManager()
                .getServiceEndpointPerformanceSummaries(entityDefinition, timeRangeSpecifier);
        for (ServiceEndpointPerformanceSummary summary : summaries) {
            // One endpoint lookup per summary. For n summaries this makes n extra calls to the
            // diagnostic data manager.
            ApplicationDiagnosticData serviceEndpoint = getUIServiceLocator().getApplicationDiagnosticDataManager()
                    .getApplicationDiagnosticDataById(summary.getServiceEndpointId());
            rtn.add(new ServiceEndpointListEntry(serviceEndpoint, summary));
        }
        return rtn.toArray(new ServiceEndpointListEntry[rtn.size()]);
    }

    @POST
    @Path("delete")
    @Consumes({MediaType.APPLICATION_JSON})
    public void deleteServiceEndpoints(long... ids) throws ServerException {
        // The ids come from a JSON array in the request body and are passed on as a single batch.
        getUIServiceLocator().getServiceEndpointManager().deleteServiceEndpoints(ids);
    }

    @POST
    @Path("exclude")
    @Consumes({MediaType.APPLICATION_JSON})
    public void excludeServiceEndpoints(long... ids) throws ServerException {
        // Only permission failures are translated here; other ServerExceptions from the manager
        // pass straight through to the caller.
        try {
            getUIServiceLocator().getServiceEndpointManager().excludeServiceEndpoints(ids);
        } catch (PermissionException | EJBAccessException e) {
            // Wraps the cause of the caught exception, not the exception itself, under the
            // PERMISSION_ERROR code so the UI can tell a refused exclude from other errors.
            throw new UiServiceException(PERMISSION_ERROR, e.getCause(), false);
        }
    }

    @POST
    @Path("unexclude")
    @Consumes({MediaType.APPLICATION_JSON})
    public void unexcludeServiceEndpoints(long... ids) throws ServerException {
        // Unlike excludeServiceEndpoints, any permission exception from this call is not
        // translated and propagates as thrown.
        getUIServiceLocator().getServiceEndpointManager().unExcludeServiceEndpoints(ids);
    }

    @POST
    @Path("getServiceEndpointMatchConfigs")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigs(HierarchicalConfigKey hKey) throws ServerException {
        // hKey must not be null, since its agent type is read right after this call.
        ServiceEndpointMatchConfig[] matchConfigs = getUIServiceLocator().getServiceEndpointConfigManager().getServiceEndpointMatchConfigs(hKey, false);
        // Only app agent configs are reordered and filtered. Configs for any other agent type are
        // returned exactly as the manager gave them.
        if (hKey.getAgentType() == AgentType.APP_AGENT) {
            ArrayList<ServiceEndpointMatchConfig> orderedConfigList = new ArrayList<ServiceEndpointMatchConfig>();
            HashMap<String, ServiceEndpointMatchConfig> entryPointTypeToConfigMap = new HashMap<String, ServiceEndpointMatchConfig>();
            // Indexes configs by entry point type string. If two configs share a type, the later
            // one in the array replaces the earlier one.
            for (ServiceEndpointMatchConfig config : matchConfigs) {
                entryPointTypeToConfigMap.put(config.getEntryPointTypeString(), config);
            }

            // Walks the fixed list rather than the map, so output order is the list order. For
            // example, configs for POJO, SERVLET and an unlisted type give [SERVLET, POJO].
            for (String type : staticJavaEntryPointTypeList) {
                ServiceEndpointMatchConfig config = entryPointTypeToConfigMap.get(type);
                if (config != null) {
                    orderedConfigList.add(config);
                }
            }

            return orderedConfigList.toArray(new ServiceEndpointMatchConfig[orderedConfigList.size()]);
        } else {
            return matchConfigs;
        }
    }

    @GET
    @Path("getServiceEndpointMatchConfigById/{configId}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointMatchConfig getServiceEndpointMatchConfigById(@PathParam("configId") long configId) throws ServerException {
        // Direct pass-through. Whatever the manager returns for an unknown id is returned as is.
        return getUIServiceLocator().getServiceEndpointConfigManager().getServiceEndpointMatchConfigById(configId);
    }

    @POST
    @Path("updateServiceEndpointMatchConfig")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointMatchConfig updateServiceEndpointMatchConfig(ServiceEndpointMatchConfig config) throws ServerException {
        // Returns the config as the manager saved it, so the caller should use the returned object
        // rather than the one it sent.
        return getUIServiceLocator().getServiceEndpointConfigManager().updateServiceEndpointMatchConfig(config);
    }

    @POST
    @Path("getServiceEndpointDefContainer")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointDefinitionContainer getServiceEndpointDefinitionContainer(HierarchicalConfigKey hKey) throws ServerException {
        // Uses the same false flag as the match config lookup, unlike
        // getServiceEndpointDefinitions, which passes true.
        return getUIServiceLocator().getServiceEndpointConfigManager().getServiceEndpointDefinitionContainer(hKey, false);
    }

    @POST
    @Path("updateServiceEndpointDefContainer")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointDefinitionContainer updateServiceEndpointDefinitionContainer(ServiceEndpointDefinitionContainer container) throws ServerException {
        // As with match configs, the returned container is the manager's saved version.
        return getUIServiceLocator().getServiceEndpointConfigManager().updateServiceEndpointDefinitionContainer(container);
    }

    @POST
    @Path("copyServiceEndpointMatchConfig")
    public void copyServiceEndpointMatchConfig(ServiceEndpointMatchConfigCopyKeys keys) throws ServerException {
        // The body carries both keys. Source and destination are unpacked and handed to the
        // manager in that order.
        HierarchicalConfigKey srcKey = keys.getSrcKey();
        HierarchicalConfigKey destKey = keys.getDestKey();
        getUIServiceLocator().getServiceEndpointConfigManager().copyServiceEndpointMatchConfig(srcKey, destKey);
    }

    @POST
    @Path("overrideServiceEndpointMatchConfigs")
    public void overrideServiceEndpointMatchConfigs(HierarchicalConfigKey appKey) throws ServerException {
        // The whole operation is done by the config manager; this method only forwards the
        // application key from the request body.
        getUIServiceLocator().getServiceEndpointConfigManager().overrideServiceEndpointMatchConfigs(appKey);
    }

    @GET
    @Path("getAllConfigContainerUnderApplication/{applicationId}")
    @Produces({MediaType.APPLICATION_JSON})
    public ServiceEndpointDefinitionContainer[] getAllSummaryServiceEndpointDefinitionContainerUnderApplication(@PathParam("applicationId") long appId) throws ServerException {
        // Returns every definition container under the application in one call, with no time range
        // or entity filter.
        return getUIServiceLocator().getServiceEndpointConfigManager().getAllSummaryServiceEndpointDefinitionContainerUnderApplication(appId);
    }

    /**
     * The custom service endpoint definitions kept at the key, with their details.
     */
    @Override
    public ServiceEndpointDefinition[] getServiceEndpointDefinitions(HierarchicalConfigKey namespace) throws ServerException {
        // Passes true for the flag that the other config lookups in this class pass as false.
        return getUIServiceLocator().getServiceEndpointConfigManager().getServiceEndpointDefinitions(namespace, true);
    }

    @Override
    public ServiceEndpointDefinition createCustomServiceEndpoint(ServiceEndpointDefinition serviceEndpointDefinition) throws ServerException {
        return getUIServiceLocator().getServiceEndpointConfigManager().createServiceEndpointDefinition(serviceEndpointDefinition);
    }

    @Override
    public ServiceEndpointDefinition updateCustomServiceEndpoint(ServiceEndpointDefinition serviceEndpointDefinition) throws ServerException {
        return getUIServiceLocator().getServiceEndpointConfigManager().updateServiceEndpointDefinition(serviceEndpointDefinition);
    }

    @Override
    public void deleteServiceEndpointDefinition(long serviceEndpointDefinitionId) throws ServerException {
        getUIServiceLocator().getServiceEndpointConfigManager().deleteServiceEndpointDefinitions(serviceEndpointDefinitionId);
    }

    @GET
    @Path("dashboardGraphData")
    @Produces({MediaType.APPLICATION_JSON})
    public DashboardGraphData getDashboardGraphData(@QueryParam("applicationId") long applicationId,
                                                    @QueryParam("serviceEndpointId") long serviceEndpointId,
                                                    @QueryParam("baselineId") long baselineId,
                                                    @QueryParam("returnBaselineData") boolean returnBaselineData,
                                                    @QueryParam("timeRange") String timeRangeString,
                                                    @QueryParam("max-data-points") int maxDataPoints) throws ServerException {
        // Reads the "timeRange" parameter, not "time-range" as the list endpoints do.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        // The manager takes the time range before baselineId, which is not the order of the query
        // parameters, so keep the argument order when editing this call.
        return getUIServiceLocator().getServiceEndpointManager().getServiceEndpointDashboardGraphData(applicationId, serviceEndpointId, timeRangeSpecifier, baselineId, returnBaselineData, maxDataPoints);
    }

    @GET
    @Path("performanceStats")
    @Produces({MediaType.APPLICATION_JSON})
    public PerformanceStats getPerformanceStats(@QueryParam("applicationId") long applicationId,
                                                @QueryParam("serviceEndpointId") long serviceEndpointId,
                                                @QueryParam("timeRange") String timeRangeString) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        // Summary for one endpoint of one application over the given time range.
        ServiceEndpointPerformanceSummary serviceEndpointPerformanceSummary = getUIServiceLocator().getServiceEndpointManager().getServiceEndpointSummary(applicationId, serviceEndpointId, timeRangeSpecifier);
        // A missing summary gives an empty PerformanceStats instead of null, so the client always
        // gets an object.
        if (serviceEndpointPerformanceSummary != null) {
            return serviceEndpointPerformanceSummary.getPerformanceStats();
        } else {
            return new PerformanceStats();
        }
    }


    //////// Private Methods

    private ServiceEndpointListData getServiceEndpointsByFilter(long applicationId, long entityId, EntityType entityType, String timeRange, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) throws ServerException {
        // The same entity definition is used both to filter endpoints and to fetch summaries, so
        // both lookups cover the same entity when it is a component.
        EntityDefinition entityDefinition = new EntityDefinition(entityType, entityId);
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        ServiceEndpointListData rtn = new ServiceEndpointListData();

        ArrayList<ServiceEndpointListEntry> seps = new ArrayList<ServiceEndpointListEntry>();
        // Collects the distinct component ids that own the listed endpoints. The set drops repeats
        // when several endpoints share one component.
        HashSet<Long> serviceEndpointComponentIds = new HashSet<Long>();
        // get the service endpoints and their summaries so we can put them all into the same place
        ApplicationDiagnosticData[] serviceEndpoints = getServiceEndpoints2(applicationId, entityDefinition, excludeMode);

        // Summaries are fetched for the entity as a whole and indexed by endpoint id, so each
        // endpoint below needs only one map lookup.
        HashMap<Long, ServiceEndpointPerformanceSummary> performanceSummaries = getServiceEndpointPerformanceSummaries2(entityDefinition, trs);
        for (ApplicationDiagnosticData serviceEndpoint : serviceEndpoints) {
            serviceEndpointComponentIds.add(serviceEndpoint.getApplicationComponentId());
            // Endpoints with no summary in the time range still get an entry, just without stats.
            if (performanceSummaries.containsKey(serviceEndpoint.getId())) {
                seps.add(new ServiceEndpointListEntry(serviceEndpoint, performanceSummaries.get(serviceEndpoint.getId())));
            } else {
                seps.add(new ServiceEndpointListEntry(serviceEndpoint));
            }
        }


        // Only APPLICATION_COMPONENT ids are supplied, so the entity map filled in the result
        // covers the components owning the listed endpoints.
        HashMap<EntityType, HashSet<Long>> map = new HashMap<EntityType, HashSet<Long>>();
        map.put(EntityType.APPLICATION_COMPONENT, serviceEndpointComponentIds);
        populateEntityMapFromEntityTypeAndIdMapping(rtn, map);
        // Entries keep the order of the endpoint array returned by the diagnostic data manager.
        rtn.setServiceEndpointListEntries(seps.toArray(new ServiceEndpointListEntry[seps.size()]));
        // Component info and the application entity are looked up by applicationId alone, whatever
        // entity was asked for.
        rtn.setApplicationComponentInfo(getUIServiceLocator().getApplicationUiService().getApplicationComponentInfo(applicationId));
        rtn.setApplicationEntity(getApplicationUiEntity(applicationId));

        return rtn;
    }

    private ApplicationDiagnosticData[] getServiceEndpoints2(long applicationId, EntityDefinition definition, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) throws ServerException {
        // The filter applies the exclude mode passed in and narrows to a component only for
        // component entities.
        ApplicationDiagnosticDataFilter filter = getServiceEndpointFilter2(applicationId, definition, excludeMode);
        ApplicationDiagnosticData[] rtn = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatasDetails(filter);
        return rtn;
    }

    private ApplicationDiagnosticData[] getServiceEndpoints(long applicationId, long applicationComponentId) throws ServerException {
        // Always narrows to one component and never sets an exclude mode, unlike
        // getServiceEndpoints2.
        ApplicationDiagnosticDataFilter filter = getServiceEndpointFilter(applicationId, applicationComponentId);
        ApplicationDiagnosticData[] rtn = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatasDetails(filter);
        return rtn;
    }

    private HashMap<Long, ServiceEndpointPerformanceSummary> getServiceEndpointPerformanceSummaries(long applicationComponentId, TimeRangeSpecifier timeRange) throws ServerException {
        HashMap<Long, ServiceEndpointPerformanceSummary> rtn = new HashMap<Long, ServiceEndpointPerformanceSummary>();

        // Asks for summaries by component id, unlike getServiceEndpointPerformanceSummaries2,
        // which takes a full entity definition.
        ServiceEndpointPerformanceSummary[] summaries = getUIServiceLocator().getServiceEndpointManager().getServiceEndpointSummariesForApplicationComponent(applicationComponentId, timeRange);
        // Keyed by endpoint id. If two summaries share an id, the later one wins.
        for (ServiceEndpointPerformanceSummary summary : summaries) {
            rtn.put(summary.getServiceEndpointId(), summary);
        }
        return rtn;
    }

    private HashMap<Long, ServiceEndpointPerformanceSummary> getServiceEndpointPerformanceSummaries2(EntityDefinition definition, TimeRangeSpecifier timeRange) throws ServerException {
        HashMap<Long, ServiceEndpointPerformanceSummary> rtn = new HashMap<Long, ServiceEndpointPerformanceSummary>();

        // Same indexing as the component version above, with summaries fetched for any entity
        // type.
        ServiceEndpointPerformanceSummary[] summaries = getUIServiceLocator().getServiceEndpointManager().getServiceEndpointPerformanceSummaries(definition, timeRange);
        for (ServiceEndpointPerformanceSummary summary : summaries) {
            rtn.put(summary.getServiceEndpointId(), summary);
        }
        return rtn;

    }

    private ApplicationDiagnosticDataFilter getServiceEndpointFilter2(long applicationId, EntityDefinition definition, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) {
        ApplicationDiagnosticDataFilter rtn = new ApplicationDiagnosticDataFilter();
        rtn.setApplicationId(applicationId);
        rtn.setType(ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
        // Only a component entity narrows the filter. For any other type, the filter covers every
        // service endpoint of the application, while the summaries are still asked for by that
        // entity.
        if (definition.getEntityType() == EntityType.APPLICATION_COMPONENT) {
            rtn.setApplicationComponentIds(new long[]{definition.getEntityId()});
        }
        rtn.setExcludeMode(excludeMode);

        return rtn;

    }

    private ApplicationDiagnosticDataFilter getServiceEndpointFilter(long applicationId, long applicationComponentId) {
        ApplicationDiagnosticDataFilter rtn = new ApplicationDiagnosticDataFilter();
        rtn.setApplicationId(applicationId);
        rtn.setType(ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
        // Always set, so results are limited to the single given component.
        rtn.setApplicationComponentIds(new long[]{applicationComponentId});

        return rtn;
    }

    private ApplicationDiagnosticDataFilter getServiceEndpointFilter(long applicationId) {
        // No component ids are set, so this filter spans all service endpoints of the application.
        ApplicationDiagnosticDataFilter rtn = new ApplicationDiagnosticDataFilter();
        rtn.setApplicationId(applicationId);
        rtn.setType(ApplicationDiagnosticDataType.SERVICE_ENDPOINT);

        return rtn;
    }


}
