/*
 * Serves JSON endpoints under the "pages" path that build page-level and app-wide end-user
 * monitoring data for dashboards. Each endpoint parses a pipe-delimited time range string into a
 * TimeRangeSpecifier. It then either asks manager services from the UI service locator for
 * averaged, graph and composition data, or builds a metric-path filter and reads the first
 * performance details entry. Synthetic data is fetched or flagged only when the account's
 * SYNTHETIC license module is present and pro. Synthetic availability comes from a date histogram
 * with a nested status term aggregation, whose per-bucket success ratios become graph data.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.filter.NotFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.AggregationResponse;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.TermAggregator;
import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.ui.api.eum.mobile.MobileAppMetricTrendQuery;
import com.appdynamics.ui.api.eum.web.WebAppMetricTrendQuery;
import com.appdynamics.ui.api.eum.web.WebPrimaryMetric;
import com.appdynamics.ui.api.eum.web.pageDashboard.PageDashboardQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRelatedBusinessTransactionData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRequestData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticAvailability;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.BrowserSettingsConfigData;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.util.EUMPageCompositionExtractorUtil;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.appdynamics.ui.eum.impl.util.EumAdqlQueryUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetailsResults;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ui.EUMUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * UI service to return page information data
 */
@Path("pages")
@UiCodeGen
public class PageUiService extends AUiService {

    /**
     * Shared by every instance and passed into each EumAdqlQueryUtil created by
     * getEumAdqlQueryUtil.
     */
    private static Logger logger = Logger.getLogger(PageUiService.class.getName());
    /**
     * Used to turn the chart interval from minutes into milliseconds; 60 * 1000 = 60000, so a
     * 5-minute interval becomes 300000.
     */
    private static int MILLISECONDS_PER_MINUTE = 60 * 1000;

