/*
 * Serves the browser snapshot list screen as a set of JSON endpoints, and reaches every manager
 * through getUIServiceLocator. getViewData reuses getDefaultFilters to pair an application with
 * its filter choices. getSnapshots checks the web license, parses the time range and passes the
 * query to getSnapshotQueryScope, which turns the filter DTO into entities and FilterProperty
 * objects through getCurrentFilterProperties and getAdvancedPropertyFilters. getPendingSynthetic
 * builds list items straight from the latest synthetic statuses and does not run an event query.
 * deleteSnapshot and archiveSnapshot change stored events, the latter by calling archiveEvent once
 * per request, and no instance state is kept between calls.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudEventConstants;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.ui.api.eum.common.EUMArchiveRequest;
import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMBaseFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotListData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotListFilters;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSnapshotListItem;
import com.appdynamics.ui.controllerWeb.dto.filter.IconSelectOption;
import com.appdynamics.ui.controllerWeb.dto.view.AAppFilterViewData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EUMFilterUtil;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * UI service for the browser snapshot list. It serves view data, default filters, snapshot
 * queries, pending synthetic runs, deletion and archiving.
 */
@Path("browserSnapshotList")
@UiCodeGen
public class BrowserSnapshotListUiService extends AUiService {

    /**
     * Shared by all instances of the class; only isWebProEnabled writes to it, and only when the
     * license lookup fails.
     */
    private static Logger logger = Logger.getLogger(BrowserSnapshotListUiService.class.getName());

    /**
     * Calls getDefaultFilters directly as a plain method rather than over HTTP, so the application
     * and the filters are built from the same query and the same application id.
     */
    @Path("getView")
    @POST
    @Consumes( {MediaType.APPLICATION_JSON})
    @Produces( {MediaType.APPLICATION_JSON})
    public AAppFilterViewData getViewData(EUMBaseQuery query)
            throws ServerException {

        // The view data pairs the application with its default filters.
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(query.getApplicationId());
        // Any ServerException from the three filter lookups propagates out of getViewData
        // unchanged.
        EUMBrowserSnapshotListFilters filters = getDefaultFilters(query);
        AAppFilterViewData viewData = new AAppFilterViewData();
        viewData.setApplication(application);
        viewData.setFilters(filters);
        return viewData;
    }

    /**
     * Builds the choices the filter panel offers from three lookups keyed by the query's
     * application id: diagnostic data of the EUM types, device identifiers and browser
     * identifiers. It serves both as an endpoint and as a helper for getViewData.
     */
    @Path("getDefaultFilters")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public EUMBrowserSnapshotListFilters getDefaultFilters(EUMBaseQuery query)
            throws ServerException {

        ApplicationDiagnosticDataFilter addFilter = new ApplicationDiagnosticDataFilter();
        addFilter.setApplicationId(query.getApplicationId());
        // The ADD filter is limited to the names of all EUM ADD types.
        Collection<ADDType> eumADDTypes = EUMCloudManagerADDHelper.getAllEumAddTypes();
        // The array is sized from the collection and filled in iteration order, so i ends equal to
        // the array length; an empty collection gives an empty array.
        String[] addTypeStrings = new String[eumADDTypes.size()];
        Iterator<ADDType> it = eumADDTypes.iterator();
        int i = 0;
        while (it.hasNext()) {
            addTypeStrings[i] = it.next().name();
            i++;
        }
        addFilter.setTypes(addTypeStrings);
        ApplicationDiagnosticData[] adds = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(addFilter);
        // The two identifier lookups use the same application id as the diagnostic data filter
        // above.
        EUMIdentifer[] devices = getUIServiceLocator().getEUMManager().getDeviceIdentifiers(query.getApplicationId());
        EUMIdentifer[] browsers = getUIServiceLocator().getEUMManager().getBrowserIdentifiers(query.getApplicationId());
        // The constructor takes browsers before devices, the reverse of the order they are
        // fetched.
        EUMBrowserSnapshotListFilters filters = new EUMBrowserSnapshotListFilters(adds, browsers, devices);
        return filters;
    }

