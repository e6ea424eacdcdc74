/*
 * Builds the view model for one EUM page by turning an averaged performance snapshot and its
 * matching time-series data into MetricViewData fields, plus a few boolean flags that describe
 * what data the page has. The full constructor first counts the related business transactions and
 * passes those counts, with the request map, to WaterfallChartData. It then fills the metric
 * fields, but only when both performance inputs are non-null. Most views are copied straight from
 * the inputs, while several are derived: totals from metric sums, a cache hit percentage from
 * requests versus server calls, and an availability percentage from errors versus requests. The
 * getters and setters after the constructors only read or store fields and never recompute
 * anything, so flags and derived values reflect the inputs as they were at construction.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart.WaterfallChartData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serializable holder of page-level metric views; instances come either from the full constructor
 * or from the no-arg constructor followed by setters.
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPageData implements Serializable {
	/**
	 * Shared by every instance and used in one place only: the FINE-level message written when the
	 * server-call sum used for the cache hit percentage is negative.
	 */
	private static Logger logger = Logger.getLogger(EUMPageData.class.getName());

	/**
	 * Set by every call of the full constructor, even when the performance inputs are null,
	 * because it is built before the null check.
	 */
	private WaterfallChartData waterfallChartData;
	/**
	 * Holds the caller's map itself rather than a copy, so later changes to that map show through
	 * here; each value's getHasLoad() feeds the load count passed to the waterfall chart.
	 */
	private HashMap<Long, EUMPageRelatedBusinessTransactionData> eumPageRelatedBusinessTransactionData;
	private HashMap<Long, EUMPageRequestData> eumPageRequestData;
	/**
	 * True only when the averaged server connection time has a metric id above zero; stays false
	 * when either performance input was null.
	 */
	private boolean hasNavTimeData;
	/**
	 * Same positive-metric-id rule, applied to the averaged response time.
	 */
	private boolean hasCookieData;
	/**
	 * Needs both a mapping (an app server time metric id other than -1, or at least one related
	 * business transaction) and at least one positive traffic value; see the constructor for the
	 * full rule.
	 */
	private boolean hasServerAgentCorrelation;

	/**
	 * Null unless percentile information was passed to the constructor or set later; otherwise
	 * holds the array that object returned.
	 */
	private double[] percentiles;

	// End User Response Time
	private MetricViewData endUserResponseTime;
	/**
	 * Each of the four percentile views stays null unless its averaged value is non-null and above
	 * zero, whereas the base endUserResponseTime is always built; the DOM interactive and first
	 * byte groups follow the same pattern.
	 */
	private MetricViewData endUserResponseTimeP0;
	private MetricViewData endUserResponseTimeP1;
	private MetricViewData endUserResponseTimeP2;
	private MetricViewData endUserResponseTimeP3;

	// DOM Interactive Time
	private MetricViewData domInteractiveTime;
	private MetricViewData domInteractiveTimeP0;
	private MetricViewData domInteractiveTimeP1;
	private MetricViewData domInteractiveTimeP2;
	private MetricViewData domInteractiveTimeP3;

	// First Byte Time
	private MetricViewData firstByteTime;
	private MetricViewData firstByteTimeP0;
	private MetricViewData firstByteTimeP1;
	private MetricViewData firstByteTimeP2;
	private MetricViewData firstByteTimeP3;

	private MetricViewData serverConnectionTime;

	private MetricViewData dnsTime;

	private MetricViewData tcpConnectionTime;

	private MetricViewData sslTlsTime;

	private MetricViewData documentDownloadTime;

	private MetricViewData ajaxResponseDownloadTime;

	private MetricViewData documentProcessingTime;

	private MetricViewData ajaxCallbackExecutionTime;

	private MetricViewData responseAvailableTime;

	private MetricViewData serverTime;

	private MetricViewData jsErrorsPerMinute;

	/**
	 * Built from the sum of the averaged errors-per-minute value and that metric's id, or from a
	 * sum of -1.0 when the metric value is null.
	 */
	private MetricViewData totalNumberOfJSErrors;

	private MetricViewData requestsPerMinute;

	/**
	 * Follows the same sum-or-minus-one rule as totalNumberOfJSErrors, fed by the
	 * requests-per-minute metric.
	 */
	private MetricViewData totalNumberOfRequests;

	/**
	 * Computed here rather than fetched: a whole-number percentage under metric id -1, or an empty
	 * MetricViewData when the inputs do not allow the division.
	 */
	private MetricViewData cacheHitPercentage;

	private MetricViewData ajaxErrorsPerMinute;

	/**
	 * Unlike the other totals, falls back to an empty MetricViewData instead of a -1.0 sum when
	 * the metric value is missing.
	 */
	private MetricViewData totalNumberAjaxErrors;

	// Page Render Time
	private MetricViewData pageRenderTime;

    //Front End Time
    private MetricViewData frontEndTime;

	//Document Ready Time
    private MetricViewData documentReadyTime;

    /**
     * Has no time-series view; only the sum of outlier requests, with the same -1.0 fallback as
     * the JS error and request totals.
     */
    private MetricViewData outlierRequests;

	private MetricViewData startPageRenderTime;

	private MetricViewData visuallyCompleteTime;

	private MetricViewData pageCompleteTime;

	private MetricViewData speedIndex;

    private MetricViewData numberOfDOMElements;

    private MetricViewData numberOfRequestsByOnLoad;

    private MetricViewData numberOfResourcesPerPageview;

    private MetricViewData numberOfBytesByOnload;

    private MetricViewData numberOfBytesPerPageview;

	private MetricViewData fullyLoadedTime;

    /**
     * Derived percentage under metric id -1; stays null when the request or error totals are
     * missing or out of range.
     */
    private MetricViewData availability;

	// virtual page digest cycles
	private MetricViewData virtualPageDigestCycles;

	/**
	 * When either performance input is null, only the waterfall chart, the two maps and the
	 * percentiles are set, so every metric field stays null and every flag stays false; pageType
	 * is used only for the waterfall chart.
	 */
	public EUMPageData(EUMPerformanceDataAveraged eumPerformanceDataAveraged,
					   EUMPerformanceData eumPerformanceData,
					   String pageType,
					   EUMPercentileInformation percentileInformation,
					   HashMap<Long, EUMPageRelatedBusinessTransactionData> eumPageRelatedBusinessTransactionData,
					   HashMap<Long, EUMPageRequestData> eumPageRequestData) {
		// Both counts stay zero for a null or empty map, and they must be known before the
		// waterfall chart and the correlation flag are built, since both read numBts.
		int numBtsWithLoad = 0;
		int numBts = 0;
		if (null != eumPageRelatedBusinessTransactionData && eumPageRelatedBusinessTransactionData.size() > 0) {
			numBts = eumPageRelatedBusinessTransactionData.size();
			// Example: three entries where two report getHasLoad() true give numBts 3 and
			// numBtsWithLoad 2.
			for (EUMPageRelatedBusinessTransactionData btData: eumPageRelatedBusinessTransactionData.values()) {
				if (btData.getHasLoad())
					numBtsWithLoad++;
			}
		}
		// The chart receives the averaged data and the request map exactly as passed, including
		// when they are null.
		waterfallChartData = new WaterfallChartData(eumPerformanceDataAveraged, eumPageRequestData, numBts, numBtsWithLoad, pageType);

		// Both maps are kept by reference.
		this.eumPageRelatedBusinessTransactionData = eumPageRelatedBusinessTransactionData;
		this.eumPageRequestData = eumPageRequestData;

		if (null != percentileInformation) {
			this.percentiles = percentileInformation.getPercentiles();
		}

		// Every metric assignment below, including the availability and digest-cycle blocks at the
		// end, is inside this check.
		if ( null != eumPerformanceDataAveraged
				&& null != eumPerformanceData) {

			// Only a positive metric id sets the flag; an id of 0 or -1 leaves it false.
			hasNavTimeData = eumPerformanceDataAveraged.getServerConnectionTime().getMetricId() > 0;
			hasCookieData = eumPerformanceDataAveraged.getResponseTime().getMetricId() > 0;

			// Example: an app server metric id of -1 with no related business transactions gives
			// false whatever the traffic; a valid id with requests per minute 0, render time 0,
			// response time 0 and server calls 5 gives true, because one positive value is enough.
			hasServerAgentCorrelation = (eumPerformanceDataAveraged.getApplicationServerTime().getMetricId() != -1 || numBts > 0) //need valid mapping: valid app server metric id or has related bts
					&& (eumPerformanceDataAveraged.getRequestsPerMinute().getValue() > 0
							|| eumPerformanceDataAveraged.getPageRenderTime().getValue() > 0
							|| eumPerformanceDataAveraged.getResponseTime().getValue() > 0
							|| eumPerformanceDataAveraged.getApplicationServerCalls().getValue() > 0); //need valid metric data
							
			// The base view is always built; a percentile view is built only when its averaged
			// value is non-null and positive, so a zero percentile leaves the field null rather
			// than holding a zero-valued view.
			this.endUserResponseTime = new MetricViewData(eumPerformanceDataAveraged
					.getResponseTime(), eumPerformanceData.getResponseTimeData());
			if ( null != eumPerformanceDataAveraged.getResponseTimeP0() && eumPerformanceDataAveraged.getResponseTimeP0().getValue() > 0 ) {
				this.endUserResponseTimeP0 = new MetricViewData(eumPerformanceDataAveraged
						.getResponseTimeP0(), eumPerformanceData.getResponseTimeDataP0());
			}
			if ( null != eumPerformanceDataAveraged.getResponseTimeP1() && eumPerformanceDataAveraged.getResponseTimeP1().getValue() > 0 ) {
				this.endUserResponseTimeP1 = new MetricViewData(eumPerformanceDataAveraged
						.getResponseTimeP1(), eumPerformanceData.getResponseTimeDataP1());
			}
			if ( null != eumPerformanceDataAveraged.getResponseTimeP2() && eumPerformanceDataAveraged.getResponseTimeP2().getValue() > 0 ) {
				this.endUserResponseTimeP2 = new MetricViewData(eumPerformanceDataAveraged
						.getResponseTimeP2(), eumPerformanceData.getResponseTimeDataP2());
			}
			if ( null != eumPerformanceDataAveraged.getResponseTimeP3() && eumPerformanceDataAveraged.getResponseTimeP3().getValue() > 0 ) {
				this.endUserResponseTimeP3 = new MetricViewData(eumPerformanceDataAveraged
						.getResponseTimeP3(), eumPerformanceData.getResponseTimeDataP3());
			}

			// Fed by the page ready time inputs, using the same base-plus-percentile rule as the
			// response time group.
			this.domInteractiveTime = new MetricViewData(eumPerformanceDataAveraged
					.getPageReadyTime(), eumPerformanceData.getPageReadyTimeData());
			if ( null != eumPerformanceDataAveraged.getPageReadyTimeP0() && eumPerformanceDataAveraged.getPageReadyTimeP0().getValue() > 0 ) {
				this.domInteractiveTimeP0 = new MetricViewData(eumPerformanceDataAveraged
						.getPageReadyTimeP0(), eumPerformanceData.getPageReadyTimeDataP0());
			}
			if ( null != eumPerformanceDataAveraged.getPageReadyTimeP1() && eumPerformanceDataAveraged.getPageReadyTimeP1().getValue() > 0 ) {
				this.domInteractiveTimeP1 = new MetricViewData(eumPerformanceDataAveraged
						.getPageReadyTimeP1(), eumPerformanceData.getPageReadyTimeDataP1());
			}
			if ( null != eumPerformanceDataAveraged.getPageReadyTimeP2() && eumPerformanceDataAveraged.getPageReadyTimeP2().getValue() > 0 ) {
				this.domInteractiveTimeP2 = new MetricViewData(eumPerformanceDataAveraged
						.getPageReadyTimeP2(), eumPerformanceData.getPageReadyTimeDataP2());
			}
			if ( null != eumPerformanceDataAveraged.getPageReadyTimeP3() && eumPerformanceDataAveraged.getPageReadyTimeP3().getValue() > 0 ) {
				this.domInteractiveTimeP3 = new MetricViewData(eumPerformanceDataAveraged
						.getPageReadyTimeP3(), eumPerformanceData.getPageReadyTimeDataP3());
			}

			// Same base-plus-percentile rule, using the first byte time inputs.
			this.firstByteTime = new MetricViewData(eumPerformanceDataAveraged
					.getFirstByteTime(), eumPerformanceData.getFirstByteTimeData());
			if ( null != eumPerformanceDataAveraged.getFirstByteTimeP0() && eumPerformanceDataAveraged.getFirstByteTimeP0().getValue() > 0) {
				this.firstByteTimeP0 = new MetricViewData(eumPerformanceDataAveraged
						.getFirstByteTimeP0(), eumPerformanceData.getFirstByteTimeDataP0());
			}
			if ( null != eumPerformanceDataAveraged.getFirstByteTimeP1() && eumPerformanceDataAveraged.getFirstByteTimeP1().getValue() > 0) {
				this.firstByteTimeP1 = new MetricViewData(eumPerformanceDataAveraged
						.getFirstByteTimeP1(), eumPerformanceData.getFirstByteTimeDataP1());
			}
			if ( null != eumPerformanceDataAveraged.getFirstByteTimeP2() && eumPerformanceDataAveraged.getFirstByteTimeP2().getValue() > 0) {
				this.firstByteTimeP2 = new MetricViewData(eumPerformanceDataAveraged
						.getFirstByteTimeP2(), eumPerformanceData.getFirstByteTimeDataP2());
			}
			if ( null != eumPerformanceDataAveraged.getFirstByteTimeP3() && eumPerformanceDataAveraged.getFirstByteTimeP3().getValue() > 0) {
				this.firstByteTimeP3 = new MetricViewData(eumPerformanceDataAveraged
						.getFirstByteTimeP3(), eumPerformanceData.getFirstByteTimeDataP3());
			}

			// From here to fullyLoadedTime, most views are built unconditionally from the matching
			// averaged value and its series, with no null or value checks.
			this.serverConnectionTime = new MetricViewData(eumPerformanceDataAveraged
					.getServerConnectionTime(), eumPerformanceData.getServerConnectionTimeData());

			// The DNS view is fed by the domain lookup inputs.
			this.dnsTime = new MetricViewData(eumPerformanceDataAveraged
					.getDomainLookupTime(), eumPerformanceData.getDomainLookupTimeData());

			this.tcpConnectionTime = new MetricViewData(eumPerformanceDataAveraged
					.getTcpConnectionTime(), eumPerformanceData.getTcpConnectionTimeData());

			// The SSL/TLS view is fed by the SSL handshake inputs.
			this.sslTlsTime = new MetricViewData(eumPerformanceDataAveraged
					.getSslHandshakeTime(), eumPerformanceData.getSslHandshakeTimeData());

			this.documentDownloadTime = new MetricViewData(eumPerformanceDataAveraged
					.getPageDownloadTime(), eumPerformanceData.getPageDownloadTimeData());

			this.ajaxResponseDownloadTime= new MetricViewData(eumPerformanceDataAveraged
					.getAjaxResponseDownloadTime(), eumPerformanceData.getAjaxResponseDownloadTimeData());

			this.documentProcessingTime= new MetricViewData(eumPerformanceDataAveraged
					.getDocumentProcessingTime(), eumPerformanceData.getDocumentProcessingData());

			this.ajaxCallbackExecutionTime= new MetricViewData(eumPerformanceDataAveraged
					.getAjaxCallbackExecutionTime(), eumPerformanceData.getAjaxCallbackExecutionTimeData());

			this.responseAvailableTime= new MetricViewData(eumPerformanceDataAveraged
					.getResponseAvailableTime(), eumPerformanceData.getResponseAvailableTimeData());

			// The server time view reads the same app server time metric whose id takes part in
			// the correlation flag above.
			this.serverTime= new MetricViewData(eumPerformanceDataAveraged
					.getApplicationServerTime(), eumPerformanceData.getApplicationServerTimeData());

			// Built with the three-argument constructor and a true flag, as is requestsPerMinute
			// below; the other series use the two-argument form.
			this.jsErrorsPerMinute = new MetricViewData(eumPerformanceDataAveraged
					.getErrorsPerMinute(), eumPerformanceData.getErrorsPerMinuteData(), true);

			// The metric value is checked first because its sum is read directly; when it is null,
			// the total keeps the same metric id with a sum of -1.0.
			if(eumPerformanceDataAveraged.getErrorsPerMinute().getMetricValue() != null)
				this.totalNumberOfJSErrors   = new MetricViewData(eumPerformanceDataAveraged
					.getErrorsPerMinute().getMetricId(), eumPerformanceDataAveraged.getErrorsPerMinute().getMetricValue().getSum(), "", null);
			else
				this.totalNumberOfJSErrors   = new MetricViewData(eumPerformanceDataAveraged
					.getErrorsPerMinute().getMetricId(), -1.0f, "", null);

			// This per-minute view and the total below both read the same averaged metric, which
			// also feeds the cache hit calculation.
			this.requestsPerMinute= new MetricViewData(eumPerformanceDataAveraged
					.getRequestsPerMinute(), eumPerformanceData.getRequestsPerMinuteData(), true);

			// Same null check and -1.0 fallback as the JS error total.
			if(eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue() != null)
				this.totalNumberOfRequests   = new MetricViewData(eumPerformanceDataAveraged
					.getRequestsPerMinute().getMetricId(), eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue().getSum(), "", null);
			else
				this.totalNumberOfRequests   = new MetricViewData(eumPerformanceDataAveraged
					.getRequestsPerMinute().getMetricId(), -1.0f, "", null);

			// Same null check and -1.0 fallback, applied to outlier requests.
			if(eumPerformanceDataAveraged.getOutlierRequests().getMetricValue() != null)
				this.outlierRequests   = new MetricViewData(eumPerformanceDataAveraged
					.getOutlierRequests().getMetricId(), eumPerformanceDataAveraged.getOutlierRequests().getMetricValue().getSum(), "", null);
			else
				this.outlierRequests   = new MetricViewData(eumPerformanceDataAveraged
					.getOutlierRequests().getMetricId(), -1.0f, "", null);

			// Tracks whether the percentage was computed, so the empty fallback below runs only
			// when it was not.
			boolean hasCacheHitPercentage = false;
			// All three conditions must hold: both sums exist and the request sum is nonzero,
			// which keeps the division below from dividing by zero.
			if(null != eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue()
					&& null != eumPerformanceDataAveraged.getApplicationServerCalls().getMetricValue()
					&& eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue().getSum() != 0){
				long apc = eumPerformanceDataAveraged.getApplicationServerCalls().getMetricValue().getSum();
				// A negative server-call sum is clamped to 0 and logged, which makes the
				// percentage 100.
				if(apc < 0) {
					logger.log(Level.FINE, "EUM Application Server Calls Metric has negative value " + apc + ", use 0 instead.");
					apc = 0;
				}
				long rpm = eumPerformanceDataAveraged.getRequestsPerMinute().getMetricValue().getSum();
				// Long arithmetic with the multiplication before the division: rpm 200 and apc 50
				// give 150 * 100 / 200 = 75, while rpm 3 and apc 1 give 200 / 3 = 66, because the
				// fraction is truncated.
				long cacheHitPercentageValue = (rpm - apc) * 100 / rpm;
				hasCacheHitPercentage = true;
				cacheHitPercentage = new MetricViewData(-1, cacheHitPercentageValue, "", null);
			}

			// Reached when either metric value is null or the request sum is zero; the field then
			// holds an empty view rather than null.
			if(!hasCacheHitPercentage)
				cacheHitPercentage = new MetricViewData();

			// Built with the two-argument form, unlike the JS error and request per-minute views.
			this.ajaxErrorsPerMinute= new MetricViewData(eumPerformanceDataAveraged
					.getAjaxRequestErrors(), eumPerformanceData.getAjaxRequestErrorData());

			// Falls back to an empty view instead of the -1.0 sum used by the other totals.
			if(eumPerformanceDataAveraged.getAjaxRequestErrors().getMetricValue() != null)
				this.totalNumberAjaxErrors   = new MetricViewData(eumPerformanceDataAveraged
					.getAjaxRequestErrors().getMetricId(), eumPerformanceDataAveraged.getAjaxRequestErrors().getMetricValue().getSum(), "", null);
			else
				this.totalNumberAjaxErrors   = new MetricViewData();

			this.pageRenderTime = new MetricViewData(eumPerformanceDataAveraged
					.getPageRenderTime(), eumPerformanceData.getPageRenderTimeData());

            this.frontEndTime = new MetricViewData(eumPerformanceDataAveraged
                    .getFrontEndTime(), eumPerformanceData.getFrontEndTimeData());
            this.documentReadyTime = new MetricViewData(eumPerformanceDataAveraged
                    .getDocumentReadyTime(), eumPerformanceData.getDocumentReadyTimeData());
	
	        // startPageRenderTime through fullyLoadedTime follow the same unconditional pattern;
	        // none of them is null-checked the way the percentile views are.
	        this.startPageRenderTime = new MetricViewData(eumPerformanceDataAveraged
			.getStartPageRenderTime(), eumPerformanceData.getStartPageRenderTimeData());
								        
		this.visuallyCompleteTime = new MetricViewData(eumPerformanceDataAveraged
			.getVisuallyCompleteTime(), eumPerformanceData.getVisuallyCompleteTimeData());
											        
		this.pageCompleteTime = new MetricViewData(eumPerformanceDataAveraged
			.getPageCompleteTime(), eumPerformanceData.getPageCompleteTimeData());
														        
		this.speedIndex = new MetricViewData(eumPerformanceDataAveraged
			.getSpeedIndex(), eumPerformanceData.getSpeedIndexData());
																	        
		this.numberOfDOMElements = new MetricViewData(eumPerformanceDataAveraged
			.getNumberOfDOMElements(), eumPerformanceData.getNumberOfDOMElementsData());
																				        
		this.numberOfRequestsByOnLoad = new MetricViewData(eumPerformanceDataAveraged
			.getNumberOfRequestsByOnLoad(), eumPerformanceData.getNumberOfRequestsByOnLoadData());
																						        
		this.numberOfResourcesPerPageview = new MetricViewData(eumPerformanceDataAveraged
			.getNumberOfResourcesPerPageview(), eumPerformanceData.getNumberOfResourcesPerPageviewData());
																								        
		this.numberOfBytesByOnload = new MetricViewData(eumPerformanceDataAveraged
			.getNumberOfBytesByOnload(), eumPerformanceData.getNumberOfBytesByOnloadData());
																										        
		this.numberOfBytesPerPageview = new MetricViewData(eumPerformanceDataAveraged
			.getNumberOfBytesPerPageview(), eumPerformanceData.getNumberOfBytesPerPageviewData());
																													        
		this.fullyLoadedTime = new MetricViewData(eumPerformanceDataAveraged
			.getFullyLoadedTime(), eumPerformanceData.getFullyLoadedTimeData());

		// Needs a positive request total and an error total of zero or more; otherwise the
		// availability field stays null.
		if ( null != eumPerformanceDataAveraged.getTotalRequests() && eumPerformanceDataAveraged.getTotalRequests().getValue() > 0
				&& null != eumPerformanceDataAveraged.getTotalNumErrors() && eumPerformanceDataAveraged.getTotalNumErrors().getValue() > -1) {
			// The local variable shadows the field, which is why the assignment below uses
			// this.availability; example: 0 errors over 40 requests give 100 * (1 - 0) = 100.0,
			// and 40 errors over 40 requests give 0.0.
			float availability = 100.0f * ( 1 - ( eumPerformanceDataAveraged.getTotalNumErrors().getValue()  / eumPerformanceDataAveraged.getTotalRequests().getValue() ) );
			this.availability = new MetricViewData(-1,  availability , "", null);
		}

		// Built only when the metric id is positive and the value is non-negative; otherwise the
		// field stays null.
		if( eumPerformanceDataAveraged.getVirtualPageDigestCycles().getMetricId() > 0
				&& eumPerformanceDataAveraged.getVirtualPageDigestCycles().getValue() >= 0){
			this.virtualPageDigestCycles = new MetricViewData(eumPerformanceDataAveraged.getVirtualPageDigestCycles(),
					eumPerformanceData.getVirtualPageDigestCyclesData());
		}
	 }
	}


	/**
	 * Leaves every field at its default: maps, metrics, chart and percentiles null, and all three
	 * flags false.
	 */
	public EUMPageData() {
		super();
	}

	/**
	 * @return the waterfallChartData
	 */
	public WaterfallChartData getWaterfallChartData() {
		// Non-null after the full constructor in every case; null on a default-constructed
		// instance until the setter is called.
		return waterfallChartData;
	}

	/**
	 * @param waterfallChartData the waterfallChartData to set
	 */
	public void setWaterfallChartData(WaterfallChartData waterfallChartData) {
		// Replaces the chart without touching the business transaction counts or request map it
		// was built from.
		this.waterfallChartData = waterfallChartData;
	}

	public HashMap<Long, EUMPageRelatedBusinessTransactionData> getEumPageRelatedBusinessTransactionData() {
		// Returns the stored map itself, so changes made through it affect this object; null when
		// the constructor received null.
		return eumPageRelatedBusinessTransactionData;
	}

	public void setEumPageRelatedBusinessTransactionData(
			HashMap<Long, EUMPageRelatedBusinessTransactionData> eumPageRelatedBusinessTransactionData) {
		this.eumPageRelatedBusinessTransactionData = eumPageRelatedBusinessTransactionData;
	}

	public HashMap<Long, EUMPageRequestData> getEumPageRequestData() {
		// Same shared map that was handed to the waterfall chart at construction, so edits here
		// are seen on both sides.
		return eumPageRequestData;
	}

	public void setEumPageRequestData(
			HashMap<Long, EUMPageRequestData> eumPageRequestData) {
		this.eumPageRequestData = eumPageRequestData;
	}

	/**
	 * @return the endUserResponseTime
	 */
	public MetricViewData getEndUserResponseTime() {
		// Null when either performance input was missing at construction, until set.
		return endUserResponseTime;
	}

	/**
	 * @param endUserResponseTime the endUserResponseTime to set
	 */
	public void setEndUserResponseTime(MetricViewData endUserResponseTime) {
		this.endUserResponseTime = endUserResponseTime;
	}

	/**
	 * @return the domInteractiveTime
	 */
	public MetricViewData getDomInteractiveTime() {
		return domInteractiveTime;
	}

	/**
	 * @param domInteractiveTime the domInteractiveTime to set
	 */
	public void setDomInteractiveTime(MetricViewData domInteractiveTime) {
		this.domInteractiveTime = domInteractiveTime;
	}

	/**
	 * @return the firstByteTime
	 */
	public MetricViewData getFirstByteTime() {
		return firstByteTime;
	}

	/**
	 * @param firstByteTime the firstByteTime to set
	 */
	public void setFirstByteTime(MetricViewData firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	/**
	 * @return the serverConnectionTime
	 */
	public MetricViewData getServerConnectionTime() {
		return serverConnectionTime;
	}

	/**
	 * @param serverConnectionTime the serverConnectionTime to set
	 */
	public void setServerConnectionTime(MetricViewData serverConnectionTime) {
		// Setters store the value as given; nothing re-derives the flags from a replaced view.
		this.serverConnectionTime = serverConnectionTime;
	}

	/**
	 * @return the dnsTime
	 */
	public MetricViewData getDnsTime() {
		return dnsTime;
	}

	/**
	 * @param dnsTime the dnsTime to set
	 */
	public void setDnsTime(MetricViewData dnsTime) {
		this.dnsTime = dnsTime;
	}

	/**
	 * @return the tcpConnectionTime
	 */
	public MetricViewData getTcpConnectionTime() {
		return tcpConnectionTime;
	}

	/**
	 * @param tcpConnectionTime the tcpConnectionTime to set
	 */
	public void setTcpConnectionTime(MetricViewData tcpConnectionTime) {
		this.tcpConnectionTime = tcpConnectionTime;
	}

	/**
	 * @return the sslTlsTime
	 */
	public MetricViewData getSslTlsTime() {
		return sslTlsTime;
	}

	/**
	 * @param sslTlsTime the sslTlsTime to set
	 */
	public void setSslTlsTime(MetricViewData sslTlsTime) {
		this.sslTlsTime = sslTlsTime;
	}

	/**
	 * @return the documentDownloadTime
	 */
	public MetricViewData getDocumentDownloadTime() {
		return documentDownloadTime;
	}

	/**
	 * @param documentDownloadTime the documentDownloadTime to set
	 */
	public void setDocumentDownloadTime(MetricViewData documentDownloadTime) {
		this.documentDownloadTime = documentDownloadTime;
	}

	/**
	 * @return the responseAvailableTime
	 */
	public MetricViewData getResponseAvailableTime() {
		return responseAvailableTime;
	}

	/**
	 * @param responseAvailableTime the responseAvailableTime to set
	 */
	public void setResponseAvailableTime(MetricViewData responseAvailableTime) {
		this.responseAvailableTime = responseAvailableTime;
	}

	/**
	 * @return the serverTime
	 */
	public MetricViewData getServerTime() {
		return serverTime;
	}

	/**
	 * @param serverTime the serverTime to set
	 */
	public void setServerTime(MetricViewData serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * @return the jsErrorsPerMinute
	 */
	public MetricViewData getJsErrorsPerMinute() {
		return jsErrorsPerMinute;
	}

	/**
	 * @param jsErrorsPerMinute the jsErrorsPerMinute to set
	 */
	public void setJsErrorsPerMinute(MetricViewData jsErrorsPerMinute) {
		this.jsErrorsPerMinute = jsErrorsPerMinute;
	}

	/**
	 * @return the totalNumberOfJSErrors
	 */
	public MetricViewData getTotalNumberOfJSErrors() {
		// A sum of -1.0 here means the errors-per-minute metric had no value at construction.
		return totalNumberOfJSErrors;
	}

	/**
	 * @param totalNumberOfJSErrors the totalNumberOfJSErrors to set
	 */
	public void setTotalNumberOfJSErrors(MetricViewData totalNumberOfJSErrors) {
		this.totalNumberOfJSErrors = totalNumberOfJSErrors;
	}

	/**
	 * @return the requestsPerMinute
	 */
	public MetricViewData getRequestsPerMinute() {
		return requestsPerMinute;
	}

	/**
	 * @param requestsPerMinute the requestsPerMinute to set
	 */
	public void setRequestsPerMinute(MetricViewData requestsPerMinute) {
		this.requestsPerMinute = requestsPerMinute;
	}

	/**
	 * @return the totalNumberOfRequests
	 */
	public MetricViewData getTotalNumberOfRequests() {
		// A sum of -1.0 here means the requests-per-minute metric had no value at construction.
		return totalNumberOfRequests;
	}

	/**
	 * @param totalNumberOfRequests the totalNumberOfRequests to set
	 */
	public void setTotalNumberOfRequests(MetricViewData totalNumberOfRequests) {
		this.totalNumberOfRequests = totalNumberOfRequests;
	}

	/**
	 * @return the cacheHitPercentage
	 */
	public MetricViewData getCacheHitPercentage() {
		// Holds an empty view, not null, when the full constructor ran but could not compute a
		// percentage; null only when the performance inputs were missing or no value was set.
		return cacheHitPercentage;
	}

	/**
	 * @param cacheHitPercentage the cacheHitPercentage to set
	 */
	public void setCacheHitPercentage(MetricViewData cacheHitPercentage) {
		this.cacheHitPercentage = cacheHitPercentage;
	}

	/**
	 * @return the ajaxErrorsPerMinute
	 */
	public MetricViewData getAjaxErrorsPerMinute() {
		return ajaxErrorsPerMinute;
	}

	/**
	 * @param ajaxErrorsPerMinute the ajaxErrorsPerMinute to set
	 */
	public void setAjaxErrorsPerMinute(MetricViewData ajaxErrorsPerMinute) {
		this.ajaxErrorsPerMinute = ajaxErrorsPerMinute;
	}

	/**
	 * @return the totalNumberAjaxErrors
	 */
	public MetricViewData getTotalNumberAjaxErrors() {
		// An empty view here means the ajax error metric value was missing at construction.
		return totalNumberAjaxErrors;
	}

	/**
	 * @param totalNumberAjaxErrors the totalNumberAjaxErrors to set
	 */
	public void setTotalNumberAjaxErrors(MetricViewData totalNumberAjaxErrors) {
		this.totalNumberAjaxErrors = totalNumberAjaxErrors;
	}

	/**
	 * @return the pageRenderTime
	 */
	public MetricViewData getPageRenderTime() {
		return pageRenderTime;
	}

	/**
	 * @param pageRenderTime the pageRenderTime to set
	 */
	public void setPageRenderTime(MetricViewData pageRenderTime) {
		this.pageRenderTime = pageRenderTime;
	}

	/**
	 * @return the frontEndTime
	 */
	public MetricViewData getFrontEndTime() {
		return frontEndTime;
	}

	/**
	 * @param frontEndTime the frontEndTime to set
	 */
	public void setFrontEndTime(MetricViewData frontEndTime) {
		this.frontEndTime = frontEndTime;
	}

    /**
     * @return the document Ready Time
     */
    public MetricViewData getDocumentReadyTime() {
        return documentReadyTime;
    }

    public void setDocumentReadyTime(MetricViewData documentReadyTime) {
        this.documentReadyTime = documentReadyTime;
    }

	/**
	 * @return the hasNavTimeData
	 */
	public boolean isHasNavTimeData() {
		// Reflects only the server connection metric id as it was at construction.
		return hasNavTimeData;
	}

	/**
	 * @param hasNavTimeData the hasNavTimeData to set
	 */
	public void setHasNavTimeData(boolean hasNavTimeData) {
		// Overwrites the computed flag as given, without checking it against the stored metric
		// views.
		this.hasNavTimeData = hasNavTimeData;
	}

	/**
	 * @return the hasCookieData
	 */
	public boolean isHasCookieData() {
		return hasCookieData;
	}

	/**
	 * @param hasCookieData the hasCookieData to set
	 */
	public void setHasCookieData(boolean hasCookieData) {
		this.hasCookieData = hasCookieData;
	}

	/**
	 * 
	 * @return the flag to indicate if there is valid server agent correlation data for this page
	 */
	public boolean isHasServerAgentCorrelation() {
		// Reflects the mapping-and-traffic rule as applied at construction.
		return hasServerAgentCorrelation;
	}

	/**
	 * 
	 * @param hasServerAgentCorrelation set this to true or false for this page, which will be used by the UI client 
	 * to indicate the availability of application server agent for the related EUM page.
	 */
	public void setHasServerAgentCorrelation(boolean hasServerAgentCorrelation) {
		// Overrides the computed flag outright; nothing keeps it consistent with serverTime or the
		// business transaction map.
		this.hasServerAgentCorrelation = hasServerAgentCorrelation;
	}

	/**
	 * Null when the P0 response time was missing or not positive, so callers must check for null;
	 * the other percentile getters below behave the same way.
	 */
	public MetricViewData getEndUserResponseTimeP0() {
		return endUserResponseTimeP0;
	}

	public void setEndUserResponseTimeP0(MetricViewData endUserResponseTimeP0) {
		this.endUserResponseTimeP0 = endUserResponseTimeP0;
	}

	public MetricViewData getEndUserResponseTimeP1() {
		return endUserResponseTimeP1;
	}

	public void setEndUserResponseTimeP1(MetricViewData endUserResponseTimeP1) {
		this.endUserResponseTimeP1 = endUserResponseTimeP1;
	}

	public MetricViewData getEndUserResponseTimeP2() {
		return endUserResponseTimeP2;
	}

	public void setEndUserResponseTimeP2(MetricViewData endUserResponseTimeP2) {
		this.endUserResponseTimeP2 = endUserResponseTimeP2;
	}

	public MetricViewData getEndUserResponseTimeP3() {
		return endUserResponseTimeP3;
	}

	public void setEndUserResponseTimeP3(MetricViewData endUserResponseTimeP3) {
		this.endUserResponseTimeP3 = endUserResponseTimeP3;
	}

	/**
	 * Null unless the P0 page ready time was present and positive at construction.
	 */
	public MetricViewData getDomInteractiveTimeP0() {
		return domInteractiveTimeP0;
	}

	public void setDomInteractiveTimeP0(MetricViewData domInteractiveTimeP0) {
		this.domInteractiveTimeP0 = domInteractiveTimeP0;
	}

	public MetricViewData getDomInteractiveTimeP1() {
		return domInteractiveTimeP1;
	}

	public void setDomInteractiveTimeP1(MetricViewData domInteractiveTimeP1) {
		this.domInteractiveTimeP1 = domInteractiveTimeP1;
	}

	public MetricViewData getDomInteractiveTimeP2() {
		return domInteractiveTimeP2;
	}

	public void setDomInteractiveTimeP2(MetricViewData domInteractiveTimeP2) {
		this.domInteractiveTimeP2 = domInteractiveTimeP2;
	}

	public MetricViewData getDomInteractiveTimeP3() {
		return domInteractiveTimeP3;
	}

	public void setDomInteractiveTimeP3(MetricViewData domInteractiveTimeP3) {
		this.domInteractiveTimeP3 = domInteractiveTimeP3;
	}

	/**
	 * Null unless the P0 first byte time was present and positive at construction.
	 */
	public MetricViewData getFirstByteTimeP0() {
		return firstByteTimeP0;
	}

	public void setFirstByteTimeP0(MetricViewData firstByteTimeP0) {
		this.firstByteTimeP0 = firstByteTimeP0;
	}

	public MetricViewData getFirstByteTimeP1() {
		return firstByteTimeP1;
	}

	public void setFirstByteTimeP1(MetricViewData firstByteTimeP1) {
		this.firstByteTimeP1 = firstByteTimeP1;
	}

	public MetricViewData getFirstByteTimeP2() {
		return firstByteTimeP2;
	}

	public void setFirstByteTimeP2(MetricViewData firstByteTimeP2) {
		this.firstByteTimeP2 = firstByteTimeP2;
	}

	public MetricViewData getFirstByteTimeP3() {
		return firstByteTimeP3;
	}

	public void setFirstByteTimeP3(MetricViewData firstByteTimeP3) {
		this.firstByteTimeP3 = firstByteTimeP3;
	}

	public double[] getPercentiles() {
		// Returns the stored array itself; null unless percentile information was given or set.
		return percentiles;
	}

	public void setPercentiles(double[] percentiles) {
		// Stored by reference; later changes to the caller's array show through.
		this.percentiles = percentiles;
	}

	/**
	 * @return the ajaxResponseDownloadTime
	 */
	public MetricViewData getAjaxResponseDownloadTime() {
		return ajaxResponseDownloadTime;
	}

	/**
	 * @param ajaxResponseDownloadTime the ajaxResponseDownloadTime to set
	 */
	public void setAjaxResponseDownloadTime(MetricViewData ajaxResponseDownloadTime) {
		this.ajaxResponseDownloadTime = ajaxResponseDownloadTime;
	}

	/**
	 * @return the documentProcessingTime
	 */
	public MetricViewData getDocumentProcessingTime() {
		return documentProcessingTime;
	}

	/**
	 * @param documentProcessingTime the documentProcessingTime to set
	 */
	public void setDocumentProcessingTime(MetricViewData documentProcessingTime) {
		this.documentProcessingTime = documentProcessingTime;
	}

	/**
	 * @return the ajaxCallbackExecutionTime
	 */
	public MetricViewData getAjaxCallbackExecutionTime() {
		return ajaxCallbackExecutionTime;
	}

	/**
	 * @param ajaxCallbackExecutionTime the ajaxCallbackExecutionTime to set
	 */
	public void setAjaxCallbackExecutionTime(MetricViewData ajaxCallbackExecutionTime) {
		this.ajaxCallbackExecutionTime = ajaxCallbackExecutionTime;
	}

	public MetricViewData getStartPageRenderTime() {
		return startPageRenderTime;
	}

	public void setStartPageRenderTime(MetricViewData startPageRenderTime) {
		this.startPageRenderTime = startPageRenderTime;
	}

	public MetricViewData getVisuallyCompleteTime() {
		return visuallyCompleteTime;
	}

	public void setVisuallyCompleteTime(MetricViewData visuallyCompleteTime) {
		this.visuallyCompleteTime = visuallyCompleteTime;
	}

	public MetricViewData getPageCompleteTime() {
		return pageCompleteTime;
	}

	public void setPageCompleteTime(MetricViewData pageCompleteTime) {
		this.pageCompleteTime = pageCompleteTime;
	}

	public MetricViewData getSpeedIndex() {
		return speedIndex;
	}

	public void setSpeedIndex(MetricViewData speedIndex) {
		this.speedIndex = speedIndex;
	}

	public MetricViewData getNumberOfDOMElements() {
		return numberOfDOMElements;
	}

	public void setNumberOfDOMElements(MetricViewData numberOfDOMElements) {
		this.numberOfDOMElements = numberOfDOMElements;
	}

	public MetricViewData getNumberOfRequestsByOnLoad() {
		return numberOfRequestsByOnLoad;
	}

	public void setNumberOfRequestsByOnLoad(MetricViewData numberOfRequestsByOnLoad) {
		this.numberOfRequestsByOnLoad = numberOfRequestsByOnLoad;
	}

	public MetricViewData getNumberOfResourcesPerPageview() {
		return numberOfResourcesPerPageview;
	}

	public void setNumberOfResourcesPerPageview(MetricViewData numberOfResourcesPerPageview) {
		this.numberOfResourcesPerPageview = numberOfResourcesPerPageview;
	}

	public MetricViewData getNumberOfBytesByOnload() {
		return numberOfBytesByOnload;
	}

	public void setNumberOfBytesByOnload(MetricViewData numberOfBytesByOnload) {
		this.numberOfBytesByOnload = numberOfBytesByOnload;
	}

	public MetricViewData getNumberOfBytesPerPageview() {
		return numberOfBytesPerPageview;
	}
	
	public void setNumberOfBytesPerPageview(MetricViewData numberOfBytesPerPageview) {
		this.numberOfBytesPerPageview = numberOfBytesPerPageview;
	}

	public MetricViewData getFullyLoadedTime() {
		// The last of the unconditional views; it is null only when the performance inputs were
		// missing.
		return fullyLoadedTime;
	}

	public void setFullyLoadedTime(MetricViewData fullyLoadedTime) {
		this.fullyLoadedTime = fullyLoadedTime;
	}

	public MetricViewData getAvailability() {
		// Null when the request total was missing or not positive, or the error total was missing
		// or below zero.
		return availability;
	}

	public void setAvailability(MetricViewData availability) {
		this.availability = availability;
	}

	public MetricViewData getVirtualPageDigestCycles() {
		// Null unless the digest-cycle metric id was positive and its value non-negative.
		return virtualPageDigestCycles;
	}

	public void setVirtualPageDigestCycles(MetricViewData virtualPageDigestCycles) {
		this.virtualPageDigestCycles = virtualPageDigestCycles;
	}

	public MetricViewData getOutlierRequests() {
		// A sum of -1.0 here means the outlier metric had no value at construction.
		return outlierRequests;
	}

	public void setOutlierRequests(MetricViewData outlierRequests) {
		this.outlierRequests = outlierRequests;
	}

}
