/*
 * Serves the mobile snapshots page as a JAX-RS resource, with the page shown either for a whole
 * platform or for a single mobile app. The two GET endpoints build view data: they resolve the
 * application, fetch the option lists for each filter, and attach an empty EUMMobileSnapshotQuery
 * for the client to fill in. The two POST endpoints take that query back, turn it into an
 * EventQueryScope through getEventQueryScope, and ask the EUM manager for snapshots, returning
 * them as they are or as summaries. Archiving is passed to the superclass. The only shared state
 * is the static logger and the constant call-graph values, so calls can come in any order.
 */
package com.appdynamics.ui.controllerWeb.services.eum.mobile;

import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotDataSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotListFilterData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileSnapshotListViewData;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ui.EUMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * This class represents the 'Mobile Snapshots' page in the user interface
 */
@Path("mobileSnapshotListUiService")
@UiCodeGen
public class MobileSnapshotListUiService extends AMobileUiService {

    /**
     * Logs the built query scope and the result counts at fine level, and a rejected platform at
     * severe level just before the exception is thrown.
     */
    private static Logger logger = Logger.getLogger(MobileSnapshotListUiService.class.getName());

    public static final String FILTER_NAME_HTTP_ERROR = "HTTP Error Occurred";
    public static final String FILTER_NAME_NETWORK_ERROR = "Network Error Occurred";
    public static final String FILTER_NAME_NORMAL_REQUEST_EXPERIENCE = "Normal";
    public static final String FILTER_NAME_SLOW_REQUEST_EXPERIENCE = "Slow";
    public static final String FILTER_NAME_VERY_SLOW_REQUEST_EXPERIENCE = "Very Slow";
    public static final String FILTER_NAME_STALL_REQUEST_EXPERIENCE = "Stall";
    public static final String FILTER_NAME_HAS_SERVER_SNAPSHOT_CALL_GRAPH = "Call Graph Exists";

    /**
     * When the call-graph filter is on, SERVER_SNAPSHOT_CG is matched against both of these
     * values, so snapshots with a full or a partial call graph both pass.
     */
    private static final String[] callGraphValues = { "full", "partial" };

    /**
     * Archives an event
     * @param eumArchiveRequest info about the event to archive
     * @throws ServerException
     * @throws IOException
     */
    @POST
    @Path("archiveSnapshot")
    @Produces({ MediaType.APPLICATION_JSON})
    @Consumes({ MediaType.APPLICATION_JSON})
    public EUMMobileSnapshotData archiveEvent(EUMArchiveRequest eumArchiveRequest) throws ServerException, IOException {
        // The superclass archives the event, and its result is converted into
        // EUMMobileSnapshotData so the client gets the same snapshot shape that the list endpoints
        // return.
        return EUMUtil.getEUMMobileSnapshotData(super.archiveMobileEvent(eumArchiveRequest));
    }