    /**
     * Returns browser snapshots that match the query's time range and filter DTO, converted to
     * list items for the query's application.
     */
    @Path("getSnapshots")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public EUMBrowserSnapshotListData getSnapshots(EUMBaseFilterQuery query)throws ServerException {

        // Created before the license check, so an unlicensed account still gets a non-null
        // response object with no snapshots in it.
        EUMBrowserSnapshotListData listData = new EUMBrowserSnapshotListData();
        // Without a PRO web license the response carries no snapshots at all; the time range and
        // filters are not even read.
        if (isWebProEnabled()) {
            // The same "[.]" argument is passed here, in getPendingSynthetic and in
            // deleteSnapshot, so all three read the time range string the same way.
            TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "[.]");
            EventQueryScope queryScope = getSnapshotQueryScope(query, timeRangeSpecifier);
            // The scope built above caps this query at 600 rows.
            EUMSnapshotData[] snapshots = getUIServiceLocator().getEUMManager().getSnapshots(queryScope);
            if (snapshots != null) {
                // Each snapshot becomes a list item tagged with the query's application id.
                listData.setSnapshots(EUMSnapshotListItem.getListItemsFromSnapshots(snapshots, query.getApplicationId()));
            }
        }
        return listData;
    }
    
    /**
     * Service fetches latest 50 pending synthetic snapshots.  Filters out any outside specified time range.
     */
    @Path("getPendingSynthetic")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public EUMBrowserSnapshotListData getPendingSynthetic(EUMBaseFilterQuery query)throws ServerException {
        // Every exception thrown inside this block is rethrown as a UiServiceException, so callers
        // of this endpoint see a single exception type.
        try {
            EUMBrowserSnapshotListData listData = new EUMBrowserSnapshotListData();
            TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.getTimeRangeString(), "[.]");
            // Only the plain TimeRange is used here, for the in-memory create time check below;
            // the specifier is never passed to the manager.
            TimeRange timeRange = timeRangeSpecifier.getTimeRange();
            // Only the latest 50 on-demand synthetic statuses are fetched, so older pending ones
            // never show even inside the range.
            EUMSyntheticEventStatus[] syntheticEventStatuses = getUIServiceLocator().getEUMManager().getLatestOnDemandSyntheticEventsStats(query.getApplicationId(), 50);
            // Holds only the statuses that pass the null and range checks, kept in the order the
            // manager returned them.
            ArrayList<EUMSnapshotListItem> pendingSyntheticSnapshots = new ArrayList<EUMSnapshotListItem>();
            // If the manager returns a null array, reading its length throws NullPointerException,
            // and the generic catch below turns that into a UiServiceException.
            for (int i = 0; i < syntheticEventStatuses.length; i++) {
                EUMSyntheticEventStatus syntheticStatus = syntheticEventStatuses[i];
                // Null entries are skipped, and the create time must lie within the range, ends
                // included.
                if (syntheticStatus != null && timeRangeContainsDate(timeRange, new Date(syntheticStatus.getCreateTimeMS()))) {
                    // Each status that passes the checks gets a new list item; any field not set
                    // below keeps the item's default value.
                    EUMSnapshotListItem pendingSnapshot = new EUMSnapshotListItem();
                    // The list item id is the hash code of the measurement id string. The full
                    // string is kept separately as the synthetic measurement id.
                    pendingSnapshot.setId(syntheticStatus.getId().getId().hashCode());
                    // The whole status object is attached as well, alongside the fields copied out
                    // of it below.
                    pendingSnapshot.setSyntheticEventStatus(syntheticStatus);
                    // The spec, its browser and its location must all be non-null, or these reads
                    // throw and the request fails through the generic catch.
                    pendingSnapshot.setPageUrl(syntheticStatus.getSpec().getUrl());
                    pendingSnapshot.setBrowser(syntheticStatus.getSpec().getBrowser().getName());
                    // Every pending synthetic item reports these fixed device and OS values
                    // whatever its spec says.
                    pendingSnapshot.setDevice("Computer");
                    pendingSnapshot.setDeviceOS("Windows");
                    // The location's state is stored as the item's region.
                    pendingSnapshot.setGeoCountry(syntheticStatus.getSpec().getLocation().getCountry());
                    pendingSnapshot.setGeoRegion(syntheticStatus.getSpec().getLocation().getState());
                    pendingSnapshot.setGeoCity(syntheticStatus.getSpec().getLocation().getCity());
                    // Unlike the int id set above, this keeps the exact measurement id string,
                    // which cannot be recovered from its hash code.
                    pendingSnapshot.setSynthMeasurementId(syntheticStatus.getId().getId());
                    // The item's time is the same create time that passed the range check above.
                    pendingSnapshot.setTime(new Date(syntheticStatus.getCreateTimeMS()));
                    pendingSnapshot.setApplicationId(query.getApplicationId());
                    // Page type is set to an empty string rather than left unset.
                    pendingSnapshot.setPageType("");
                    pendingSyntheticSnapshots.add(pendingSnapshot);
                }
            }
            // An empty result still yields an empty array, whereas getSnapshots leaves the
            // snapshots unset when the manager returns null.
            listData.setSnapshots(pendingSyntheticSnapshots.toArray(new EUMSnapshotListItem[pendingSyntheticSnapshots.size()]));
            return listData;
        } catch (UserFriendlyServerException e) {
            // This catch must stay ahead of the generic one. It carries over the message key and
            // the localization bundle along with the message and the cause.
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);
        } catch (Exception e) {
            // Any other exception passes on only its message and its cause; the caught exception
            // itself does not become the cause of the new one.
            throw new UiServiceException(e.getMessage(), e.getCause(), false);
        }
    }
    
    /**
     * Both ends are inclusive. With start 1000 and end 2000, dates at 1000 and 2000 match, and 999
     * and 2001 do not.
     */
    private boolean timeRangeContainsDate(TimeRange timeRange, Date date) {
        // Compares epoch milliseconds from getTime, so neither Date's time zone matters. Both ends
        // of the range must be non-null.
        if (date.getTime() < timeRange.getStartTime().getTime()) {
            return false;
        }
        if (date.getTime() > timeRange.getEndTime().getTime()) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the given snapshots within the time range taken from the path, and returns the count
     * from the event manager. The body must be a non-null id array because the for-each reads it
     * directly. An empty array skips the synthetic deletions but still calls deleteEvents with no
     * ids.
     */
    @POST
    @Path("deleteSnapshots/{applicationId}/{timeRange}")
    @Consumes({MediaType.APPLICATION_JSON})
    public int deleteSnapshot(long[] snapshotIds,
            @PathParam("applicationId") long applicationId,
            @PathParam("timeRange") String timeRangeString) throws ServerException, IOException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString, "[.]");
        // The synthetic measurement for each id is deleted before the events are deleted in one
        // call. The return value is the count from deleteEvents.
        for (long snapshotId : snapshotIds) {
            // Each call uses the application id from the path. If one call throws, the loop stops:
            // earlier ids have already lost their synthetic measurements, but no events are
            // deleted, because deleteEvents runs only after the loop.
            getUIServiceLocator().getEUMCloudManager().deleteSyntheticMeasurementBySnapshotId(applicationId, snapshotId);
        }
        // The parsed time range applies only to this call, not to the synthetic deletions above.
        return getUIServiceLocator().getEventManager().deleteEvents(snapshotIds, timeRangeSpecifier);
    }

    /**
     * Archives each requested event in array order and returns nothing; the summaries that
     * archiveEvent returns are discarded.
     */
    @POST
    @Path("archiveSnapshots")
    @Consumes({MediaType.APPLICATION_JSON})
    public void archiveSnapshot(EUMArchiveRequest[] eumArchiveRequest) throws ServerException, IOException {
        // A null request array does nothing.
        if (eumArchiveRequest != null) {
            for (EUMArchiveRequest request : eumArchiveRequest) {
                // An exception from one request stops the loop, and the requests handled before it
                // stay archived.
                archiveEvent(request);
            }
        }
    }

    /**
     * Translates the filter DTO into an EventQueryScope made of the entities to search, the time
     * range, the filter properties and the event type, plus a row cap and the archived flag.
     */
    private EventQueryScope getSnapshotQueryScope(EUMBaseFilterQuery query,
            TimeRangeSpecifier timeRangeSpecifier) {
        // The query's filters must be an EUMBrowserSnapshotListFilters, or this cast throws
        // ClassCastException.
        EUMBrowserSnapshotListFilters filters = (EUMBrowserSnapshotListFilters) query.getFilters();
        EventQueryScope queryScope = new EventQueryScope();
        // check for specific pages
        ArrayList<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
        // Pages are skipped when the values array is null or empty; getPages itself must return a
        // non-null object.
        if (filters.getPages().getValues() != null && filters.getPages().getValues().length > 0) {
            for (IconSelectOption option : filters.getPages().getValues()) {
                // Each selected page value must be a String holding a long ADD id, or the cast or
                // parseLong throws.
                long addId = Long.parseLong((String) option.getValue());
                // For example, a selected page whose value is "42" yields an
                // APPLICATION_DIAGNOSTIC_DATA entity with id 42. Several pages give one entity
                // each, in the order they were selected.
                affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, addId));
            }
        }
        // With no pages selected, the scope falls back to the whole application.
        if (affectedEntities.size() == 0) {
            // For example, with no pages selected for application 7, the scope gets a single
            // APPLICATION entity with id 7.
            affectedEntities.add(new EntityDefinition(EntityType.APPLICATION, query.getApplicationId()));
        }
        queryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
        // The specifier that getSnapshots parsed is passed in unchanged.
        queryScope.setTimeRange(timeRangeSpecifier);
        // At most 600 rows are returned for one query.
        queryScope.setMaxRows(600);
         // get archived
        queryScope.setArchived(((EUMBrowserSnapshotListFilters) query.getFilters()).getArchived().getValue());
        // get snapshot properties
        Collection<FilterProperty> filterProperties = EUMFilterUtil.getDefaultSnapshotFilters();
        // The collection from getDefaultSnapshotFilters must accept additions, since the current
        // filters are appended to it.
        filterProperties.addAll(getCurrentFilterProperties(filters));
        // The defaults come first in the array, followed by the current filters in the order
        // getCurrentFilterProperties builds them.
        queryScope.setFilterProperties(filterProperties.toArray(new FilterProperty[filterProperties.size()]));
        // set event type
        ArrayList<EventType> eventTypes = new ArrayList<EventType>();
        // Only browser events are queried.
        eventTypes.add(EventType.EUM_CLOUD_BROWSER_EVENT);
        // The array always holds exactly one event type.
        queryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
        return queryScope;
    }

    /**
     * Reads the BROWSER_RUM license module for the current account and reports whether its edition
     * is PRO. Only getSnapshots calls it, so the results of getPendingSynthetic do not depend on
     * the license.
     */
    private boolean isWebProEnabled() throws UiServiceException {

        boolean isWebProEnabled = false;
        try {
            // A missing BROWSER_RUM module counts as not enabled. Only a present module with PRO
            // edition enables snapshots.
            Optional<AccountLicenseModule> webLicenseModule = getUIServiceLocator().getLicenseModules().get(getCurrentAccount().getId(), "BROWSER_RUM");
            // isPresent is tested first and && short-circuits, so get() is never called on an
            // absent Guava Optional, where it would throw IllegalStateException.
            isWebProEnabled = webLicenseModule.isPresent() && webLicenseModule.get().getEdition().equals(LicenseEdition.PRO);
        } catch (ServerException serverException) {
            // The exception message is appended directly after the fixed prefix text.
            logger.severe("Encountered server exception fetching license type." + serverException.getMessage());
            serverException.printStackTrace();
            // A failed license lookup is logged and surfaces as a UiServiceException instead of
            // being treated as not enabled.
            throw new UiServiceException("Error reading EUM license type.", serverException);
        }
        return isWebProEnabled;
    }

    /**
     * Builds the filter properties in a fixed order: experience, resource timing, errors, timings,
     * server snapshot and server error, browsers, devices, geography, and finally the advanced
     * text fields from getAdvancedPropertyFilters. Each section adds a property only when its
     * controls are set, so with every control unset the list can be empty.
     */
    private ArrayList<FilterProperty> getCurrentFilterProperties(EUMBrowserSnapshotListFilters filters) {
        ArrayList<FilterProperty> selectedFilterProperties = new ArrayList<FilterProperty>();
        // A single UX property lists every checked experience level; with none checked, no UX
        // property is added.
        if (filters.getUserExperienceNormal().getValue() || filters.getUserExperienceStall().getValue()
                || filters.getUserExperienceSlow().getValue() || filters.getUserExperienceVerySlow().getValue()) {
            FilterProperty uxFilterProp = new FilterProperty();
            uxFilterProp.setPropertyName(EUMCloudBrowserEventConstants.PAGE_UX);
            uxFilterProp.setPropertyType(NameValuePairType.STRING);
            uxFilterProp.setOperator(FilterPropertyOperator.EQUALS);
            ArrayList<String> stringValues = new ArrayList<String>();
            // Values are added in the order normal, slow, very slow, stall, which differs from the
            // order of the test above. For example, with normal and stall checked, one EQUALS
            // property is added with the values PAGE_UX_NORMAL and PAGE_UX_STALL.
            if (filters.getUserExperienceNormal().getValue()) {
                stringValues.add(EUMCloudEventConstants.PAGE_UX_NORMAL);
            }
            if (filters.getUserExperienceSlow().getValue()) {
                stringValues.add(EUMCloudEventConstants.PAGE_UX_SLOW);
            }
            if (filters.getUserExperienceVerySlow().getValue()) {
                stringValues.add(EUMCloudEventConstants.PAGE_UX_VERY_SLOW);
            }
            if (filters.getUserExperienceStall().getValue()) {
                stringValues.add(EUMCloudEventConstants.PAGE_UX_STALL);
            }
            uxFilterProp.setStringValues(stringValues.toArray(new String[stringValues.size()]));
            selectedFilterProperties.add(uxFilterProp);
        }
        // A single checkbox controls this filter, and when it is checked one CONTAINS property is
        // added.
        if (filters.getResourceTimingData().getValue()) {
            FilterProperty resourceTimingFilterProp = new FilterProperty();
            resourceTimingFilterProp.setPropertyName(EUMCloudBrowserEventConstants.RESOURCE_TIMING);
            resourceTimingFilterProp.setPropertyType(NameValuePairType.STRING);
            resourceTimingFilterProp.setOperator(FilterPropertyOperator.CONTAINS);
            // This matches events whose resource timing value contains "{".
            resourceTimingFilterProp.setStringValues(new String[]{"{"});
            selectedFilterProperties.add(resourceTimingFilterProp);
        }
        //error filtering
        Boolean isFilteringOnErrorProperties = false;
        // The error property is always built, but it joins the list only when at least one error
        // checkbox is set. With both checked, one EQUALS property holds the script and Ajax error
        // types; with neither checked, no error property is added.
        FilterProperty errorFilterProp = new FilterProperty();
        errorFilterProp.setPropertyName(EUMCloudBrowserEventConstants.ERROR_TYPE);
        errorFilterProp.setPropertyType(NameValuePairType.STRING);
        errorFilterProp.setOperator(FilterPropertyOperator.EQUALS);
        ArrayList<String> errorStringValues = new ArrayList<String>();
        if(filters.getJavascriptError().getValue()){
            errorStringValues.add(EUMCloudBrowserEventConstants.ERROR_TYPE_SCRIPT);
            isFilteringOnErrorProperties = true;
        }
        if(filters.getAjaxError().getValue()){
            errorStringValues.add(EUMCloudBrowserEventConstants.ERROR_TYPE_AJAX);
            isFilteringOnErrorProperties = true;
        }
        if(isFilteringOnErrorProperties){
            selectedFilterProperties.add(errorFilterProp);
        }
        // The values are set after the property may have joined the list, and they still take
        // effect because the list holds the same object.
        errorFilterProp.setStringValues(errorStringValues.toArray(new String[errorStringValues.size()]));
        //timing filtering
        if (filters.getEndUserResponseTime().isEnabled()) {
            // Each timing filter builds its own property from the event field name passed in here;
            // a disabled timing filter adds nothing.
            selectedFilterProperties.add(filters.getEndUserResponseTime().getFilterProperty(EUMCloudBrowserEventConstants.END_USER_TIME));
        }
        if (filters.getFirstByteTime().isEnabled()) {
            selectedFilterProperties.add(filters.getFirstByteTime().getFilterProperty(EUMCloudBrowserEventConstants.FIRST_BYTE_TIME));
        }
        if (filters.getVisuallyCompleteTime().isEnabled()) {
            selectedFilterProperties.add(filters.getVisuallyCompleteTime().getFilterProperty(EUMCloudBrowserEventConstants.VISUALLY_COMPLETE_TIME));
        }
        if(filters.getPageCompleteTime().isEnabled()) {
            selectedFilterProperties.add(filters.getPageCompleteTime().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_COMPLETE_TIME));
        }
        if(filters.getFrontEndTime().isEnabled()) {
            selectedFilterProperties.add(filters.getFrontEndTime().getFilterProperty(EUMCloudBrowserEventConstants.FRONT_END_TIME));
        }
        if(filters.getDomBuildingTime().isEnabled()) {
            // The getter names and the event field constants differ here and in the next pair: DOM
            // building time filters DOCUMENT_READY_TIME, and resource fetch time filters
            // PAGE_RENDER_TIME. The constant passed in is what decides which event field gets
            // filtered.
            selectedFilterProperties.add(filters.getDomBuildingTime().getFilterProperty(EUMCloudBrowserEventConstants.DOCUMENT_READY_TIME));
        }
        if(filters.getResourceFetchTime().isEnabled()) {
            selectedFilterProperties.add(filters.getResourceFetchTime().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_RENDER_TIME));
        }
        if (filters.getServerSnapshotExists().getValue()) {
            FilterProperty serverCallGraphFilterProperty = new FilterProperty();
            serverCallGraphFilterProperty.setPropertyName(EUMCloudEventConstants.SERVER_SNAPSHOT_CG);
            serverCallGraphFilterProperty.setPropertyType(NameValuePairType.STRING);
            serverCallGraphFilterProperty.setOperator(FilterPropertyOperator.EQUALS);
            // Either a full or a partial server call graph satisfies this filter.
            serverCallGraphFilterProperty.setStringValues(new String[]{"full", "partial"});
            selectedFilterProperties.add(serverCallGraphFilterProperty);
        }
        if (filters.getServerErrorOccurred().getValue()) {
            FilterProperty serverErrorProperty = new FilterProperty();
            serverErrorProperty.setPropertyName(EUMCloudEventConstants.SERVER_SNAPSHOT_ERROR);
            serverErrorProperty.setPropertyType(NameValuePairType.STRING);
            serverErrorProperty.setOperator(FilterPropertyOperator.EQUALS);
            // The server error flag is matched as the text "true" with EQUALS, not as a boolean.
            serverErrorProperty.setStringValues(new String[]{"true"});
            selectedFilterProperties.add(serverErrorProperty);
        }
        //browser filtering
        if (filters.getBrowsers().getValues() != null && filters.getBrowsers().getValues().length > 0) {
            // Browser names and versions collect into separate lists and become separate
            // properties. For example, "TYPE_BROWSER|Safari" and "TYPE_BROWSER_VERSION|Chrome 45"
            // give BROWSER values Safari and Chrome, and BROWSER_VERSION value 45.
            ArrayList<String> browsers = new ArrayList<String>();
            ArrayList<String> browserVersions = new ArrayList<String>();
            for (IconSelectOption browser : filters.getBrowsers().getValues()) {
                String browserString = (String) browser.getValue();
                // Each option value must hold "|" between a type and a value. Without one, indexOf
                // gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
                int splitterIndex = browserString.indexOf("|");
                // Only the first "|" splits the string, so the value may itself contain "|". For
                // example, "TYPE_BROWSER|Firefox" gives type "TYPE_BROWSER" and value "Firefox".
                String type = browserString.substring(0, splitterIndex);
                String value = browserString.substring(splitterIndex + 1, browserString.length());
                // Types other than the two handled here are dropped without error.
                if (type.equals("TYPE_BROWSER")) {
                    browsers.add(value);
                } else if (type.equals("TYPE_BROWSER_VERSION")) {
                    // A version entry splits at its last space, so "TYPE_BROWSER_VERSION|Chrome
                    // 45" adds "Chrome" to browsers and "45" to versions. A value with no space
                    // throws.
                    browsers.add(value.substring(0, value.lastIndexOf(" ")));
                    browserVersions.add(value.substring(value.lastIndexOf(" ") + 1, value.length()));
                }
            }
            // If every option has an unhandled type, both lists stay empty and no browser property
            // is added.
            if (browsers.size() > 0) {
                FilterProperty browserProperty = new FilterProperty();
                browserProperty.setPropertyName(EUMCloudBrowserEventConstants.BROWSER);
                browserProperty.setPropertyType(NameValuePairType.STRING);
                browserProperty.setOperator(FilterPropertyOperator.EQUALS);
                browserProperty.setStringValues(browsers.toArray(new String[browsers.size()]));
                selectedFilterProperties.add(browserProperty);
            }
            if (browserVersions.size() > 0) {
                FilterProperty browserVersionProperty = new FilterProperty();
                browserVersionProperty.setPropertyName(EUMCloudBrowserEventConstants.BROWSER_VERSION);
                browserVersionProperty.setPropertyType(NameValuePairType.STRING);
                browserVersionProperty.setOperator(FilterPropertyOperator.EQUALS);
                browserVersionProperty.setStringValues(browserVersions.toArray(new String[browserVersions.size()]));
                selectedFilterProperties.add(browserVersionProperty);
            }
        }
        // device filtering
        if (filters.getDevices().getValues() != null && filters.getDevices().getValues().length > 0) {
            // Device options use the same "type|value" layout as browser options and split at the
            // first "|" in the same way.
            ArrayList<String> devices = new ArrayList<String>();
            ArrayList<String> deviceCategories = new ArrayList<String>();
            for (IconSelectOption device : filters.getDevices().getValues()) {
                String deviceString = (String) device.getValue();
                int splitterIndex = deviceString.indexOf("|");
                String type = deviceString.substring(0, splitterIndex);
                String value = deviceString.substring(splitterIndex + 1, deviceString.length());
                // Only TYPE_OS and TYPE_DEVICE_TYPE are read; any other type is ignored.
                if (type.equals("TYPE_OS")) {
                    // TYPE_OS values go into the list named devices and end up in the DEVICE_OS
                    // property, while TYPE_DEVICE_TYPE values end up in the DEVICE property. For
                    // example, "TYPE_OS|Linux" gives a DEVICE_OS property with the single value
                    // Linux.
                    devices.add(value);
                } else if (type.equals("TYPE_DEVICE_TYPE")) {
                    deviceCategories.add(value);
                }
            }
            if (devices.size() > 0) {
                FilterProperty deviceProperty = new FilterProperty();
                deviceProperty.setPropertyName(EUMCloudBrowserEventConstants.DEVICE_OS);
                deviceProperty.setPropertyType(NameValuePairType.STRING);
                deviceProperty.setOperator(FilterPropertyOperator.EQUALS);
                deviceProperty.setStringValues(devices.toArray(new String[devices.size()]));
                selectedFilterProperties.add(deviceProperty);
            }
            if (deviceCategories.size() > 0) {
                FilterProperty deviceCategoryProperty = new FilterProperty();
                deviceCategoryProperty.setPropertyName(EUMCloudBrowserEventConstants.DEVICE);
                deviceCategoryProperty.setPropertyType(NameValuePairType.STRING);
                deviceCategoryProperty.setOperator(FilterPropertyOperator.EQUALS);
                deviceCategoryProperty.setStringValues(deviceCategories.toArray(new String[deviceCategories.size()]));
                selectedFilterProperties.add(deviceCategoryProperty);
            }
        }
        //geo filtering
        if (!filters.getGeoCountry().getValue().equals("")) {
            // Geo values must be non-null Strings, because equals is called on them and they are
            // cast. Any non-empty text adds one CONTAINS property holding that single value.
            FilterProperty countryFilterProperty = new FilterProperty();
            countryFilterProperty.setPropertyName(EUMCloudEventConstants.GEO_COUNTRY);
            countryFilterProperty.setPropertyType(NameValuePairType.STRING);
            countryFilterProperty.setOperator(FilterPropertyOperator.CONTAINS);
            countryFilterProperty.setStringValues(new String[]{(String) filters.getGeoCountry().getValue()});
            selectedFilterProperties.add(countryFilterProperty);
        }
        if (!filters.getGeoRegion().getValue().equals("")) {
            // Region follows the same rule as country, and city below does too. All three can be
            // set at once, and each adds its own property.
            FilterProperty regionFilterProperty = new FilterProperty();
            regionFilterProperty.setPropertyName(EUMCloudEventConstants.GEO_REGION);
            regionFilterProperty.setPropertyType(NameValuePairType.STRING);
            regionFilterProperty.setOperator(FilterPropertyOperator.CONTAINS);
            regionFilterProperty.setStringValues(new String[]{(String) filters.getGeoRegion().getValue()});
            selectedFilterProperties.add(regionFilterProperty);
        }
        if (!filters.getGeoCity().getValue().equals("")) {
            FilterProperty cityFilterProperty = new FilterProperty();
            cityFilterProperty.setPropertyName(EUMCloudEventConstants.GEO_CITY);
            cityFilterProperty.setPropertyType(NameValuePairType.STRING);
            cityFilterProperty.setOperator(FilterPropertyOperator.CONTAINS);
            cityFilterProperty.setStringValues(new String[]{(String) filters.getGeoCity().getValue()});
            selectedFilterProperties.add(cityFilterProperty);
        }
        // The advanced text filters are appended last, after every other section.
        selectedFilterProperties.addAll(getAdvancedPropertyFilters(filters));
        return selectedFilterProperties;
    }

    /**
     * Adds one property for each advanced text field whose value is not the empty string. Each
     * property is built by that field's own getFilterProperty with the event field name, so its
     * operator and values come from the field object and are not set here.
     */
    private ArrayList<FilterProperty> getAdvancedPropertyFilters(EUMBrowserSnapshotListFilters filters) {
        ArrayList<FilterProperty> properties = new ArrayList<FilterProperty>();
        // An empty string skips the filter. A null value is not equal to "", so it still adds a
        // property.
        if (!"".equals(filters.getPageUrl().getValue())) {
            // For example, a page URL of "/checkout" with every other field empty gives a
            // one-element list holding the PAGE_URL property.
            properties.add(filters.getPageUrl().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_URL));
        }
        if (!"".equals(filters.getPageTitle().getValue())) {
            properties.add(filters.getPageTitle().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_TITLE));
        }
        if (!"".equals(filters.getPageType().getValue())) {
            properties.add(filters.getPageType().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_TYPE));
        }
        if (!"".equals(filters.getPageError().getValue())) {
            properties.add(filters.getPageError().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_ERROR));
        }
        if (!"".equals(filters.getAjaxErrorCode().getValue())) {
            properties.add(filters.getAjaxErrorCode().getFilterProperty(EUMCloudBrowserEventConstants.AJAX_ERROR_CODE));
        }
        if (!"".equals(filters.getPageReferrer().getValue())) {
            properties.add(filters.getPageReferrer().getFilterProperty(EUMCloudBrowserEventConstants.PAGE_REFERRER));
        }
        if (!"".equals(filters.getIp().getValue())) {
            // This property uses the literal name "ip" rather than a constant.
            properties.add(filters.getIp().getFilterProperty("ip"));
        }
        if (!"".equals(filters.getBasePageGuid().getValue())) {
            properties.add(filters.getBasePageGuid().getFilterProperty(EUMCloudBrowserEventConstants.BASE_PAGE_GUID));
        }
        if (!"".equals(filters.getParentGuid().getValue())) {
            properties.add(filters.getParentGuid().getFilterProperty(EUMCloudBrowserEventConstants.PARENT_GUID));
        }
        if (!"".equals(filters.getClientRequestGuid().getValue())) {
            properties.add(filters.getClientRequestGuid().getFilterProperty(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID));
        }
        if (!"".equals(filters.getOtherClientRequestGuid().getValue())) {
            properties.add(filters.getOtherClientRequestGuid().getFilterProperty(EUMCloudBrowserEventConstants.OTHER_CLIENT_REQUEST_GUIDS));
        }
        if (!"".equals(filters.getUserData().getValue())) {
            properties.add(filters.getUserData().getFilterProperty(EUMCloudBrowserEventConstants.USER_DATA));
        }
        if (!"".equals(filters.getBtData().getValue())) {
            properties.add(filters.getBtData().getFilterProperty(EUMCloudBrowserEventConstants.BT_DATA));
        }
        if (!"".equals(filters.getXhrStatus().getValue())) {
            properties.add(filters.getXhrStatus().getFilterProperty(EUMCloudBrowserEventConstants.XHR_STATUS));
        }
        // The list follows the field order of the checks above.
        return properties;
    }

    /**
     * Archiving adds an archived comment in the current identity's name, then reads the event
     * summary back.
     */
    protected EventSummary archiveEvent(EUMArchiveRequest eumArchiveRequest)throws ServerException, IOException {
        // The current identity supplies the name recorded on the archived comment, and its type
        // after mapping through IdentityTypeMapper.
        IdentityProto.Identity currentIdentity = getCurrentIdentity();
        UserComment userComment = UserComment.createArchivedUserComment(
                currentIdentity.getName(),
                IdentityTypeMapper.map(currentIdentity.getType()));

        // The summary lookup uses a time range built around the event's timestamp, so the
        // timestamp must match the stored event.
        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.createTimeRangeAroundTimestamp(eumArchiveRequest.getEventTimestamp());

        // The comment is written before the summary is fetched, and both calls use the event id
        // from the request.
        getUIServiceLocator().getEventManager().addEventComment(eumArchiveRequest.getEventId(), userComment);
        EventSummary eventSummary = getUIServiceLocator().getEventManager().getEventSummaryById(eumArchiveRequest.getEventId(), timeRangeSpecifier);
        // The summary goes back to callers of this method; archiveSnapshot ignores it.
        return eventSummary;
    }
}
