/*
 * Serves one application's flow map over REST and records how long each build took, so that slow
 * maps can be replaced by a placeholder. getApplicationFlowMap fetches performance details,
 * flow-view preferences and per-tier health stats, and passes them to the inherited generateGraph.
 * It then stores the elapsed milliseconds in the shared load-time cache and checks that cache
 * again. isLargeFlowMap treats a cache entry as large when it is younger than a day and its load
 * time is above the account's threshold, and the other endpoints clear, disable or report on that
 * cache. getFederatedAsyncSession groups the tier ids linked to each federated application and
 * starts one asynchronous health-fetch session for them.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.apm.flowmap.api.ApplicationFlowMapService;
import com.appdynamics.ui.api.apm.component.ComponentFlowmapHealthUiService;
import com.appdynamics.ui.apm.impl.app.dashboard.FlowMapLoadTime;
import com.appdynamics.ui.apm.impl.app.dashboard.FlowMapLoadTimeCache;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("applicationFlowMapUiService")
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationFlowmapUiService extends AppPerformanceFlowmapBase {

	private static Logger     logger                          = Logger.getLogger(ApplicationFlowmapUiService.class.getName());
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000); a cached load time older than this is ignored
	 * by isLargeFlowMap.
	 */
	private static final long MILLISEC_IN_DAY                 = 86400000L;
	/**
	 * Converts the per-account threshold, which is configured in seconds, into milliseconds for
	 * comparison with cached load times.
	 */
	private static final int  MILLISEC_PER_SEC                = 1000;

	/**
	 * Builds the flow map for one application and throws UiServiceException for an unknown id.
	 * Unless forceFetch is true, an application already marked large returns an empty graph
	 * flagged as large, without fetching any data.
	 */
	@GET
	@Path("application/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
	public MainDashboardGraph getApplicationFlowMap(@PathParam("applicationId") long applicationId,
	                                                @QueryParam("time-range") String timeRangeString,
	                                                @QueryParam("mapId") long mapId,
	                                                @QueryParam("baselineId") long baselineId,
	                                                @QueryParam("forceFetch") boolean forceFetch) throws ServerException {

		Application application = getApplicationById(applicationId);
		if (application == null) throw new UiServiceException(String.format("Invalid application id: %s", applicationId), true);

		IHealthMetricsManager healthMetricsService = this.getUIServiceLocator().getHealthMetricManager();
		ApplicationFlowMapService appFlowMapService = this.getUIServiceLocator().getApplicationFlowMapService();
		TimeRangeSpecifier timeRangeSpecifier = this.getTimeRangeFromUrlParam(timeRangeString);

		// A negative baselineId turns baseline comparison off, for example -1; zero and above
		// select that baseline.
		boolean useBaseline = baselineId >= 0;
		if ( !forceFetch && this.isLargeFlowMap(applicationId)) {
			MainDashboardGraph largeFlowMap = new MainDashboardGraph();
			largeFlowMap.setLargeFlowmap(true);
			return largeFlowMap;
		}

		// Timing starts after the large-map check, so the recorded time covers the data fetch,
		// preferences, health stats and graph generation.
		Stopwatch stopwatch = Stopwatch.createStarted();

		ApplicationPerformanceDetails apd = null;
		// A fetch failure is only logged, so apd stays null and the graph is still built from
		// preferences and health stats.
		try {
			apd = appFlowMapService.getApplicationFlowMapData(applicationId, useBaseline, baselineId, timeRangeSpecifier);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "getApplicationFlowMapMetricLoadTimeForApp: Unable to fetch application flowmap metrics");
		}

		EntityDefinition applicationEntity = new EntityDefinition();
		applicationEntity.setEntityId(applicationId);
		applicationEntity.setEntityType(EntityType.APPLICATION);

		UserPreference flowPrefData = this.getFlowmapPrefData(applicationEntity, mapId, false);
		FlowMapGraphProperties flowMapGraphProperties = new FlowMapGraphProperties(applicationEntity,
		                                                                           flowPrefData,
		                                                                           this.getCurrentUser());
		// The preference value is cast to HTMLFlowViewPreferenceValue, so a value of any other
		// type throws ClassCastException.
		FlowViewMember[] members = ((HTMLFlowViewPreferenceValue) flowPrefData.getValue()).getMembers();

		HealthMetricStats appStats = healthMetricsService.getHealthMetricStats(applicationEntity, timeRangeSpecifier, true, true);

		// Keyed by tier entity id and taken from the children of the application-level stats; it
		// stays empty when those stats are null.
		HashMap<Long, HealthMetricStats> tierHealthStatsMap = new HashMap<Long, HealthMetricStats>();
		if (null != appStats) {
			for (HealthMetricStats tierHealthStats : appStats.getChildren()) {
				tierHealthStatsMap.put(tierHealthStats.getEntityDefinition().getEntityId(), tierHealthStats);
			}
		}

		MainDashboardGraph rtn = generateGraph(apd, tierHealthStatsMap, timeRangeSpecifier, useBaseline, members);
		// When apd is null, the stats-available and baseline fields of the graph keep their
		// default values.
		if (apd == null) {
			logger.log(Level.WARNING, "ApplicationFlowMapService returned null ApplicationPerformanceDetails for application ID " + applicationId);
		} else {
			rtn.setStatsAvailable(apd.isStatsAvailable());
			rtn.setComparedWithBaseline(apd.isCompareWithBaseline());
			rtn.setBaselineReasonText(apd.getBaselineDetail());
		}

		rtn.setProperties(flowMapGraphProperties);
		rtn.setName(application.getName());
		rtn.setAsyncFetchingSession(this.getFederatedAsyncSession(apd, timeRangeString));

		stopwatch.stop();
		// The elapsed time is stored as int milliseconds even when the fetch failed, and it
		// replaces any earlier entry for this application.
		this.getFlowMapLoadTimeCache().put(applicationId, (int)stopwatch.elapsed(TimeUnit.MILLISECONDS));


		// This second check uses the time just recorded. With a 10-second threshold and a 12000 ms
		// build, the placeholder is returned now instead of the built graph, and on later calls
		// while the entry is under a day old.
		if ( !forceFetch && isLargeFlowMap(applicationId) ) {
			MainDashboardGraph largeFlowMap = new MainDashboardGraph();
			largeFlowMap.setLargeFlowmap(true);
			return largeFlowMap;
		}

		return rtn;
	}

	/**
	 * Empties the load-time cache for all applications, so later requests build full maps until
	 * they are timed again.
	 */
	@POST
	@Path("clearLargeFlowMapCache")
	@Produces(MediaType.APPLICATION_JSON)
	public void clearLargeFlowMapCache() {
		this.getFlowMapLoadTimeCache().clear();
	}

	@POST
	@Path("clearLargeFlowMapCacheForApplication/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
	public void clearLargeFlowMapCacheForApplication(@PathParam("applicationId") long applicationId) {
		this.getFlowMapLoadTimeCache().clear(applicationId);
	}

	/**
	 * The path value is passed straight to setDisabled, so true disables the cache and false
	 * enables it.
	 */
	@PUT
	@Path("disableLargeFlowMapCache/{toggle}")
	@Produces(MediaType.APPLICATION_JSON)
	public void toggleLargeFlowMapCache(@PathParam("toggle") boolean toggle) {
		this.getFlowMapLoadTimeCache().setDisabled(toggle);
	}

	@GET
	@Path("largeFlowMapCacheStatus")
	@Produces(MediaType.APPLICATION_JSON)
	public String getLargeFlowMapCacheStatus() {
		return this.getFlowMapLoadTimeCache().isDisabled() ? "Large Flowmap Cache Disabled" : "Large Flowmap Cache Enabled";
	}

	@GET
	@Path("largeFlowMapCacheStatusForApplication/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getLargeFlowMapCacheStatusForApplication(@PathParam("applicationId") long applicationId) {
		// Produces for example "Large Flowmap Cache Enabled | Application ID 42 | Created … | Load
		// Time 12000 ms", or ends with " | NULL" when there is no entry; 75 is only the starting
		// capacity.
		StringBuilder status = new StringBuilder(75);
		status.append(this.getFlowMapLoadTimeCache().isDisabled() ? "Large Flowmap Cache Disabled" : "Large Flowmap Cache Enabled");
		status.append(" | Application ID " + applicationId);

		FlowMapLoadTime loadTimeData = this.getFlowMapLoadTimeCache().getIfPresent(applicationId);
		if (loadTimeData == null) status.append(" | NULL");
		else {
			// Formats the entry timestamp on a 12-hour clock with an AM/PM marker, in the JVM
			// default time zone.
			status.append(" | Created " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(new Date(loadTimeData.getTimestamp())));
			status.append(" | Load Time " + loadTimeData.getLoadTime() + " ms");
		}

		return status.toString();

	}

	/**
	 * Returns false when there is no entry or the entry is older than a day; otherwise the load
	 * time must be strictly above the threshold. With a threshold of 5, 5000 ms is not large and
	 * 5001 ms is large.
	 */
	private boolean isLargeFlowMap(long applicationId) throws ServerException {

		FlowMapLoadTime loadTimeData = this.getFlowMapLoadTimeCache().getIfPresent(applicationId);

		if (loadTimeData == null) return false;

		// Remove the large flowmap status after a certain period of time
		boolean isCacheValueForAppExpired = (ClockUtils.getCurrentTime() - loadTimeData.getTimestamp()) > MILLISEC_IN_DAY;
		if (isCacheValueForAppExpired) return false;

		long currentAccountId = this.getCurrentAccountId();
		// The threshold is read on every call for the account of the current request.
		long threshold = this.getUIServiceLocator().getAccountConfigurationManager().getApplicationFlowMapLoadTimeThresholdForAccount(currentAccountId) * MILLISEC_PER_SEC;

		return loadTimeData.getLoadTime() > threshold;
	}

	private long getCurrentAccountId() throws ServerException {
		return this.getUIServiceLocator().getRequestContextService().getCurrentAccountId();
	}

	/**
	 * Looks the cache up from the injector on each call; it is protected so that tests can
	 * override it.
	 */
	@VisibleForTesting
	protected FlowMapLoadTimeCache getFlowMapLoadTimeCache() {
		return AdInjector.getGuiceClass(FlowMapLoadTimeCache.class);
	}

	/**
	 * Returns an empty string when apd is null or when no federated tier is found.
	 */
	private String getFederatedAsyncSession(ApplicationPerformanceDetails apd, String timeRangeString) throws ServerException {
		if (apd != null) {
			// Maps each federated application id to its tier ids; ids are appended for every
			// occurrence, so duplicates can appear.
			Map<Long, List<Long>> appToTierIds = new HashMap<Long, List<Long>>();
			if (apd.getComponentStats() != null) {
				for (ApplicationComponentStats stats : apd.getComponentStats()) {
					addTierIdsFromComponentStatsToMap(appToTierIds, stats);
				}
			}
			if (apd.getFederatedUpstreamApplicationStats() != null) {
				for (FederatedAppFlowMapAppEntry stats : apd.getFederatedUpstreamApplicationStats()) {
					addTierIdsFromFederatedUpstreamAppToMap(appToTierIds, stats);
				}
			}

			if (appToTierIds.size() > 0) {
				ComponentFlowmapHealthUiService healthUiService = new ComponentFlowmapHealthUiServiceImpl();
				return healthUiService.startAsyncFetchingSession(appToTierIds, timeRangeString);
			}
		}
		return "";
	}

	/**
	 * For an upstream federated application, appends the component id of each exit under that
	 * application's id; it changes nothing when there are no exit stats.
	 */
	private void addTierIdsFromFederatedUpstreamAppToMap(Map<Long, List<Long>> appToTierIds, FederatedAppFlowMapAppEntry stats) {
		long appId = stats.getIdentifier().getEntityId();
		if (stats.getExitStats() == null) return;

		for (ApplicationComponentExitStats exitStats : stats.getExitStats()) {
			if (appToTierIds.containsKey(appId)) {
				// A key that maps to null gets a fresh list before the append, so a present null
				// value does not throw.
				if (appToTierIds.get(appId) == null) {
					appToTierIds.put(appId, new ArrayList<Long>());
				}
				appToTierIds.get(appId).add(exitStats.getIdentifier().getComponentId());
			} else {
				List<Long> tierIds = new ArrayList<Long>();
				tierIds.add(exitStats.getIdentifier().getComponentId());
				appToTierIds.put(appId, tierIds);
			}
		}
	}

	/**
	 * Direct exits and exits nested in thread stats go through the same helper; getEmptyIfNull
	 * lets null collections be skipped.
	 */
	private void addTierIdsFromComponentStatsToMap(Map<Long, List<Long>> appToTierIds, ApplicationComponentStats stats) {
		for (ApplicationComponentExitStats exitStats : getEmptyIfNull(stats.getExitStats())) {
			addTierIdsFromComponetExitStatsToMap(appToTierIds, stats, exitStats);
		}

		for (ApplicationComponentThreadStats threadStats : getEmptyIfNull(stats.getThreadStats())) {
			for (ApplicationComponentExitStats exitStats : getEmptyIfNull(threadStats.getExitStats())) {
				addTierIdsFromComponetExitStatsToMap(appToTierIds, stats, exitStats);
			}
		}
	}

	/**
	 * Only federated-application exit calls are counted, and other exit types are ignored. The id
	 * of the calling component is appended under the federated application id taken from the
	 * exit's identifier.
	 */
	private void addTierIdsFromComponetExitStatsToMap(Map<Long, List<Long>> appToTierIds,
	                                                  ApplicationComponentStats stats, ApplicationComponentExitStats exitStats) {
		if (exitStats instanceof ApplicationComponentFederatedAppExitCallStats) {
			long appId = exitStats.getIdentifier().getEntityId();
			if (appToTierIds.containsKey(appId)) {
				if (appToTierIds.get(appId) == null) {
					appToTierIds.put(appId, new ArrayList<Long>());
				}
				appToTierIds.get(appId).add(stats.getIdentifier().getComponentId());
			} else {
				List<Long> tierIds = new ArrayList<Long>();
				tierIds.add(stats.getIdentifier().getComponentId());
				appToTierIds.put(appId, tierIds);
			}
		}
	}
}