    /**
     * Builds the platform-wide page: the application and platform, filter option lists scoped to
     * that application and platform, and an empty query. It is the only view that fills mobile app
     * names, because the single-app view already has a fixed app. A non-numeric applicationId
     * fails in Long.parseLong with NumberFormatException.
     */
    @GET
    @Path("getPlatformViewData/{applicationId}/{platform}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileSnapshotListViewData getPlatformViewData(@PathParam("applicationId") String applicationId,
                                                              @PathParam("platform") String platform) throws ServerException {
        EUMMobileSnapshotListViewData mobileSnapshotListViewData = new EUMMobileSnapshotListViewData();

        // The application is looked up once and its id is reused for every filter lookup below, so
        // all option lists share the same application scope.
        Application application = getApplicationById(Long.parseLong(applicationId));
        mobileSnapshotListViewData.setApplication(application);
        mobileSnapshotListViewData.setPlatform(platform);

        EUMMobileSnapshotListFilterData mobileSnapshotFilterData = new EUMMobileSnapshotListFilterData();

        // Get all the mobile applications for the selected platform
        MobileApplication[] mobileApplications = getUIServiceLocator().getMobileApplicationManager().getAllMobileApplications(application.getId());
        LinkedList<MobileApplication> mobileApplicationsForThisPlatform = new LinkedList<MobileApplication>();
        // The platform comparison is exact and case-sensitive, so a path value of "ios" keeps no
        // app whose platform is "iOS". If nothing matches, the list stays empty.
        for (MobileApplication app : mobileApplications) {
            if (app.getPlatform().equals(platform)) {
                mobileApplicationsForThisPlatform.add(app);
            }
        }

        // Convert to a normal array
        MobileApplication[] appArray = mobileApplicationsForThisPlatform.toArray(new MobileApplication[mobileApplicationsForThisPlatform.size()]);

        // The mobile app name options come only from the platform-filtered apps collected above.
        // An empty array gives a filter with no choices.
        mobileSnapshotFilterData.setMobileAppNames(getTreeListParameterFor("Mobile App", appArray));
        mobileSnapshotFilterData.setCarriers(getTreeListParameterFor("Carrier", getUIServiceLocator().getEUMManager().
                getCarrierIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setConnectionTypes(getTreeListParameterFor("Connection Type", getUIServiceLocator().getEUMManager().
                getConnectionTypeIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setOsVersions(getTreeListParameterFor("OS Version", getUIServiceLocator().getEUMManager().
                getOSVersionIdentifiersForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setMobileAppVersion(getTreeListParameterFor("Mobile App Version", getUIServiceLocator().getEUMManager().
                getAppVersionIdentifiersForPlatform(application.getId(), platform)));
        // The device filter is always labelled "Model" here, whereas the single-app view switches
        // to "Manufacturer" for Android.
        mobileSnapshotFilterData.setDeviceNames(getTreeListParameterFor("Model",
                getUIServiceLocator().getEUMManager().getMobileDeviceIdentifiersForPlatform(application.getId(), platform)));
        // Request names come from the helper that does one mobile app lookup per diagnostic data
        // entry, so the cost of this call grows with the number of mobile requests in the
        // application.
        mobileSnapshotFilterData.setNetworkRequestNames(getTreeListParameterFor("Network Request Names",
                getMobileRequestNamesForPlatform(application.getId(), platform)));
        mobileSnapshotFilterData.setGeoCountries(getTreeListParameterFor("Country",
                getUIServiceLocator().getEUMManager().getCountryIdentifiersForPlatform(application.getId(), platform)));

        mobileSnapshotListViewData.setMobileSnapshotFilterData(mobileSnapshotFilterData);
        // A default query is sent with the view data. The client fills it in and posts it back to
        // getMobileSnapshots or getMobileSnapshotSummaries.
        EUMMobileSnapshotQuery mobileSnapshotQuery = new EUMMobileSnapshotQuery();
        mobileSnapshotListViewData.setMobileSnapshotQuery(mobileSnapshotQuery);
        return mobileSnapshotListViewData;
    }

    /**
     * Builds the page for a single mobile app. The platform is taken from the app record rather
     * than from the path, the options are scoped to that app, and no mobile app name list is set.
     */
    @GET
    @Path("getMobileApplicationViewData/{applicationId}/{mobileAppId}")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileSnapshotListViewData getMobileApplicationViewData(@PathParam("applicationId") String applicationId,
                                                                      @PathParam("mobileAppId") String mobileAppId) throws ServerException {
        EUMMobileSnapshotListViewData mobileSnapshotListViewData = new EUMMobileSnapshotListViewData();

        Application application = getApplicationById(Long.parseLong(applicationId));
        mobileSnapshotListViewData.setApplication(application);

        // The returned app is dereferenced right away for its platform, so mobileAppId must name
        // an existing mobile app.
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(Long.parseLong(mobileAppId));
        mobileSnapshotListViewData.setMobileApp(mobileApplication);
        mobileSnapshotListViewData.setPlatform(mobileApplication.getPlatform());

        EUMMobileSnapshotListFilterData mobileSnapshotFilterData = new EUMMobileSnapshotListFilterData();
        mobileSnapshotFilterData.setCarriers(getTreeListParameterFor("Carrier", getUIServiceLocator().getEUMManager().
                getCarrierIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
        mobileSnapshotFilterData.setConnectionTypes(getTreeListParameterFor("Connection Type", getUIServiceLocator().getEUMManager().
                getConnectionTypeIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
        mobileSnapshotFilterData.setOsVersions(getTreeListParameterFor("OS Version", getUIServiceLocator().getEUMManager().
                getOSVersionIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
        mobileSnapshotFilterData.setMobileAppVersion(getTreeListParameterFor("Mobile App Version", getUIServiceLocator().getEUMManager().
                getAppVersionIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
        // For example, an app whose platform is "Android" gets the label "Manufacturer", and an
        // "iOS" app gets "Model". The comparison is exact.
        mobileSnapshotFilterData.setDeviceNames(getTreeListParameterFor("Android".equals(mobileApplication.getPlatform()) ? "Manufacturer" : "Model",
                getUIServiceLocator().getEUMManager().getMobileDeviceIdentifiersForMobileApp(application.getId(), mobileApplication.getId(), mobileApplication.getPlatform())));
        mobileSnapshotFilterData.setNetworkRequestNames(getTreeListParameterFor("Network Request Names",
                getMobileRequestNamesForMobileApplication(application.getId(), mobileApplication.getId())));
        // Unlike the other lookups in this method, the country lookup is keyed by the mobile app
        // name, not by its id.
        mobileSnapshotFilterData.setGeoCountries(getTreeListParameterFor("Country",
                getUIServiceLocator().getEUMManager().getCountryIdentifiersForMobileApp(application.getId(), mobileApplication.getName(), mobileApplication.getPlatform())));

        mobileSnapshotListViewData.setMobileSnapshotFilterData(mobileSnapshotFilterData);
        EUMMobileSnapshotQuery mobileSnapshotQuery = new EUMMobileSnapshotQuery();
        mobileSnapshotListViewData.setMobileSnapshotQuery(mobileSnapshotQuery);
        return mobileSnapshotListViewData;
    }

    /**
     * Returns full snapshot records that match the posted query, after getEventQueryScope has
     * validated the query and turned it into a scope.
     */
    @POST
    @Path("getMobileSnapshots")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes({ MediaType.APPLICATION_JSON})
    public EUMMobileSnapshotData[] getMobileSnapshots(EUMMobileSnapshotQuery searchQuery) throws ServerException {
        EventQueryScope queryScope = getEventQueryScope(searchQuery);

        logger.fine(queryScope.toString());

        // Query for the mobile snapshots
        EUMMobileSnapshotData[] mobileSnapshots = getUIServiceLocator().getEUMManager().getMobileSnapshots(queryScope);

        // Handle no results
        if (mobileSnapshots == null || mobileSnapshots.length == 0) {
            logger.fine(String.format("Got %d mobile snapshots back", 0));
            // A null or empty result is normalized to an empty array, so callers always receive an
            // array and never null.
            return new EUMMobileSnapshotData[0];
        }

        logger.fine(String.format("Got %d mobile snapshots back", mobileSnapshots.length));
        return mobileSnapshots;
    }

    /**
     * Same query path as getMobileSnapshots, but each snapshot is wrapped in a summary with its
     * network request id resolved.
     */
    @POST
    @Path("getMobileSnapshotSummaries")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes({ MediaType.APPLICATION_JSON})
    public EUMMobileSnapshotDataSummary[] getMobileSnapshotSummaries(EUMMobileSnapshotQuery searchQuery) throws ServerException {
        EventQueryScope queryScope = getEventQueryScope(searchQuery);
        
        logger.fine(queryScope.toString());

        // Query for the mobile snapshots
        EUMMobileSnapshotData[] mobileSnapshots = getUIServiceLocator().getEUMManager().getMobileSnapshots(queryScope);

        // Handle no results
        if (mobileSnapshots == null || mobileSnapshots.length == 0) {
            logger.fine(String.format("Got %d mobile snapshots back", 0));
            return new EUMMobileSnapshotDataSummary[0];
        }

        logger.fine(String.format("Got %d mobile snapshots back", mobileSnapshots.length));

        // Convert to snapshot summaries
        EUMMobileSnapshotDataSummary[] summaries = new EUMMobileSnapshotDataSummary[mobileSnapshots.length];
        // Each summary gets its own diagnostic-data lookup through EUMUtil. The scope caps the
        // query at 600 rows, so one call can make up to 600 of these lookups.
        for (int i = 0; i < mobileSnapshots.length; i++) {
            summaries[i] = new EUMMobileSnapshotDataSummary(mobileSnapshots[i]);

            summaries[i].setNetworkRequestId(EUMUtil.findMobileRequestAddId(mobileSnapshots[i],
                    getUIServiceLocator().getApplicationDiagnosticDataManagerIternal()));

        }

        return summaries;
    }

    /**
     * Translates the UI query into an EventQueryScope: the affected entities, one event type
     * chosen by platform, a 600-row cap, the time range parsed with '|' as separator, and a list
     * of filter properties. Throws InternalServerException when the platform is missing or is
     * neither "iOS" nor "Android".
     */
    private EventQueryScope getEventQueryScope(EUMMobileSnapshotQuery searchQuery) throws ServerException {
        EventQueryScope queryScope = new EventQueryScope();

        // Affected entities
        List<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
        // Next add all the network request addIds
        if (searchQuery.getNetworkRequestNames() != null && searchQuery.getNetworkRequestNames().length > 0) {
            // Add each network request (by addId)
            for (String addId : searchQuery.getNetworkRequestNames()) {
                // The values in getNetworkRequestNames are parsed as numeric addIds, not display
                // names. A non-numeric entry throws NumberFormatException.
                long addIdLong = Long.parseLong(addId);
                affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, addIdLong));
            }
        }

        // If nothing else selected then add the whole application
        if (affectedEntities.size() == 0) {
            // For example, a query with no network request names and application id 5 gets a
            // single APPLICATION entity with id 5 as its scope.
            queryScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, searchQuery.getApplicationId())});
        } else {
            queryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
        }

        // Select event types based on the platform
        if (searchQuery.getPlatform() != null) {
            // Platform matching is exact: "iOS" selects the iOS snapshot event type, "Android"
            // selects the Android one, and any other value, such as "ios", throws.
            if (searchQuery.getPlatform().equals("iOS")) {
                queryScope.setEventTypes(new EventType[]{EventType.MOBILE_SNAPSHOT_IOS_EVENT});
            } else if (searchQuery.getPlatform().equals("Android")) {
                queryScope.setEventTypes(new EventType[]{EventType.MOBILE_SNAPSHOT_ANDROID_EVENT});
            } else {
                // Bad
                String msg = String.format("Unknown platform '%s' specified", searchQuery.getPlatform());
                logger.severe(msg);
                throw new InternalServerException(msg);
            }
        } else {
            // Bad
            String msg = String.format("Platform not specified");
            logger.severe(msg);
            throw new InternalServerException(msg);
        }

        // Set the max rows
        queryScope.setMaxRows(600);

        // Time range
        queryScope.setTimeRange(this.getTimeRangeFromUrlParam(searchQuery.getTimeRangeString(), "\\|"));

        // Mobile app filter
        MobileApplication mobileApplication = searchQuery.getMobileAppId() == 0 ? null :
                getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(searchQuery.getMobileAppId());

        // Next set up the filter criteria...
        List<FilterProperty> filterProperties = new ArrayList<FilterProperty>();

        // Add common filters
        this.addCommonMobileFilterProperties(filterProperties, searchQuery, mobileApplication);

        // Network Request URL
        filterProperties.add(getStringFilterProperty("Network Request URL", searchQuery.getNetworkRequestUrls()));

        // HTTP Error
        ArrayList<String> errorTypeValues = new ArrayList<String>();
        // Each of these Boolean flags may be null, and null counts the same as false. The null
        // check also guards the unboxing.
        if (searchQuery.getHttpError() != null && searchQuery.getHttpError()) {
            errorTypeValues.add(EUMCloudMobileEventConstants.HTTP_ERROR);
        }
        if (searchQuery.getNetworkError() != null && searchQuery.getNetworkError()) {
            errorTypeValues.add(EUMCloudMobileEventConstants.NETWORK_ERROR);
        }

        // Add error type filter
        if (errorTypeValues != null && errorTypeValues.size() > 0) {
            // The key used here is the browser ERROR_TYPE constant, with the mobile error
            // constants as its values. For example, with both flags true the equals filter holds
            // both HTTP_ERROR and NETWORK_ERROR.
            filterProperties.add(FilterProperty.createEquals(EUMCloudBrowserEventConstants.ERROR_TYPE,
                    errorTypeValues.toArray(new String[errorTypeValues.size()])));
        } else {
            // With no error flag set, the same key is still added through createNone, so the error
            // type property is present in every scope.
            filterProperties.add(FilterProperty.createNone(EUMCloudBrowserEventConstants.ERROR_TYPE, NameValuePairType.STRING));
        }

        // Request Experience
        ArrayList<String> requestExperienceValues = new ArrayList<String>();
        // Each true experience flag adds one constant. For example, slow and stall both true give
        // an equals filter with PAGE_UX_SLOW and PAGE_UX_STALL.
        if (searchQuery.getNormalRequestExperience() != null && searchQuery.getNormalRequestExperience()) {
            requestExperienceValues.add(EUMCloudEventConstants.PAGE_UX_NORMAL);
        }
        if (searchQuery.getSlowRequestExperience() != null && searchQuery.getSlowRequestExperience()) {
            requestExperienceValues.add(EUMCloudEventConstants.PAGE_UX_SLOW);
        }
        if (searchQuery.getVerySlowRequestExperience() != null && searchQuery.getVerySlowRequestExperience()) {
            requestExperienceValues.add(EUMCloudEventConstants.PAGE_UX_VERY_SLOW);
        }
        if (searchQuery.getStallRequestExperience() != null && searchQuery.getStallRequestExperience()) {
            requestExperienceValues.add(EUMCloudEventConstants.PAGE_UX_STALL);
        }
        if (requestExperienceValues != null && requestExperienceValues.size() > 0) {
            filterProperties.add(FilterProperty.createEquals(EUMCloudMobileEventConstants.NETWORK_REQUEST_EXPERIENCE,
                    requestExperienceValues.toArray(new String[requestExperienceValues.size()])));
        } else {
            // With no experience flag set, NETWORK_REQUEST_EXPERIENCE is still added through
            // createNone, in the same way as the error type.
            filterProperties.add(FilterProperty.createNone(EUMCloudMobileEventConstants.NETWORK_REQUEST_EXPERIENCE, NameValuePairType.STRING));
        }

        // Server Snapshot Call Graph
        if (searchQuery.getSnapshotCallGraphExists() != null && searchQuery.getSnapshotCallGraphExists()) {
            // Passes the shared two-value array, so a true flag matches full or partial call
            // graphs.
            filterProperties.add(FilterProperty.createEquals(EUMCloudEventConstants.SERVER_SNAPSHOT_CG, callGraphValues));
        } else {
            filterProperties.add(FilterProperty.createNone(EUMCloudEventConstants.SERVER_SNAPSHOT_CG, NameValuePairType.STRING));
        }

        // The platform cannot be null here, because the checks above have already thrown for null
        // and unknown platforms. Only Android scopes request the device model field.
        if (searchQuery.getPlatform().equals("Android")) {
            filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.DEVICE_MODEL, (String[]) null));
        }

        // These are the fields that need to be queried for the snapshot list, so place in the filter with null value
        // so that we ask for them in the query
        filterProperties.add(getLongFilterProperty(EUMCloudMobileEventConstants.HTTP_STATUS_CODE, null));
        filterProperties.add(getStringFilterProperty(EUMCloudMobileEventConstants.NETWORK_ERROR, (String[]) null));
        // "Network Request URL" already appears above with the user's URL values, and this adds a
        // second, null-valued entry under the same name.
        filterProperties.add(getStringFilterProperty("Network Request Name", (String[]) null));
        filterProperties.add(getStringFilterProperty("Network Request URL", (String[]) null));
        filterProperties.add(getLongFilterProperty(EUMCloudMobileEventConstants.NETWORK_REQUEST_TIME, null));
        filterProperties.add(getStringFilterProperty(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID, (String[]) null));
        // Response and request content length
        filterProperties.add(getLongFilterProperty("responseContentLength", null));
        filterProperties.add(getLongFilterProperty("requestContentLength", null));
        
        // Requesting the mobile app id and network request id fields gives each returned snapshot
        // its identifiers.
        filterProperties.add(getLongFilterProperty(EUMCloudMobileEventConstants.MOBILE_APP_ID, null));
        filterProperties.add(getLongFilterProperty(EUMCloudMobileEventConstants.NETWORK_REQUEST_ID, null));
        filterProperties.add(getStringFilterProperty(EUMCloudBrowserEventConstants.USER_DATA, (String[]) null));

        // Set the filter
        queryScope.setFilterProperties(filterProperties.toArray(new FilterProperty[filterProperties.size()]));
        // The scope is complete here, and both POST endpoints pass it unchanged to the EUM
        // manager.
        return queryScope;
    }

    /**
     * Returns all the mobile request types whose mobile application is on the given platform.
     * @param applicationId the application to fetch them for
     * @return
     * @throws ServerException
     */
    private ApplicationDiagnosticData[] getMobileRequestNamesForPlatform(long applicationId, String platform) throws ServerException {
        // Fetches every MOBILE_REQUEST diagnostic data entry for the application, then keeps those
        // whose owning mobile app is on the given platform. Filtering happens here, one app lookup
        // per entry, not in the diagnostic data filter.
        ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
        applicationDiagnosticDataFilter.setApplicationId(applicationId);
        String[] typesFilter = {ApplicationDiagnosticDataType.MOBILE_REQUEST.toString()};
        applicationDiagnosticDataFilter.setTypes(typesFilter);
        ApplicationDiagnosticData[] mobileRequests = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(applicationDiagnosticDataFilter);

        ArrayList<ApplicationDiagnosticData> results = new ArrayList<ApplicationDiagnosticData>();
        // For all the mobile requests we have
        for (ApplicationDiagnosticData mobileRequest : mobileRequests) {
            // The entity id of each diagnostic data entry is used as a mobile app id to find the
            // app the request belongs to.
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileRequest.getEntityDefinition().getEntityId());
            // Entries whose app cannot be found are skipped, and the platform comparison is exact
            // and case-sensitive.
            if (mobileApplication != null && mobileApplication.getPlatform().equals(platform)) {
                results.add(mobileRequest);
            }
        }

        // Buh, convert to array
        return results.toArray(new ApplicationDiagnosticData[results.size()]);
    }

    /**
     * Returns all the mobile request types for a given mobile application.
     * @param applicationId the application to fetch them for
     * @return
     * @throws ServerException
     */
    private ApplicationDiagnosticData[] getMobileRequestNamesForMobileApplication(long applicationId, long mobileAppId) throws ServerException {
        // Fetches the same application-wide list of mobile requests as the platform helper, but
        // keeps only those owned by mobileAppId.
        ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
        applicationDiagnosticDataFilter.setApplicationId(applicationId);
        String[] typesFilter = {ApplicationDiagnosticDataType.MOBILE_REQUEST.toString()};
        applicationDiagnosticDataFilter.setTypes(typesFilter);
        ApplicationDiagnosticData[] mobileRequests = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(applicationDiagnosticDataFilter);
        ArrayList<ApplicationDiagnosticData> results = new ArrayList<ApplicationDiagnosticData>();
        // For all the mobile requests we have
        for (ApplicationDiagnosticData mobileRequest : mobileRequests) {
            MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileRequest.getEntityDefinition().getEntityId());
            // Entries whose owning app cannot be found are dropped, and the rest are matched by
            // numeric id.
            if (mobileApplication != null && mobileApplication.getId() == mobileAppId) {
                results.add(mobileRequest);
            }
        }

        // Buh, convert to array
        return results.toArray(new ApplicationDiagnosticData[results.size()]);
    }
}