    /**
     * Fetches the page view data for a page.
     *
     * @param applicationId id for the web application
     * @param addId the id associated with the page
     * @return EUMPageViewData the page data views.
     * @throws ServerException
     */
    @Path("viewData/{applicationId}/{addId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public EUMPageViewData getPageViewData(@PathParam("applicationId") String applicationId, @PathParam("addId") String addId)
            throws ServerException {

        // Built up in three steps: the application, the page name and the synthetic flag.
        EUMPageViewData viewData = new EUMPageViewData();
        // Both path segments must be numeric strings; Long.parseLong throws NumberFormatException
        // otherwise, before any lookup runs.
        long applicationIdAsLong = Long.parseLong(applicationId);
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(applicationIdAsLong);

        viewData.setApplication(application);

        long addIdAsLong = Long.parseLong(addId);
        ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager()
                .getApplicationDiagnosticDataById(addIdAsLong);

        viewData.setPageName(add.getName());
        // True only when the SYNTHETIC license module exists and is a pro license.
        viewData.setSyntheticEnabled(isSyntheticLicensePro());
        return viewData;
    }

	/**
	 * Fetches the details from EUM for a page.
	 *
	 * @param eumPageDataQuery Query containing the applicationId, addId and time range information.
	 * @return EUMPageSummary with rum and synth data
	 * @throws ServerException
	 */
	@POST
	@Path("details")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public EUMPageSummary getPageDashboardData(PageDashboardQuery eumPageDataQuery) throws ServerException {

		/*
		 * Fetching information for applications .
		 */
		Application application = getUIServiceLocator().getApplicationManager().getApplicationById(eumPageDataQuery.getApplicationId());
		// The application and diagnostic entry are read from separate managers, and both ids come
		// from the same query body.
		ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(eumPageDataQuery.getAddId());

		// The separator is passed as a regular expression, so the pipe must be escaped to split on
		// a literal "|".
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(eumPageDataQuery.getTimeRangeString(), "\\|");


		/**
		 * For getting the percentile information
		 */
		EUMPercentileInformation percentileInformation = getUIServiceLocator().getEUMManager().getWebPercentileInformation(eumPageDataQuery.getApplicationId());


		/*
		 * Start Getting averaged data for graph and graph data.
		 */
		EUMPerformanceDataAveraged[] averagedPerformanceDatas = getUIServiceLocator().getEUMManager().getPageAverageData(eumPageDataQuery.getApplicationId(), add, timeRangeSpecifier);
		// Both result arrays from the EUM manager are read by position: index 0 holds RUM data and
		// index 1 holds synthetic data.
		EUMPerformanceDataAveraged syntheticPerfDataAveraged = averagedPerformanceDatas[1];
		EUMPerformanceDataAveraged rumPerfDataAveraged = averagedPerformanceDatas[0];

		// The maximum data point count from the query bounds how many trend points each graph
		// series gets.
		EUMPerformanceData[] performanceDatas = getUIServiceLocator().getEUMManager().getPageGraphData(eumPageDataQuery.getApplicationId(), add, timeRangeSpecifier, eumPageDataQuery.getMaxDataPointsForMetricTrends());
		EUMPerformanceData syntheticPerfData = performanceDatas[1];
		EUMPerformanceData rumPerfData = performanceDatas[0];


		/**
		 * Getting and using utilities to extract the page information
		 * Such as Page's RequestData and BusinessTransactionData
		 */
		EUMPageCompositionData eumPageCompositionDataAveragedAndSliced =
				getUIServiceLocator().getEUMManager().getPageCompositionDataAveragedAndSliced(
						application.getId(),
						add.getDiagnosticType(),
						add.getId(),
						timeRangeSpecifier,
						eumPageDataQuery.getMaxDataPointsForMetricTrends());

		// A new extractor is built for each request from the BT, diagnostic data and BT
		// performance services, so it keeps no state between calls.
		EUMPageCompositionExtractorUtil extractorUtil = new EUMPageCompositionExtractorUtil(
				getUIServiceLocator().getBtService(),
				getUIServiceLocator().getApplicationDiagnosticDataManager(),
				getUIServiceLocator().getBTPerformanceService());

		// Request-level composition data is keyed by a Long id and, like the BT data below, is
		// attached only to the RUM side of the summary.
		HashMap<Long, EUMPageRequestData> pageCompDataHashMap =
				extractorUtil.getPageRequestData(eumPageCompositionDataAveragedAndSliced);

		// Related business transaction data also needs the application id and time range, because
		// the extractor looks up BT details for that window.
		HashMap<Long, EUMPageRelatedBusinessTransactionData> relatedBusinessTransactionData =
				extractorUtil.getPageBTData(eumPageCompositionDataAveragedAndSliced,
						application.getId(), timeRangeSpecifier);

		/**
		 * Setting the summary data. EUMPageSummary includes
		 * Identifying information of the page
		 * RUM Information
		 * Synthetic Information
		 */
		EUMPageSummary data = new EUMPageSummary(add.getName(), add.getDiagnosticType().name());

		// RUM data is attached only when both the averaged and the graph data exist; otherwise
		// getRum() is left unset and the validity check below reports false.
		if (rumPerfDataAveraged != null && rumPerfData != null) {
			data
					.withRumData(rumPerfDataAveraged,
							rumPerfData,
							percentileInformation,
							relatedBusinessTransactionData,
							pageCompDataHashMap);
		}

		if (syntheticPerfData != null && syntheticPerfDataAveraged != null) {
			// Synthetic data gets the same percentile information but null for the BT and request
			// maps, since only RUM carries page composition here.
			data.withSyntheticData(syntheticPerfDataAveraged, syntheticPerfData, percentileInformation, null, null);
		}

		// Availability flags are worked out from the assembled data, not from the null checks
		// above, so a present but empty series still counts as unavailable.
		data.setRumDataAvailable(isPageDataValid(data.getRum()));
		data.setSyntheticDataAvailable(isPageDataValid(data.getSynthetic()));
		// The RUM-versus-synthetic comparison is shown only when the pro license is held and both
		// sides passed the validity check.
		data.setShowRumSynthComparisonData(isSyntheticLicensePro() && data.isRumDataAvailable() && data.isSyntheticDataAvailable());

		return data;

	}

	/**
	 * Fetches the web RUM and synthetic primary metric details for a page dashboard.
	 *
	 * @param query Query containing the applicationId and time range information.
	 * @return EUMPageSummary with primary metric Rum and Synthetic data
	 * @throws ServerException
	 */
	@POST
	@Path("getWebRumAndSynPrimaryMetricDetails")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public EUMPageSummary getWebRumAndSynPrimaryMetricDetails(WebAppMetricTrendQuery query) throws ServerException {
		// Empty name and type strings are used because this summary covers all pages of the
		// application rather than one diagnostic entry.
		EUMPageSummary allPagesPrimaryMetricValue = new EUMPageSummary("", "");
		// For getting percentile info
		EUMPercentileInformation percentileInformation = getUIServiceLocator().getEUMManager().getWebPercentileInformation(query.getApplicationId());
		// get config data to get primary metrics
		IConfigurationManager configurationManager = getUIServiceLocator().getConfigurationManager();
		// The primary metric comes from browser settings only when the configuration manager
		// enables it; otherwise end user response time is the fallback.
		WebPrimaryMetric primaryMetric;
		if (configurationManager.isEumWebPrimaryMetricEnabled()) {
			BrowserSettingsConfigData configData = getUIServiceLocator().getBrowserRUMConfigUiService().getSettingsConfig(query.getApplicationId());
			primaryMetric = configData.getPrimaryMetricsName();
		} else {
			primaryMetric = WebPrimaryMetric.END_USER_RESPONSE_TIME;
		}

		// Filter for getting the RUM and synthetic data as EumPerformanceDetailsResults

		EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
		filter.setApplicationId(query.getApplicationId());
		filter.setDebug(false);

		filter.setTimeRange(getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|"));

		// Paths take the form "End User Experience|App|" plus a metric name, and synthetic paths
		// use the long synthetic name mapped from the same RUM name.
		String metricPrefix = "End User Experience|App|";
		String primaryMetricName;
		if (primaryMetric == WebPrimaryMetric.VISUALLY_COMPLETE_TIME) {
			primaryMetricName = "Visually Complete Time (ms)";
		} else {
			primaryMetricName = "End User Response Time (ms)";
		}

		String[] rumMetricsPaths;
		String[] synMetricsPaths;
		// Percentiles count as enabled only when the information exists and lists at least one
		// percentile.
		boolean percentilesEnabled = percentileInformation != null && percentileInformation.getPercentiles().length > 0;
		if (percentilesEnabled) {
			EUMConfiguredPercentileNames webPercentiles = EUMUtil.getConfiguredWebPercentileNames(percentileInformation);
			String[] primaryMetricPercentileNames;
			if (primaryMetric == WebPrimaryMetric.VISUALLY_COMPLETE_TIME) {
				primaryMetricPercentileNames = webPercentiles.getVisuallyCompleteTimePercentileNames();
			} else {
				primaryMetricPercentileNames = webPercentiles.getResponseTimePercentileNames();
			}

			// With two configured percentile names, each array gets length 3: slot 0 for the
			// primary metric and slots 1 and 2 for the percentiles.
			rumMetricsPaths = new String[1 + primaryMetricPercentileNames.length];
			synMetricsPaths = new String[1 + primaryMetricPercentileNames.length];
			for (int i = 0; i < primaryMetricPercentileNames.length; i++) {
				// position 0 is reserved for the primary metric, so the percentiles go at position i + 1

				rumMetricsPaths[i + 1] = metricPrefix + primaryMetricPercentileNames[i];
				// Synthetic metric Paths
				synMetricsPaths[i + 1] = metricPrefix + EUMCloudMetricNames.mapToSyntheticLongMetricName(primaryMetricPercentileNames[i]);
			}
		} else {
			// Without percentiles, each array holds only the primary metric path, which is filled
			// in below.
			rumMetricsPaths = new String[1];
			synMetricsPaths = new String[1];
		}

		// get the rum metric details
		rumMetricsPaths[0] = metricPrefix + primaryMetricName;
		// getSynthetic metric Paths
		synMetricsPaths[0] = metricPrefix + EUMCloudMetricNames.mapToSyntheticLongMetricName(primaryMetricName);

		// One filter object is reused, so RUM data must be fetched before the prefixes are swapped
		// to the synthetic paths.
		filter.setMetricPathPrefixes(rumMetricsPaths);
		allPagesPrimaryMetricValue.setRum(getPrimaryMetricData(filter, primaryMetric, query.getMaxDataPointsForMetricTrends()));
		// Percentiles are copied onto the RUM data only after setRum has stored it, because
		// getRum() is read back here.
		if (percentilesEnabled) {
			// get the percentile information for RUM
			allPagesPrimaryMetricValue.getRum().setPercentiles(percentileInformation.getPercentiles());
		}
		// get the synthetic license and if it is enabled then only get the synthetic metrics
		Optional<AccountLicenseModule> syntheticLicenseModule = this.getUIServiceLocator().getLicenseModules().get(getCurrentAccount().getId(), "SYNTHETIC");
		// Same license test as isSyntheticLicensePro, repeated inline; without it the synthetic
		// part of the summary stays unset.
		boolean isSyntheticEnabled = syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();
		if (isSyntheticEnabled) {
			filter.setMetricPathPrefixes(synMetricsPaths);
			// The filter's application id and time range carry over from the RUM call; only the
			// metric path prefixes change.
			allPagesPrimaryMetricValue.setSynthetic(getPrimaryMetricData(filter, primaryMetric, query.getMaxDataPointsForMetricTrends()));
			if (percentilesEnabled) {
				allPagesPrimaryMetricValue.getSynthetic().setPercentiles(percentileInformation.getPercentiles());
			}
		}
		return allPagesPrimaryMetricValue;
	}

	/**
	 * Returns the page requests per minute of the web RUM
	 */
	@POST
	@Path("getRumWebReqPerMinDetails")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public EUMPageSummary getRumWebReqPerMinDetails(WebAppMetricTrendQuery query) throws ServerException {
		// Only the RUM side is ever filled here; synthetic stays unset.
		EUMPageSummary allPagesLoad = new EUMPageSummary("", "");
		EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
		filter.setApplicationId(query.getApplicationId());
		filter.setDebug(false);
		filter.setTimeRange(getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|"));
		// A single fixed metric path, so the result depends on neither a primary metric setting
		// nor percentiles.
		String[] rumLoadMetricPath = {"End User Experience|App|Page Requests per Minute"};
		filter.setMetricPathPrefixes(rumLoadMetricPath);
		// get metric details
		EUMPerformanceDetailsResults detailsResults = getUIServiceLocator().getUIManager().getEUMPerformanceDetails(filter, query.getMaxDataPointsForMetricTrends());
		// construct the Load view data
		EUMPageData rumLoadData = new EUMPageData();
        // requests per minute metrics
        EUMPerformanceDetails[] eumPerf = detailsResults != null ? detailsResults.getEumPerformanceDetails() : null;
        // Only the first performance details entry is read; a null result, null array or empty
        // array all leave the summary without RUM data.
        MetricData rumReqPerMin = (eumPerf != null && eumPerf.length > 0) ? eumPerf[0].getPageRequestsCountData() : null;
		if (rumReqPerMin != null) {
			rumLoadData.setRequestsPerMinute(new MetricViewData(null, rumReqPerMin, true));
			if (rumLoadData != null) {
				allPagesLoad.setRum(rumLoadData);
			}
		}
		return allPagesLoad;
	}

	/**
	 * Fetches the synthetic availability data for a page.
	 *
	 * @param query    Query containing the applicationId and time range information.
	 * @return EUMSyntheticAvailability synthetic page availability data graph.
	 * @throws ServerException
	 */
	@POST
	@Path("getSynthAvailability")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public EUMSyntheticAvailability getSynthAvailability(EUMPageDataQuery query) throws ServerException {
		// Without a pro synthetic license the method returns an EUMSyntheticAvailability with
		// nothing set and sends no event store query.
		Optional<AccountLicenseModule> syntheticLicenseModule = this.getUIServiceLocator().getLicenseModules().get(getCurrentAccount().getId(), "SYNTHETIC");
		boolean isSyntheticEnabled = syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();

		EUMSyntheticAvailability synthHealthData = new EUMSyntheticAvailability();

		// Kept null unless the query runs; the aggregation name is shared by the term aggregator
		// and the mapping step so results can be read back by that name.
		AggregationQueryResponse queryResponse = null;
		final String aggName = "statusAgg";
		if (isSyntheticEnabled ) {
			final EumSessionAnalyticsQueryUtil queryUtil = getEumSessionAnalyticsQueryUtil();
			GenericSearchQuery searchQuery =
					queryUtil.buildGenericSearchQueryForEvent(query.getApplicationId(), "SynthSessionRecord");
			// round Time Range
			TimeRangeSpecifier timeRangeSpecifier =
					TimeRangeUtil.convertToFixedTimeRangeRoundedToInterval(getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|"));

			long startTime = timeRangeSpecifier.getStartTime().getTime();
			long endTime = timeRangeSpecifier.getEndTime().getTime();
			// Only records whose startTimeMS lies within the rounded start and end times are
			// counted.
			searchQuery.addFilterElement(FilterBuilders.rangeFilterElement("startTimeMS", startTime, endTime));

			// Records with status INTERNAL_ERROR are excluded, so they count neither as successes
			// nor in the bucket totals used for the percentage.
			searchQuery.addFilterElement(new NotFilterElement(FilterBuilders.termFilterElement("status", "INTERNAL_ERROR")));
			// The bucket width is worked out from the same rounded range used for the filter.
			int intervalMs = calculateIntervalMsForSynthAvailability(timeRangeSpecifier);

			AggregationQuery aggregationQuery = new AggregationQuery("SynthSessionRecord", searchQuery);

			// The status term aggregation is nested under the startTimeMS histogram, giving
			// per-bucket counts for each status value.
			TermAggregator termAggregator = new TermAggregator(aggName, "status");
			HistogramAggregator histogramAggregator = new HistogramAggregator("dateHistAgg", "startTimeMS", intervalMs);
			histogramAggregator.setSubAggregation(termAggregator);
			aggregationQuery.addAggregation(histogramAggregator);

			// A null response leaves the availability object with nothing set, as in the
			// unlicensed case.
			queryResponse = queryUtil.doEventStoreSearch(aggregationQuery);
			if (queryResponse != null ) {
				mapQueryDataToMetricData(queryResponse, synthHealthData, aggName, intervalMs, timeRangeSpecifier);
			}
		}
		return synthHealthData;
	}

	/**
	 * Gets a chart interval in minutes from the range's duration and converts it to milliseconds;
	 * a helper answer of 5 minutes gives 300000.
	 */
	private int calculateIntervalMsForSynthAvailability(TimeRangeSpecifier timeRangeSpecifier) {
		EumAdqlQueryUtil eumAdqlQueryUtil = getEumAdqlQueryUtil();
		long durationInMinutes = TimeRangeUtil.calculateDurationInMinutes(timeRangeSpecifier);
		int intervalInMinutes = eumAdqlQueryUtil.getIntervalInMinutesForSmallChartsUsingTimeRangeDuration(durationInMinutes);

		return (intervalInMinutes * MILLISECONDS_PER_MINUTE);
	}

	/**
	 * Gets the network request time details
	 */
	@POST
	@Path("getRumMobileNetworkRequestTimeDetails")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public EUMMobileRequestDashboardData getRumMobileNetworkRequestTimeDetails(MobileAppMetricTrendQuery query) throws ServerException {
		// Filter set-up matches the web endpoints; only the metric path differs.
		EUMPerformanceSummaryFilter filter = new EUMPerformanceSummaryFilter();
		filter.setApplicationId(query.getApplicationId());
		filter.setDebug(false);
		filter.setTimeRange(getTimeRangeFromUrlParam(query.getTimeRangeString(), "\\|"));

		// The mobile application is loaded only to get its name for the metric path; its id comes
		// from the query.
		final MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(query.getMobileAppId());
		final String mobileApplicationName = mobileApplication.getName();
		// For a platform value P and app name N, the full path becomes "Mobile|P|Apps|N|Network
		// Request Time (ms)".
		final String mobileApplicationPart = "Apps" + "|" + mobileApplicationName;
		final String nrtRumPrefix = "Mobile|" + query.getPlatform() + "|" + mobileApplicationPart + "|";

		String metricPrefix = nrtRumPrefix;
		String primaryMetricName = "Network Request Time (ms)";

		// get the rum metric details
		String[] metricsPaths = {metricPrefix + primaryMetricName};

		filter.setMetricPathPrefixes(metricsPaths);
		EUMPerformanceDetailsResults detailsResults = getUIServiceLocator().getUIManager().getEUMMobilePerformanceDetails(filter, query.getMaxDataPointsForMetricTrends());
		EUMMobileRequestDashboardData eumMobileRequestDashboardData = new EUMMobileRequestDashboardData();
		EUMPerformanceDetails[] eumPerformanceDetails = detailsResults != null ? detailsResults.getEumPerformanceDetails() : null;
		// Network request time is set only when at least one performance details entry exists;
		// otherwise the dashboard data is returned empty.
		if (eumPerformanceDetails != null && eumPerformanceDetails.length >= 1) {
			eumMobileRequestDashboardData.setNetworkRequestTime(new MetricViewData(null,
					detailsResults.getEumPerformanceDetails()[0].getNetworkRequestTimeData(),
					false));
		}
		return eumMobileRequestDashboardData;
	}

	/**
	 * Turns the histogram response into an availability percentage series, writing into the given
	 * EUMSyntheticAvailability instead of returning a value.
	 */
	private void mapQueryDataToMetricData(AggregationQueryResponse queryResponse,
										  EUMSyntheticAvailability synthHealthData,
										  String aggName,
										  int intervalMs, TimeRangeSpecifier timeRangeSpecifier) {

		// Both maps are keyed by histogram bucket key: one gives the document count per bucket,
		// the other the nested status aggregation for that bucket.
		Map<String, AggregationResponse> subAggResults = queryResponse.getSubAggregation("dateHistAgg");
		Map<String, Long> aggResults = queryResponse.get("dateHistAgg");
		final MetricViewData synthAvailability = new MetricViewData();
		// availabilityData is assigned before the empty check, so a response with no buckets still
		// yields an empty MetricViewData instead of null.
		synthHealthData.availabilityData = synthAvailability;
		if ( aggResults != null && aggResults.size() > 0) {
			long successes = 0, totalCountInBucket = 0;
			Map<String, Long> results = new HashMap<>();
			// The total hit count becomes the series count; it spans all buckets, not one.
			long totalHits = queryResponse.getHits().intValue();

			// Loop over each date hist aggregator bucket and extract the counts per status per bucket.
			for (Map.Entry<String, Long> pair : aggResults.entrySet()) {
				totalCountInBucket =  pair.getValue();
				String bucketKey = pair.getKey();
				// The status sub-aggregation is looked up by the same bucket key as the count.
				Map<String, Long> subAggResult = subAggResults.get(bucketKey).getResults();
				successes = 0;
				// Only the "OK" status counts as a success; every other status in the bucket
				// lowers the percentage.
				if (subAggResult != null && subAggResult.containsKey("OK")) {
					successes = subAggResult.get("OK");
				}
				if ( totalCountInBucket > 0 ) {
					//  Calculate success percentage.
					long availabilityPercentage = Math.round(((float)(successes * 100) / totalCountInBucket) * 1000 ) / 1000;
					results.put(bucketKey, availabilityPercentage);

				} else {
					// Buckets with no records store null rather than 0, so a gap is not shown as
					// zero availability.
					results.put(bucketKey, null);
				}
			}
			// Convert the results to graph data series format.
			synthAvailability.setGraphData(EUMUIAnalyticsUtil.convertToGraphData(results, timeRangeSpecifier, intervalMs, false));
			// The graph interval is set in minutes, converted back from the millisecond bucket
			// width.
			synthAvailability.getGraphData().setInterval(TimeUnit.MILLISECONDS.toMinutes(intervalMs));
			synthAvailability.setCount(totalHits);
		}
	}

	/**
	 * Fetches details for the filter's current metric path prefixes and fills only the field
	 * matching the primary metric, visually complete time or end user response time.
	 */
	private EUMPageData getPrimaryMetricData(EUMPerformanceSummaryFilter filter, WebPrimaryMetric primaryMetric, int maxDataPointsForMetricTrends) throws ServerException {
		// get metric details
		EUMPerformanceDetailsResults detailsResults = getUIServiceLocator().getUIManager().getEUMPerformanceDetails(filter, maxDataPointsForMetricTrends);
		EUMPageData primaryMetricData = new EUMPageData();
        // primary metrics
		EUMPerformanceDetails[] eumPerformanceDetails = detailsResults != null ? detailsResults.getEumPerformanceDetails() : null;
		if (eumPerformanceDetails != null && eumPerformanceDetails.length >= 1) {
			// The choice of field must match the primary metric used to build the paths, or the
			// needed data series would not be the one read.
			if (primaryMetric == WebPrimaryMetric.VISUALLY_COMPLETE_TIME) {
				primaryMetricData.setVisuallyCompleteTime(new MetricViewData(null, detailsResults.getEumPerformanceDetails()[0].getVisuallyCompleteTimeData(), false));
			} else {
				primaryMetricData.setEndUserResponseTime(new MetricViewData(null, detailsResults.getEumPerformanceDetails()[0].getResponseTimeData(), false));
			}
		}
		return primaryMetricData;
	}

	/**
	 * A page counts as valid when at least one of render time, ajax download time or end user
	 * response time has a metric id other than -1, and waterfall groups exist.
	 */
	private boolean isPageDataValid(EUMPageData pageData) {
		try {
			boolean isPageDataValid = (pageData.getPageRenderTime().getMetricId() != -1
					|| pageData.getAjaxResponseDownloadTime().getMetricId() != -1
					|| pageData.getEndUserResponseTime().getMetricId() != -1)
					&& pageData.getWaterfallChartData() != null
					&& pageData.getWaterfallChartData().getGroups() != null;

			return isPageDataValid;
		} catch(Exception exc) {
			return false;
		}
	}

	/**
	 * The license is looked up for the current account on each call; an absent module counts as
	 * not pro.
	 */
	private boolean isSyntheticLicensePro() throws ServerException {
		Optional<AccountLicenseModule> syntheticLicenseModule = this.getUIServiceLocator().getLicenseModules().get(getCurrentAccount().getId(), "SYNTHETIC");
		return syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();
	}

	/**
	 * Package-private and marked VisibleForTesting, so a test subclass can override it to supply
	 * its own query util.
	 */
	@VisibleForTesting
	EumSessionAnalyticsQueryUtil getEumSessionAnalyticsQueryUtil() {
		// "startTimeMS" matches the field used by the range filter and the histogram in
		// getSynthAvailability.
		return new EumSessionAnalyticsQueryUtil("startTimeMS");
	}

	@VisibleForTesting
	EumAdqlQueryUtil getEumAdqlQueryUtil() {
		// A new instance is created for each call and receives the class-wide logger.
		return new EumAdqlQueryUtil(logger);
	}
}
