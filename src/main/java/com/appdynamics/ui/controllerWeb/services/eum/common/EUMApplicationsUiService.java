/*
 * Serves the end-user-monitoring application lists for web, mobile and IoT over REST, along with
 * per-app metric values, health-rule statuses, metric trend graphs and per-user list preferences.
 * The dashboard endpoints share one pattern. They load applications of one type, fetch all their
 * app keys in one batch, and build result items while registering each entity's metric definitions
 * in a single multi-entity query. They then fire that query once and derive rate metrics from the
 * fetched per-minute values. The IoT list instead merges analytics query results over IoT records,
 * attaching each device-type row to its application by app key. Apart from the static logger, the
 * instance holds no state between calls; managers are fetched from the service locator on every
 * use through package-visible accessors that tests can override.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.analytics.framework.adql.statement.FromClause;
import com.appdynamics.analytics.framework.adql.statement.LimitClause;
import com.appdynamics.analytics.framework.adql.statement.RawSelectClause;
import com.appdynamics.analytics.framework.adql.statement.Statement;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.api.eum.mobile.EumMobileAppDashboardItem;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EumAppItem;
import com.appdynamics.ui.controllerWeb.dto.eum.iot.EumIotAllAppListData;
import com.appdynamics.ui.controllerWeb.dto.eum.iot.EumIotAllAppListDeviceData;
import com.appdynamics.ui.controllerWeb.dto.eum.iot.EumIotDeviceTypeInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EumAppContainerDashboardItem;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebAppMetrics;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EumWebAppDashboardItem;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.eum.impl.util.EumAdqlQueryUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileAllAppsConfigPreference;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.EUMMultiEntityMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMWebAllAppsConfigPreference;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("eumApplications")
@UiCodeGen
public class EUMApplicationsUiService extends AUiService {

	/**
	 * Static logger shared by all calls; it is also handed to each EumAdqlQueryUtil this class
	 * creates.
	 */
	private static final Logger logger = Logger.getLogger(EUMApplicationsUiService.class.getName());

	/**
	 * Lists every web, mobile and IoT application as an id, name and app key item, in the order
	 * the manager returns them. Keys come from one batch lookup for the whole array instead of one
	 * call per application.
	 */
	@GET
    @Path("getAllEumTypeApplicationsData")
    @Produces({MediaType.APPLICATION_JSON})
	public List<EumAppItem> getAllEumTypeApplications() throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		IApplicationManager applicationManager = getApplicationManager();
		Application[] eumApplications = applicationManager.getApplicationsByTypes(
					ApplicationType.WEB,
					ApplicationType.MOBILE,
					ApplicationType.IOT);
		Map<Long, String> appKeysByAppId = getEumManager().getAppKeysForApplications(eumApplications);
		List<EumAppItem> eumAppItems = new ArrayList<>();
		for (Application application : eumApplications) {
			// An id missing from the key map yields a null app key on the item rather than an
			// error.
			String appKey = appKeysByAppId.get(application.getId());
			EumAppItem eumAppItem = new EumAppItem();
			eumAppItem.setAppKey(appKey);
			eumAppItem.setName(application.getName());
			eumAppItem.setId(application.getId());
			eumAppItems.add(eumAppItem);
		}

		return eumAppItems;
	}

	/**
	 * Returns the manager's WEB-type applications unchanged; getAllEumApplicationsData builds its
	 * list from this call.
	 */
	@GET
	@Path("getEumWebApplications")
    @Produces(MediaType.APPLICATION_JSON)
	public Application[] getEumWebApplications() throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		return getApplicationManager().getApplicationsByType(ApplicationType.WEB);
	}


	/**
	 * Builds one dashboard item per web application, with its metrics for the requested time range
	 * and a derived errorRate. All applications' metrics go into one query that is populated once
	 * after every item has been built.
	 */
	@GET
    @Path("getAllEumApplicationsData")
    @Produces({MediaType.APPLICATION_JSON})
    public List<EumWebAppDashboardItem> getAllEumApplicationsData(
    		@QueryParam("time-range") String timeRangeString) throws com.fenvetra.ee.controller.api.exceptions.ServerException {

		// The raw time-range query string is turned into a specifier by the inherited helper; the
		// same specifier drives the whole metric query.
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        IUIManager uiManager = getUiManager();

        Application[] eumApplications = getEumWebApplications();
		Map<Long, String> appKeysByAppId = getEumManager().getAppKeysForApplications(eumApplications);
        // One query object collects the definitions of every application, so the metric data is
        // fetched in a single populate call rather than once per application.
        EUMMultiEntityMetricQuery metricQuery = new EUMMultiEntityMetricQuery();
        metricQuery.setTimeRangeSpecifier(timeRangeSpecifier);

        // create item list to return to caller and fill the metrics query
        List<EumWebAppDashboardItem> eumWebAppDashboardItems = new ArrayList<EumWebAppDashboardItem>();
        for (Application application : eumApplications) {
			String appKey = appKeysByAppId.get(application.getId());

        	// A fresh set of definitions is created for each application and registered under that
        	// application's id in the shared query.
        	EUMWebAppMetrics eumWebAppMetrics = new EUMWebAppMetrics();
        	EUMMetricViewDataDefinition[] metricDefs = eumWebAppMetrics.getAll();
        	metricQuery.addMetricsForEntity(application.getId(), metricDefs);

        	EumWebAppDashboardItem eumWebAppDashboardItem = new EumWebAppDashboardItem();
        	eumWebAppDashboardItem.setId(application.getId());
        	eumWebAppDashboardItem.setName(application.getName());
        	eumWebAppDashboardItem.setAppKey(appKey);
			// Whether monitoring is enabled comes from the application's type info, independent of
			// the fetched metrics.
			eumWebAppDashboardItem.setMonitoringEnabled(application.getApplicationTypeInfo().isEumWebEnabled());
        	Map<String, MetricViewData> metrics = new HashMap<String, MetricViewData>();
        	eumWebAppDashboardItem.setMetrics(metrics);


        	// The item's metric map is filled from the same definition array that was just
        	// registered. This happens before the populate call, and the derived errorRate
        	// computed after it reads these entries.
        	addAllMetricDefsToMap(metricDefs, metrics);
        	eumWebAppDashboardItems.add(eumWebAppDashboardItem);
        }

        // fetch metric data
        uiManager.populateMetricViewDataForMultiEntityMetricsWithRolledUpMetricsOnly(metricQuery);
        // errorRate can only be derived after the fetch, because it divides the fetched
        // javascriptErrorsPerMin by pageRequestsPerMin. If either is missing from an item's map,
        // that item gets no errorRate.
        for(EumWebAppDashboardItem webAppItem : eumWebAppDashboardItems) {
        	putAdditionalMetric(webAppItem.getMetrics(), "errorRate");
        }

        return eumWebAppDashboardItems;
    }

	/**
	 * Returns the number of synthetic schedules for the application that require EUM. It returns
	 * -1 when the account's SYNTHETIC license module is absent or not a pro license, and also when
	 * fetching the schedules throws. The exception itself is not logged, only a fixed message.
	 * Example: a pro license with three schedules for appId gives 3; no license module gives -1
	 * without calling the cloud manager.
	 */
	@TSCodeGen(exclude = true)
	public long getTotalSyntheticJobs(long appId) throws ServerException {
		long totalJobs = -1;
		Optional<AccountLicenseModule> optSynLic = getUIServiceLocator().getLicenseModules()
																 .get(getCurrentAccount().getId(), "SYNTHETIC");
		boolean enabled = optSynLic.isPresent() && optSynLic.get().isProLicense();
		if (enabled) {
			try {
				EUMCloudSynthScheduleConfig[] jobs = getUIServiceLocator().getEUMCloudManager()
						.getAllSyntheticSchedulesRequireEumBeEnabled(appId);
				totalJobs = jobs.length;
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Failed to get synthetic schedules.");
			}
		}
		return totalJobs;
	}

	/**
	 * Flattens the mobile apps under every MOBILE-type application into one list through a single
	 * batch lookup in getMobileAppsFromAppList.
	 */
	@GET
	@Path("getAllMobileApplications")
	@Produces({MediaType.APPLICATION_JSON})
	public List<MobileApplication> getAllMobileApplications() throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		Application[] eumMobileContainerApps = getApplicationManager().getApplicationsByType(ApplicationType.MOBILE);
		return getMobileAppsFromAppList(eumMobileContainerApps);
	}

	/**
	 * The request body is the new name as sent. The app is loaded by id, renamed and saved. A
	 * PermissionException from the save becomes a UiServiceException naming the current user's
	 * display name; other ServerExceptions propagate unchanged.
	 */
	@POST
	@Path("renameMobileApplication/{mobileAppId}")
	@Consumes({MediaType.APPLICATION_JSON})
	public void renameMobileApplication(@PathParam("mobileAppId") long mobileAppId, String mobileAppName) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileAppId);
		mobileApplication.setName(mobileAppName);
		try {
			getUIServiceLocator().getMobileApplicationManager().updateMobileApplication(mobileApplication);
		} catch (PermissionException pe) {
			throw new UiServiceException("The current user '" + getCurrentUser().getDisplayName() + "' does not have permission to do this.", null);
		}
	}

	/**
	 * The mobile app id arrives as the JSON request body, not as a path parameter, and is passed
	 * straight to the manager.
	 */
	@POST
	@Path("deleteMobileApplication")
	@Consumes({MediaType.APPLICATION_JSON})
	public void deleteMobileApplication(long mobileAppId) throws ServerException {
		getUIServiceLocator().getMobileApplicationManager().deleteMobileApplication(mobileAppId);
	}


	/**
	 * Updates the EUM configuration of one application. It returns silently when the application
	 * has no configuration.
	 */
	@POST
	@Path("setMobileMonitoring/{applicationId}")
    public void setMobileMonitoring(@PathParam("applicationId") long applicationId,
									@QueryParam("newValue") boolean newValue) throws com.fenvetra.ee.controller.api.exceptions.ServerException {

		IApplicationManager appManager = getApplicationManager();
		ApplicationConfiguration applicationConfiguration = appManager.getApplicationConfiguration(applicationId);
		if (applicationConfiguration == null) {
			return;
		}
		EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
		// Enabling mobile also switches on EUM itself, but disabling only clears the mobile flag
		// and leaves the overall EUM flag as it was. Example: newValue=false keeps enabled
		// unchanged and sets mobileEnabled to false.
		if (newValue) {
			eumConfiguration.setEnabled(newValue);	// enabling mobile also enables EUM
		}
		eumConfiguration.setMobileEnabled(newValue);
		appManager.updateEUMConfiguration(applicationId, eumConfiguration);
	}


	/**
	 * Builds a two-level list: one container item per MOBILE application, each with a child item
	 * per mobile app. Metric values, health-rule statuses, session counts and crash counts are all
	 * filled by batch calls after the whole tree exists, and the containers are sorted last. With
	 * no MOBILE applications it returns an immutable empty list.
	 */
	@GET
	@Path("getAllMobileApplicationsData")
	@Produces({MediaType.APPLICATION_JSON})
	public List<EumAppContainerDashboardItem> getAllMobileApplicationsData(
			@QueryParam("time-range") String timeRangeString) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		Application[] eumApplications = getApplicationManager().getApplicationsByType(ApplicationType.MOBILE);
		Map<Long, String> appKeysByAppId = getEumManager().getAppKeysForApplications(eumApplications);
		if (eumApplications == null || eumApplications.length == 0) {
			return Collections.emptyList();
		}

		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        IUIManager uiManager = getUiManager();
        EUMMultiEntityMetricQuery metricQuery = new EUMMultiEntityMetricQuery();
        metricQuery.setTimeRangeSpecifier(timeRangeSpecifier);
        // Holds each container's children list by app key for the session utility. These are the
        // same list objects stored on the container items, so the items reached through this map
        // are the ones returned.
        HashMap<String, List<EumMobileAppDashboardItem>> mobileAppsByAppKey = new HashMap<>();
        // Application id → mobile app id → status object. Each status object is also attached to
        // its dashboard item, so the manager filling the map's entries fills the returned items.
        Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp = new HashMap<>();

        List<EumAppContainerDashboardItem> mobileAppContainerItems = new ArrayList<EumAppContainerDashboardItem>(eumApplications.length);
        for (Application appContainer : eumApplications) {
        	String appKey = appKeysByAppId.get(appContainer.getId());
        	// One manager lookup per container; the flag is copied onto every child item of that
        	// container.
        	boolean eumMobileEnabled = isEumMobileEnabled(appContainer);
            ArrayList<EumMobileAppDashboardItem> mobileAppItems = new ArrayList<>();
            Map<Long, EUMMobileHealthRuleViolationStatus> healthByMobileAppId = new HashMap<>();
            healthRulesStatusesByMobileAppByApp.put(appContainer.getId(), healthByMobileAppId);

            MobileApplication[] mobileApplications = getAllMobileAppsForApp(appContainer);

            for (MobileApplication mobileApplication : mobileApplications) {
            	// Definitions depend on the mobile app's platform and internal name, but they are
            	// registered under the container application's id. All mobile apps of one
            	// container therefore share that entity id in the query.
            	EUMMobileAppMetrics eumMobileAppMetrics = new EUMMobileAppMetrics(mobileApplication.getPlatform(), mobileApplication.getInternalName());
            	EUMMetricViewDataDefinition[] metricDefinitions = eumMobileAppMetrics.getAll();
            	metricQuery.addMetricsForEntity(appContainer.getId(), metricDefinitions);
            	// add to item list to return to caller
            	EumMobileAppDashboardItem eumMobileAppDashboardItem =
            			new EumMobileAppDashboardItem(mobileApplication, appContainer, appKey, eumMobileEnabled);

				// The same status instance goes onto the item and into healthByMobileAppId;
				// replacing either one would leave the item's status unfilled.
				EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = new EUMMobileHealthRuleViolationStatus();
				eumMobileAppDashboardItem.setHealthRuleViolationStatus(healthRuleViolationStatus);
				healthByMobileAppId.put(mobileApplication.getId(), healthRuleViolationStatus);
				mobileAppItems.add(eumMobileAppDashboardItem);
				addAllMetricDefsToMap(metricDefinitions, eumMobileAppDashboardItem.getMetrics());
            }
            // Add to the application/mobile app item list to return to the caller
            EumAppContainerDashboardItem mobileAppContainerItem = new EumAppContainerDashboardItem();
            mobileAppContainerItem.applicationId = appContainer.getId();
            mobileAppContainerItem.name = appContainer.getName();
			mobileAppContainerItem.appKey = appKey;
            mobileAppContainerItem.entityType = EntityType.APPLICATION;
            mobileAppContainerItem.children = mobileAppItems;
            mobileAppContainerItems.add(mobileAppContainerItem);
            // A second container with the same app key would replace the earlier list in this map,
            // though both containers stay in the result list.
            mobileAppsByAppKey.put(appKey, mobileAppContainerItem.children);
        }

        // fetch metric data
        uiManager.populateMetricViewDataForMultiEntityMetricsWithRolledUpMetricsOnly(metricQuery);

		// Fire the query for health rule violation data.
		getEumManager().populateMobileHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp, timeRangeSpecifier);

        // for mobile also need to populate crash rate and http error rate
        for(EumAppContainerDashboardItem containerDashboardItem : mobileAppContainerItems) {
        	// Crash and HTTP error rates are derived only after the metric fetch above, from each
        	// child's per-minute values.
        	for(EumMobileAppDashboardItem mobileAppItem : containerDashboardItem.children) {
        		// crashRate divides appCrashesPerMin by appStartsPerMin; httpErrorRate divides
        		// httpErrorsPerMin by networkRequestsPerMin; each is skipped when either input is
        		// missing.
        		putAdditionalMetric(mobileAppItem.getMetrics(), "crashRate");
        		putAdditionalMetric(mobileAppItem.getMetrics(), "httpErrorRate");
        	}
        }

        // attach numSessions to mobileAppDashboardItems
        EumSessionAnalyticsQueryUtil queryUtil = getSessionQueryUtil();
		// Session and crash counts are fetched in separate try blocks. A ServerException in one is
		// logged and printed but still lets the other run and the list return.
		try {
			queryUtil.populateNumSessionsForMobileApps(mobileAppsByAppKey, timeRangeSpecifier.getTimeRange());
		} catch (com.fenvetra.ee.controller.api.exceptions.ServerException se) {
			logger.severe("EUMApplicationsUiService - Unable to get total sessions for mobile apps list");
			se.printStackTrace();
		}

		// Then grab the total crashes.
		try {
			// Same time range as the session counts, taken from the already parsed specifier.
			queryUtil.populateNumCrashesForMobileApps(mobileAppsByAppKey, timeRangeSpecifier.getTimeRange());
		} catch (com.fenvetra.ee.controller.api.exceptions.ServerException se) {
			logger.severe("EUMApplicationsUiService - Unable to get total crashes for mobile apps list");
			se.printStackTrace();
		}

		// Sorting uses the container item's own ordering and runs after all population, so each
		// child list is already complete when the containers move.
		Collections.sort(mobileAppContainerItems);
        return mobileAppContainerItems;
	}

	/**
	 * Adds one derived rate entry to a metric map for the three known names: errorRate, crashRate
	 * and httpErrorRate. Each is built by getRateMetricViewData from a numerator and a denominator
	 * entry, and is added only when both are present. Any other name leaves the map unchanged.
	 * Example: "httpErrorRate" with httpErrorsPerMin and networkRequestsPerMin present stores the
	 * result under "httpErrorRate".
	 */
	@TSCodeGen(exclude = true)
    private void putAdditionalMetric(Map<String, MetricViewData> metrics, String metricName) {
    	if (metricName.equals("errorRate")) {
    		if(metrics.get("javascriptErrorsPerMin") != null && metrics.get("pageRequestsPerMin") != null) {
    			metrics.put("errorRate", getRateMetricViewData(
    					metrics.get("javascriptErrorsPerMin"), metrics.get("pageRequestsPerMin")));
    		}
		} else if (metricName.equals("crashRate")) {
    		if(metrics.get("appCrashesPerMin") != null && metrics.get("appStartsPerMin") != null) {
    			metrics.put("crashRate", getRateMetricViewData(
    					metrics.get("appCrashesPerMin"), metrics.get("appStartsPerMin")));
    		}
		} else if (metricName.equals("httpErrorRate")) {
    		if(metrics.get("httpErrorsPerMin") != null && metrics.get("networkRequestsPerMin") != null) {
    			metrics.put("httpErrorRate", getRateMetricViewData(
    					metrics.get("httpErrorsPerMin"), metrics.get("networkRequestsPerMin")));
    		}
    	}
    }

	@TSCodeGen(exclude = true)
    private float getRate(float numerator, float denominator) {
        if (!(numerator >= 0 && denominator > 0))
            return -1;
        float rate = numerator / denominator;
        if (rate > 1) rate = 1;
        return rate;
    }

    /**
     * <h6>Description: </h6> Returns status for multiple mobile applications.
     *
     * @return Health status for multiple applications.
     */

	@POST
	@Path("getMobileAppsHealthStatus")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public List<EUMMobileHealthRuleViolationStatus> getMobileAppsHealthStatus(EUMMobileCommonQuery[] mobileAppQueries) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		// Results are returned in the same order as the input queries, one status object per
		// query. An empty input array fails when the time range is read from the first element.
		List<EUMMobileHealthRuleViolationStatus> healthStatuses = new ArrayList<>();
		// parse out the time range (all queries should  have it, just use the first and ignore others)
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(mobileAppQueries[0].getTimeRangeString());

		// Grouping by application id lets the manager fill the statuses of every application in
		// one call.
		Map<Long, Map<Long, EUMMobileHealthRuleViolationStatus>> healthRulesStatusesByMobileAppByApp = new HashMap<>();
		// Build Map of all mobile App statuses
		for(EUMMobileCommonQuery query : mobileAppQueries) {
			// The first query for an application creates its inner map; later queries for the same
			// application add to it.
			if(healthRulesStatusesByMobileAppByApp.get(query.getApplicationId()) == null)
				healthRulesStatusesByMobileAppByApp.put(query.getApplicationId(), new HashMap<Long, EUMMobileHealthRuleViolationStatus>());

			// create EUMMobileHealthRuleViolationStatus object to be populated.
			EUMMobileHealthRuleViolationStatus healthRuleViolationStatus = new EUMMobileHealthRuleViolationStatus();
			// If two queries carry the same application and mobile app ids, the later status
			// object replaces the earlier one in the map. Only the later one is then filled,
			// although both appear in the returned list.
			healthRulesStatusesByMobileAppByApp.get(query.getApplicationId()).put(query.getMobileAppId(), healthRuleViolationStatus);

			// the EUMMobileHealthRuleViolationStatus object in the "healthStatuses" list will be populated
			// as a side effect of calling populateMobileHealthRuleViolationStatuses() below
			healthStatuses.add(healthRuleViolationStatus);
		}

		// Fire the query for health rule violation data.
		getEumManager().populateMobileHealthRuleViolationStatuses(healthRulesStatusesByMobileAppByApp, timeRangeSpecifier);

		// return the list of EUMMobileHealthRuleViolationStatus objects each populated with health rule input data
		return healthStatuses;
	}

    /**
     * <h6>Description: </h6> Returns Sparkline data for multiple mobile applications.
     *
     * @param mobileApps for which sparklines need to be retrieved.
     * @return Sparkline data for multiple mobile apps.
     */

	@POST
    @Path("getMobileAppsTrendData")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public GraphData[] getMobileAppsTrendData(MobileApplication[] mobileApps, @QueryParam("time-range") String timeRangeString, @QueryParam("metricName") String metricName, @QueryParam("maxDataPoints") int maxDataPoints) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
        // The time range applies to every mobile app in the request.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        // Both arrays are index-aligned with mobileApps, so the graph for mobileApps[i] ends up at
        // result index i.
        GraphData[] networkRequestTrendData = new GraphData[mobileApps.length];
        MetricViewData[] metricViewDatas = new MetricViewData[mobileApps.length];

        EUMMultiEntityMetricQuery metricQuery = new EUMMultiEntityMetricQuery();
        metricQuery.setTimeRangeSpecifier(timeRangeSpecifier);
        // For each app the named metric is searched among that app's platform-specific
        // definitions, and the first match by name is used.
        for (int i = 0; i < mobileApps.length; i++) {
            MobileApplication mobileApp = mobileApps[i];
            EUMMobileAppMetrics mobileAppMetrics = new EUMMobileAppMetrics(mobileApp.getPlatform(), mobileApp.getInternalName());
            EUMMetricViewDataDefinition metricDef = null;
            for (EUMMetricViewDataDefinition metric : mobileAppMetrics.getAll()) {
                if (metric.getName().equals(metricName)) {
                    metricDef = metric;
                    break;
                }
            }
            // If any single app lacks the named metric, the whole request fails with a
            // UiServiceException, and no graphs are returned for the other apps.
            if (metricDef == null) {
                logger.severe("Unable to find metric named " + metricName +
                        " on the mobile app Entity");
                throw new UiServiceException("Unable to load metric sparklines.  Contact support if this problem persists.", true);
            }
            // Asks for graph series, not just summary values, for this definition.
            metricDef.setFetchGraphData(true);
            // Keeps the definition's view-data object by index so its graph can be read back after
            // the populate call, without searching the query.
            metricViewDatas[i] = metricDef.getMetricViewData();
            // Registered under the mobile app's parent application id, like in the dashboard list.
            metricQuery.addMetricForEntity(mobileApp.getApplicationId(), metricDef);
        }
        // fetch metric data including graphs
        getUIServiceLocator().getUIManager().populateMetricViewDataForMultiEntityMetrics(metricQuery, maxDataPoints);

        // Runs after population; each entry is whatever graph data the populate call left on that
        // definition's view data. An empty mobileApps gives an empty array.
        for (int i = 0; i < mobileApps.length; i++) {
            networkRequestTrendData[i] = metricViewDatas[i].getGraphData();
        }
        return networkRequestTrendData;
    }


	/**
	 * Returns null, not an empty array, when the application does not exist or mobile monitoring
	 * is off for it.
	 */
	@GET
	@Path("getMobileAppsForApp/{applicationId}")
	@Produces({MediaType.APPLICATION_JSON})
	public MobileApplication[] getMobileAppsForApp(@PathParam("applicationId") long applicationID) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		MobileApplication[] mobileApplications = null;
		Application application = getApplicationManager().getApplicationById(applicationID);
		if (application != null && isEumMobileEnabled(application)) {
			mobileApplications = getUIServiceLocator().getMobileApplicationManager().getAllMobileApplications(application.getId());
		}
		return mobileApplications;
	}

	/**
	 * Returns null for a null application, and also when the manager throws, after logging a
	 * warning. Unlike getMobileAppsForApp, it does not check whether mobile monitoring is enabled.
	 */
	private MobileApplication[] getAllMobileAppsForApp(Application eumApp) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		if (eumApp == null) {
			return null;
		}
		MobileApplication[] mobileApplications = null;
		try {
			mobileApplications = getMobileApplicationManager().getAllMobileApplications(eumApp.getId());
		} catch (com.fenvetra.ee.controller.api.exceptions.ServerException se) {
			logger.log(Level.WARNING, "Failed to get associated mobile apps.");
		}
		return mobileApplications;
	}


	/**
	 * Gathers all application ids and fetches their mobile apps in one batch call; the list is
	 * sized to the returned array.
	 */
	@TSCodeGen(exclude = true)
	public List<MobileApplication> getMobileAppsFromAppList(Application[] eumMobileContainerApps) throws ServerException {
		// ids[i] holds the id of eumMobileContainerApps[i]; cnt only advances the index.
		long[] ids = new long[eumMobileContainerApps.length];
		int cnt = 0;
		for (Application application : eumMobileContainerApps) {
			ids[cnt] = application.getId();
			++cnt;
		}

		MobileApplication[] mobileApplicationsArray = getUIServiceLocator().getMobileApplicationManager().getAllMobileApplicationsForApps(ids);

		List<MobileApplication> mobileApps = new ArrayList<MobileApplication>(mobileApplicationsArray.length);
		Collections.addAll(mobileApps, mobileApplicationsArray);
		return mobileApps;
	}

	/**
	 * Get all mobile apps for each of the input application IDs. This will not group them in hierarchical relationship
	 * to each of the applications, rather simply flatten all the individual lists into one list of mobile apps.
	 * @param applicationIds IDs of all applications from which the related mobile apps are to be retrieved.
	 * @return List of mobile apps.
	 * @throws ServerException
	 */
	@POST
	@Path("getMobileAppsFromApplicationIds")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	public List<MobileApplication> getMobileAppsFromApplicationIds(List<Long> applicationIds) throws ServerException {
		// LIMIT: This does not represent hierarchical relationships between the given applications and the related mobile apps.
		List<MobileApplication> mobileApps = new ArrayList<MobileApplication>();	// Will grow, so don't set size here
		// One manager call per id; the same id given twice adds its mobile apps twice.
		for (Long applicationId : applicationIds) {
			MobileApplication[] mobileApplications = getUIServiceLocator().getMobileApplicationManager().getAllMobileApplications(applicationId);
			for (MobileApplication mobileApplication : mobileApplications) {
				mobileApps.add(mobileApplication);
			}
		}
		return mobileApps;
	}

	@TSCodeGen(exclude = true)
	public boolean isEumMobileEnabled(Application app) throws ServerException {
		// Asks the manager by id rather than reading a flag from the passed object, so each call
		// is a lookup.
		return getApplicationManager().isEumMobileEnabledForApp(app.getId());
	}

	@TSCodeGen(exclude = true)
	public boolean hasEumWebEntities(Application application) throws ServerException {
		// Delegates by application id to the diagnostic-data manager.
		return getUIServiceLocator().getApplicationDiagnosticDataManagerIternal().hasEUMADDs(application.getId());
	}

	@GET
	@Path("getEUMWebAllAppsConfigPreference")
	@Produces({MediaType.APPLICATION_JSON})
	public EUMWebAllAppsConfigPreference getEUMWebAllAppsConfigPreference() throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		// A stored preference counts only when its value has the expected type. Otherwise null is
		// returned, and the update method uses that null to choose between creating and updating.
		UserPreference userPreference = UiServiceLocator.instance().getUIManager().getUserPreference("EUM_WEB_ALL_APPS_CONFIG");
		if (userPreference != null && userPreference.getValue() instanceof EUMWebAllAppsConfigPreference) {
			return (EUMWebAllAppsConfigPreference) userPreference.getValue();
		}
		return null;
	}

	@POST
	@Path("updateEUMWebAllAppsConfigPreference")
	@Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
	public EUMWebAllAppsConfigPreference updateEUMWebAllAppsConfigPreference(EUMWebAllAppsConfigPreference configPreference) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		IUIManager uiManager = UiServiceLocator.instance().getUIManager();
		// A preference that exists but holds another type also reads as null here, so the create
		// path is taken for it.
		if (getEUMWebAllAppsConfigPreference() != null) {
			uiManager.updateUserPreference("EUM_WEB_ALL_APPS_CONFIG", configPreference);
		} else {
			uiManager.createUserPreference("EUM_WEB_ALL_APPS_CONFIG", "EUM_WEB_ALL_APPS_CONFIG", configPreference);
		}

		// Returns the value re-read after saving, so the caller sees what is stored rather than
		// its own input.
		return getEUMWebAllAppsConfigPreference();
	}


	@GET
	@Path("getEUMMobileAllAppsConfigPreference")
	@Produces({MediaType.APPLICATION_JSON})
	public EUMMobileAllAppsConfigPreference getEUMMobileAllAppsConfigPreference() throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		// Same rule as the web preference: any value of another type reads as null.
		UserPreference userPreference = UiServiceLocator.instance().getUIManager().getUserPreference("EUM_MOBILE_ALL_APPS_CONFIG");
		if (userPreference != null && userPreference.getValue() instanceof EUMMobileAllAppsConfigPreference) {
			return (EUMMobileAllAppsConfigPreference) userPreference.getValue();
		}
		return null;
	}

	@POST
	@Path("updateEUMMobileAllAppsConfigPreference")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public EUMMobileAllAppsConfigPreference updateEUMMobileAllAppsConfigPreference(EUMMobileAllAppsConfigPreference configPreference) throws com.fenvetra.ee.controller.api.exceptions.ServerException {
		IUIManager uiManager = UiServiceLocator.instance().getUIManager();
		// Create-or-update by the same null check as the web variant.
		if (getEUMMobileAllAppsConfigPreference() != null) {
			uiManager.updateUserPreference("EUM_MOBILE_ALL_APPS_CONFIG", configPreference);
		} else {
			uiManager.createUserPreference("EUM_MOBILE_ALL_APPS_CONFIG", "EUM_MOBILE_ALL_APPS_CONFIG", configPreference);
		}

		// Re-reads after saving so the response reflects the stored preference.
		return getEUMMobileAllAppsConfigPreference();
	}

	@GET
	@Path("getApplicationIdByAppKey")
	@Produces({MediaType.APPLICATION_JSON})
	public Long getApplicationIdByAppKey(@QueryParam("appKey") String appKey) throws ServerException {
		Optional<Long> appId = getEumManager().getAppIdForAppKey(appKey);
		// -1 stands for an app key with no application.
		return appId.or(Long.valueOf(-1));
	}

	@GET
	@Path("getMobileAppIdByAppIdAndInternalName")
	@Produces({MediaType.APPLICATION_JSON})
	public Long getMobileAppIdByAppIdAndInternalName(@QueryParam("appId") Long appId,
													 @QueryParam("internalName") String internalName) throws ServerException {
		// -1 is returned when no mobile app matches.
		Long mobileAppId = -1L;
		// Loads the mobile apps of every MOBILE application and scans them in order. The first
		// match on both application id and internal name wins.
		List<MobileApplication> mobileApps = getAllMobileApplications();
		// linear search over all mobile apps
		for (MobileApplication mobileApp : mobileApps ) {
			if (mobileApp.getApplicationId() == appId && mobileApp.getInternalName().equals(internalName)) {
				mobileAppId = mobileApp.getId();
				break;
			}
		}
		return mobileAppId;
	}


	/**
	 * Gets a list of Iot Application data.
	 *
	 * @param timeRangeString The time range of the all IoT application list.
	 * @param fetchDeviceTypesWithDataOnly If 'true', only return device types with platform data. Otherwise, return all device types regardless of whether or not they have data. 
	 * @return a list of Iot Application data
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	@GET
	@Path("getAllIotApplicationsData")
	@Produces({MediaType.APPLICATION_JSON})
	public List<EumIotAllAppListData> getAllIotApplicationsData(
			@QueryParam("time-range") String timeRangeString,
			@QueryParam("fetch-device-types-with-data-only") boolean fetchDeviceTypesWithDataOnly)
		throws ServerException {

		// time range
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
		// The parsed range is converted to a fixed range before its TimeRange is passed to the
		// analytics query.
		timeRangeSpecifier = TimeRangeUtil.convertToFixedTimeRange(timeRangeSpecifier);

		// init AppList
		Application[] eumIotApplications = getApplicationManager().getApplicationsByType(ApplicationType.IOT);
		Map<Long, String> appKeysByAppId = getEumManager().getAppKeysForApplications(eumIotApplications);
		List<EumIotAllAppListData> eumIotAllAppListDatas = new ArrayList<>();
		HashMap<String, EumIotAllAppListData> appKeyToAppMap = new HashMap<>();
		// One result entry per IoT application, starting with no children. appKeyToAppMap indexes
		// these same entries by app key so device rows can be attached to them later.
		for (Application application : eumIotApplications) {
			String appkey = appKeysByAppId.get(application.getId());
			EumIotAllAppListData eumIotAllAppListData =
					new EumIotAllAppListData(application.getName(), appkey, application.getId(), new ArrayList<>());
			eumIotAllAppListDatas.add(eumIotAllAppListData);
			appKeyToAppMap.put(appkey, eumIotAllAppListData);
		}

		// get Iot device types with data from Analytics
		EumIotAllAppListDeviceData[] deviceTypesWithData =
				queryForDeviceTypesWithDataInTimeRange(timeRangeSpecifier.getTimeRange(), appKeyToAppMap);
		// Rows with data are added first, so within each application's children they come before
		// the no-data rows.
		addDeviceTypesToResult(deviceTypesWithData, appKeyToAppMap);

		// The no-data rows are all known device types minus the pairs that already have data, so a
		// device type appears at most once per application.
		if (!fetchDeviceTypesWithDataOnly) {
			// fetch device types without data
			EumIotAllAppListDeviceData[] deviceTypesWithoutData =
				queryForDeviceTypesWithNoDataInTimeRange(appKeyToAppMap, deviceTypesWithData);
			// add device types with no data
			addDeviceTypesToResult(deviceTypesWithoutData, appKeyToAppMap);
		}

		return eumIotAllAppListDatas;
	}

	/**
	 * Analytics rows whose app key does not belong to a current IoT application are dropped before
	 * they reach the result.
	 */
	private EumIotAllAppListDeviceData[] queryForDeviceTypesWithDataInTimeRange(TimeRange timeRange, Map<String, EumIotAllAppListData> appKeyToAppMap) {
		// make ADQL call
		EumIotAllAppListDeviceData[] rawResultFromAnalytics =
				queryAnalyticsForIotDeviceTypesWithData(timeRange);

		// attach appId and appName
		return attachAppContainerInformation(rawResultFromAnalytics, appKeyToAppMap);
	}

	private EumIotAllAppListDeviceData[] queryForDeviceTypesWithNoDataInTimeRange(
			Map<String, EumIotAllAppListData> appKeyToAppMap,
			EumIotAllAppListDeviceData[] deviceTypesWithData
	) throws ServerException {
		// These rows span all time, so any pair that also has data in the range must be removed.
		EumIotAllAppListDeviceData[] allDeviceTypesMetaDataOnly = queryForAllDeviceTypesMetaDataOnly(appKeyToAppMap);
		return removeDeviceTypesWithData(allDeviceTypesMetaDataOnly, deviceTypesWithData);
	}

	/**
	 * Device-type metadata for all time, reduced to types whose app key is one of the listed IoT
	 * applications.
	 */
	private EumIotAllAppListDeviceData[] queryForAllDeviceTypesMetaDataOnly(Map<String, EumIotAllAppListData> appKeyToAppMap)
			throws ServerException {
		// get Iot device types (these are device types for all time, regardless of 'data or no data' in a given Time Range
		List<EumIotDeviceTypeInfo> deviceTypeInfos = getAllIotDeviceTypeInfo();

		// convert to EumIotAllAppListDeviceData
		return convertToEumIotAllAppListDeviceData(deviceTypeInfos, appKeyToAppMap);
	}

	/**
	 * Builds and runs an analytics query over IoTRecord that returns, aliased to the row fields,
	 * the app key, device type, distinct device count, event count, network request count and
	 * average network request duration. Row permissions are not applied.
	 */
	private EumIotAllAppListDeviceData[] queryAnalyticsForIotDeviceTypesWithData(TimeRange timeRange) {
		// get IoT devices
		RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
				.addAliasedField("appkey", "appKey")
				.addAliasedField("devicetype", "deviceType")
				.addAliasedField("distinctcount(deviceguid)", "numOfDevices")
				.addAliasedField("count(*)", "numOfEvents")
				.addAliasedField("count(networkrequestevent.url)", "numOfNetworkRequests")
				.addAliasedField("avg(networkrequestevent.duration)", "avgNetworkRequestDuration")
				.build();

		FromClause fromClause = FromClause.from("IoTRecord");

		LimitClause limitClause = LimitClause.newBuilder()
				.addLimit(100)
				.addLimit(100)
				.build();

		Statement statement = Statement.newBuilder()
				.addAllSelectFields(rawSelectClause)
				.fromClause(fromClause)
				.limitClause(limitClause)
				.build();

		// query params
		String query = statement.serializeToString();
		EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();

		// response
		EumIotAllAppListDeviceData[] eumIotAllAppListDeviceData;
		// Any failure, in the call or in mapping the response, is logged with its exception and
		// yields an empty array. The IoT list then still returns every application, only without
		// rows that have data.
		try {
			// make the API call and parse the response
			eumIotAllAppListDeviceData =
					queryUtil.queryAnalyticsNoRbac(query, timeRange, EumIotAllAppListDeviceData[].class);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "EUMApplicationsUiService.getAllIotApplicationsData error - while parsing ADQL response from iot_record", e);
			eumIotAllAppListDeviceData = new EumIotAllAppListDeviceData[0];
		}

		return eumIotAllAppListDeviceData;
	}

	/**
	 * Creates new rows that copy the analytics fields and add the application id and name from the
	 * map. Rows with unknown keys are filtered first, so the map lookups inside never miss.
	 */
	private EumIotAllAppListDeviceData[] attachAppContainerInformation(EumIotAllAppListDeviceData[] deviceDatas, Map<String, EumIotAllAppListData> appKeyToAppMap) {
		return Arrays.stream(deviceDatas)
				.filter(deviceData -> appKeyToAppMap.containsKey(deviceData.appKey))
				.map(deviceData -> new EumIotAllAppListDeviceData(
						deviceData.deviceType,
						deviceData.numOfDevices,
						deviceData.appKey,
						appKeyToAppMap.get(deviceData.appKey).appId,
						deviceData.numOfEvents,
						deviceData.numOfNetworkRequests,
						deviceData.avgNetworkRequestDuration,
						appKeyToAppMap.get(deviceData.appKey).name
				))
				.toArray(EumIotAllAppListDeviceData[]::new);
	}

	/**
	 * Metadata rows carry zero devices, events and requests and a 0.0 average duration, since no
	 * time-range data lies behind them.
	 */
	private EumIotAllAppListDeviceData[] convertToEumIotAllAppListDeviceData(List<EumIotDeviceTypeInfo> deviceTypeInfos, Map<String, EumIotAllAppListData> appKeyToAppMap) {
		return deviceTypeInfos.stream()
				.filter(deviceTypeInfo -> appKeyToAppMap.containsKey(deviceTypeInfo.appKey))
				.map((EumIotDeviceTypeInfo deviceTypeInfo) -> new EumIotAllAppListDeviceData(
						deviceTypeInfo.deviceType,
						0L,
						deviceTypeInfo.appKey,
						appKeyToAppMap.get(deviceTypeInfo.appKey).appId,
						0L,
						0L,
						0.0,
						appKeyToAppMap.get(deviceTypeInfo.appKey).name
				))
				.toArray(EumIotAllAppListDeviceData[]::new);
	}

	/**
	 * Compares rows by (app key, device type) pairs. Example: with-data {(k1, phone)} and all
	 * {(k1, phone), (k1, tv)} leaves only (k1, tv).
	 */
	private EumIotAllAppListDeviceData[] removeDeviceTypesWithData(
			EumIotAllAppListDeviceData[] allDeviceTypesMetaDataOnly,
			EumIotAllAppListDeviceData[] deviceTypesWithData
	) {
		Set<IotAppKeyDeviceTypePair> visitedPairs =
				Arrays.stream(deviceTypesWithData)
						.map(item -> new IotAppKeyDeviceTypePair(item.appKey, item.deviceType))
						.collect(Collectors.toSet());

		return Arrays.stream(allDeviceTypesMetaDataOnly)
				.filter(item -> {
					IotAppKeyDeviceTypePair currentPair = new IotAppKeyDeviceTypePair(item.appKey, item.deviceType);
					return !visitedPairs.contains(currentPair);
				})
				.toArray(EumIotAllAppListDeviceData[]::new);
	}

	/**
	 * Relies on every row's app key being in the map; both row sources filter on that before
	 * reaching here.
	 */
	private void addDeviceTypesToResult(EumIotAllAppListDeviceData[] deviceDatas, Map<String, EumIotAllAppListData> appKeyToAppMap) {
		for (EumIotAllAppListDeviceData deviceData : deviceDatas) {
			EumIotAllAppListData appData = appKeyToAppMap.get(deviceData.appKey);
			appData.children.add(deviceData);
		}
	}

	/**
	 * Resolves all app keys to application ids in one batch. It sets appId on the info objects
	 * themselves and drops any whose key has no id.
	 */
	@GET
	@Path("getAllIotDeviceTypeInfoWithAppId")
	@Produces(MediaType.APPLICATION_JSON)
	public List<EumIotDeviceTypeInfo> getAllIotDeviceTypeInfoWithAppId() throws ServerException {
		List<EumIotDeviceTypeInfo> eumIotDeviceTypeInfos = getAllIotDeviceTypeInfo();
		List<EumIotDeviceTypeInfo> eumIotDeviceTypesWithAppId = new ArrayList<>();

		Set<String> appKeys = eumIotDeviceTypeInfos.stream().map(info -> info.appKey).collect(Collectors.toSet());
		Map<String, Long> appKeyToAppId = getEumManager().getAppIdsForAppKeys(appKeys);

		for (EumIotDeviceTypeInfo eumIotDeviceTypeInfo: eumIotDeviceTypeInfos) {
			if (appKeyToAppId.containsKey(eumIotDeviceTypeInfo.appKey)) {
				eumIotDeviceTypeInfo.appId = appKeyToAppId.get(eumIotDeviceTypeInfo.appKey);
				eumIotDeviceTypesWithAppId.add(eumIotDeviceTypeInfo);
			}
		}

		return eumIotDeviceTypesWithAppId;
	}

	/**
	 * Queries distinct app key and device type pairs over all time. On any failure it logs the
	 * message and returns an empty list. The result is a fixed-size view of the array, so callers
	 * cannot add to it.
	 */
	private List<EumIotDeviceTypeInfo> getAllIotDeviceTypeInfo() throws ServerException {
		EumIotDeviceTypeInfo[] eumIotDeviceTypeInfos = new EumIotDeviceTypeInfo[0];

		RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
				.addAliasedField("distinct appkey", "appKey")
				.addAliasedField("devicetype", "deviceType")
				.build();

		FromClause fromClause = FromClause.from("IoTRecord");

		Statement statement = Statement.newBuilder()
				.addAllSelectFields(rawSelectClause)
				.fromClause(fromClause)
				.build();

		// query params
		String query = statement.serializeToString();

		try {
			EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();
			eumIotDeviceTypeInfos =
					queryUtil.queryAnalyticsNoRbacWithoutTimeRange(query, EumIotDeviceTypeInfo[].class);
		} catch (Exception e) {
			logger.severe("EUMApplicationsUiService.getAllIotDeviceTypeInfo error - while parsing ADQL response from iot_record" + e.getMessage());
		}

		return Arrays.asList(eumIotDeviceTypeInfos);
	}

	@VisibleForTesting
	EumAdqlQueryUtil getEumAdqlQueryUtil() {
		// A new utility is created for every call, carrying this class's logger; tests can
		// override this to supply their own.
		return new EumAdqlQueryUtil(logger);
	}

	@VisibleForTesting
	IApplicationManager getApplicationManager() {
		// Each accessor fetches the manager from the locator on every call instead of caching it;
		// package visibility lets tests override them.
		return getUIServiceLocator().getApplicationManager();
	}

	@VisibleForTesting
	IEUMManager getEumManager() {
		return getUIServiceLocator().getEUMManager();
	}

	@VisibleForTesting
	IUIManager getUiManager() {
		return getUIServiceLocator().getUIManager();
	}

	@VisibleForTesting
	IAccountManagerInternal getAccountManagerInternal() {
		return getUIServiceLocator().getAccountManagerInternal();
	}

	@VisibleForTesting
	EumSessionAnalyticsQueryUtil getSessionQueryUtil() {
		// Comes from the utility's own static factory rather than the service locator.
		return EumSessionAnalyticsQueryUtil.getSessionQueryUtil();
	}

	@VisibleForTesting
	IMobileApplicationManager getMobileApplicationManager() {
		return getUIServiceLocator().getMobileApplicationManager();
	}

	/**
	 * Key for the set in removeDeviceTypesWithData, matching rows on app key and device type
	 * together.
	 */
	private class IotAppKeyDeviceTypePair {
		private final String appKey;
		private final String deviceType;

		IotAppKeyDeviceTypePair(String appKey, String deviceType) {
			this.appKey = appKey;
			this.deviceType = deviceType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Only instances of exactly this class can be equal; fields are compared with
			// null-tolerant Objects.equals, so null keys or types still match each other.
			if (o == null || getClass() != o.getClass()) return false;
			IotAppKeyDeviceTypePair that = (IotAppKeyDeviceTypePair) o;
			return Objects.equals(appKey, that.appKey) &&
					Objects.equals(deviceType, that.deviceType);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, which keeps set lookups consistent
			// with equals.
			return Objects.hash(appKey, deviceType);
		}
	}
}
