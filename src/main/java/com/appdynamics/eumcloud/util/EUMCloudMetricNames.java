package com.appdynamics.eumcloud.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Defines the short metric names and long metric names in the EUM metric
 * naming scheme.
 * 
 */
public class EUMCloudMetricNames {

	/**
	 * The leading space is part of the suffix that the synthetic mapping strips, so "X per Minute"
	 * becomes "X" with no trailing space.
	 */
	private static final String EUM_PER_MINUTE = " per Minute";

	public static final String PAGE_REQUESTS_COUNT_SHORT = "PRC";
	public static final String PAGE_REQUESTS_COUNT_LONG = "Page Requests" + EUM_PER_MINUTE;

	public static final String AJAX_REQUESTS_COUNT_SHORT = "ARC";
	public static final String AJAX_REQUESTS_COUNT_LONG = "AJAX Requests" + EUM_PER_MINUTE;

	public static final String IFRAME_REQUESTS_COUNT_SHORT = "IRC";
	public static final String IFRAME_REQUESTS_COUNT_LONG = "IFrame Requests" + EUM_PER_MINUTE;

	public static final String PAGE_LOAD_COUNT_SHORT = "PLC"; // Use for ALL page loads
	/**
	 * Equals the synthetic mapping's stripped form of itself with the prefix added: "Requests per
	 * Minute" maps to "Synthetic Requests".
	 */
	public static final String PAGE_LOAD_COUNT_LONG = "Requests" + EUM_PER_MINUTE;

	public static final String REQUEST_SLOW_SHORT = "SR"; // "Slow Requests"
	public static final String REQUEST_SLOW_LONG = "Slow Requests";

	public static final String REQUEST_VERY_SLOW_SHORT = "VSR"; // "Very Slow Requests"
	public static final String REQUEST_VERY_SLOW_LONG = "Very Slow Requests";

	public static final String REQUEST_STALL_SHORT = "STR"; // "Stall Requests"
	public static final String REQUEST_STALL_LONG = "Stall Requests";

	public static final String REQUEST_NORMAL_SHORT = "NR"; // "Normal Requests"
	public static final String REQUEST_NORMAL_LONG = "Normal Requests";

	public static final String PAGE_REQUEST_SLOW_SHORT = "SPR"; // "Slow Page Requests"
	public static final String PAGE_REQUEST_SLOW_LONG = "Slow Page Requests";

	public static final String PAGE_REQUEST_VERY_SLOW_SHORT = "VSPR"; // "Very Slow Page Requests"
	public static final String PAGE_REQUEST_VERY_SLOW_LONG = "Very Slow Page Requests";

	public static final String PAGE_REQUEST_STALL_SHORT = "STPR"; // "Stall Page Requests"
	public static final String PAGE_REQUEST_STALL_LONG = "Stall Page Requests";

	public static final String PAGE_REQUEST_NORMAL_SHORT = "NPR"; // "Normal Page Requests"
	public static final String PAGE_REQUEST_NORMAL_LONG = "Normal Page Requests";

	public static final String AJAX_REQUEST_SLOW_SHORT = "SAR"; // "Slow AJAX Requests"
	public static final String AJAX_REQUEST_SLOW_LONG = "Slow AJAX Requests";

	public static final String AJAX_REQUEST_VERY_SLOW_SHORT = "VSAR"; // "Very Slow AJAX Requests"
	public static final String AJAX_REQUEST_VERY_SLOW_LONG = "Very Slow AJAX Requests";

	public static final String AJAX_REQUEST_STALL_SHORT = "STAR"; // "Stall AJAX Requests"
	public static final String AJAX_REQUEST_STALL_LONG = "Stall AJAX Requests";

	public static final String AJAX_REQUEST_NORMAL_SHORT = "NAR"; // "Normal AJAX Requests"
	public static final String AJAX_REQUEST_NORMAL_LONG = "Normal AJAX Requests";

	public static final String IFRAME_REQUEST_SLOW_SHORT = "SIR"; // "Slow IFrame Requests"
	public static final String IFRAME_REQUEST_SLOW_LONG = "Slow IFrame Requests";

	public static final String IFRAME_REQUEST_VERY_SLOW_SHORT = "VSIR"; // "Very Slow IFrame Requests"
	public static final String IFRAME_REQUEST_VERY_SLOW_LONG = "Very Slow IFrame Requests";

	public static final String IFRAME_REQUEST_STALL_SHORT = "STIR"; // "Stall IFrame Requests"
	public static final String IFRAME_REQUEST_STALL_LONG = "Stall IFrame Requests";

	public static final String IFRAME_REQUEST_NORMAL_SHORT = "NIR"; // "Normal IFrame Requests"
	public static final String IFRAME_REQUEST_NORMAL_LONG = "Normal IFrame Requests";

	public static final String DIGEST_CYCLES_SHORT = "VDC";
	public static final String DIGEST_CYCLES_LONG = "Digest Cycles";

	public static final String PAGE_LOAD_TIME_SHORT = "PLT"; // "End User Response Time (ms)"
	public static final String PAGE_LOAD_TIME_LONG = "End User Response Time (ms)";

	public static final String FIRST_BYTE_TIME_SHORT = "FBT";
	public static final String FIRST_BYTE_TIME_LONG = "First Byte Time (ms)";

	public static final String PAGE_COMPLETE_TIME_SHORT = "PCT"; // "Page Complete Time (ms)"
	public static final String PAGE_COMPLETE_TIME_LONG = "Page Complete Time (ms)";

	public static final String DOCUMENT_READY_TIME_SHORT = "DRT";
	/**
	 * The deprecated and current long names both pair with the short name DRT.
	 */
	public static final String DOCUMENT_READY_TIME_LONG_DEPRECATED = "Document Ready Time (ms)";
	public static final String DOCUMENT_READY_TIME_LONG = "HTML Download and DOM Building Time (ms)";

	public static final String FRONT_END_TIME_SHORT = "FET";
	public static final String FRONT_END_TIME_LONG = "Front End Time (ms)";

	public static final String PAGE_RENDER_TIME_SHORT = "PRT"; // "Resource Fetch Time (ms)"
	/**
	 * The deprecated and current long names both pair with the short name PRT.
	 */
	public static final String PAGE_RENDER_TIME_LONG_DEPRECATED = "Page Render Time (ms)";
	public static final String PAGE_RENDER_TIME_LONG = "Resource Fetch Time (ms)";

	public static final String SERVER_CONNECTION_TIME_SHORT = "SCT"; // "Server Connection Time (ms)"
	public static final String SERVER_CONNECTION_TIME_LONG = "Server Connection Time (ms)";

	public static final String REDIRECT_TIME_SHORT = "RDT"; // "Redirect Time"
	public static final String REDIRECT_TIME_LONG = "Redirect Time";

	public static final String DOMAIN_LOOKUP_TIME_SHORT = "DLT"; // "Domain Lookup Time (ms)"
	public static final String DOMAIN_LOOKUP_TIME_LONG = "Domain Lookup Time (ms)";

	public static final String SSL_HANDSHAKE_TIME_SHORT = "SHT"; // "SSL Handshake Time (ms)"
	public static final String SSL_HANDSHAKE_TIME_LONG = "SSL Handshake Time (ms)";

	public static final String RESPONSE_AVAILABLE_TIME_SHORT = "RAT";
	public static final String RESPONSE_AVAILABLE_TIME_LONG = "Response Available Time (ms)";

	public static final String DOCUMENT_DOWNLOAD_TIME_SHORT = "DDT"; // "Document Download Time (ms)"
	/**
	 * The deprecated and current long names both pair with the short name DDT.
	 */
	public static final String DOCUMENT_DOWNLOAD_TIME_LONG_DEPRECATED = "Document Download Time (ms)";
	public static final String DOCUMENT_DOWNLOAD_TIME_LONG = "HTML Download Time (ms)";

	public static final String AJAX_RESPONSE_DOWNLOAD_TIME_SHORT = "XDT"; // "AJAX Response Download Time (ms)"
	public static final String AJAX_RESPONSE_DOWNLOAD_TIME_LONG = "AJAX Response Download Time (ms)";

	public static final String DOCUMENT_PROCESSING_TIME_SHORT = "DPT"; // "Document Processing Time (ms)"
	/**
	 * The deprecated and current long names both pair with the short name DPT.
	 */
	public static final String DOCUMENT_PROCESSING_TIME_LONG_DEPRECATED = "Document Processing Time (ms)";
	public static final String DOCUMENT_PROCESSING_TIME_LONG = "DOM Building Time (ms)";

	public static final String AJAX_CALLBACK_EXECUTION_TIME_SHORT = "XCT"; // "AJAX Callback Execution Time (ms)"
	public static final String AJAX_CALLBACK_EXECUTION_TIME_LONG = "AJAX Callback Execution Time (ms)";

	public static final String JAVA_SCRIPT_ERRORS_SHORT = "EPM"; // "Page views with JavaScript Errors per Minute"
	public static final String JAVA_SCRIPT_ERRORS_LONG = "Page views with JavaScript Errors" + EUM_PER_MINUTE;

	public static final String AJAX_REQUEST_ERRORS_SHORT = "ARE"; // "AJAX Request Errors per Minute"
	public static final String AJAX_REQUEST_ERRORS_LONG = "AJAX Request Errors" + EUM_PER_MINUTE;

	public static final String HTTP_ERRORS_SHORT = "NRE"; // "HTTP Errors per Minute"
	public static final String HTTP_ERRORS_LONG = "HTTP Errors" + EUM_PER_MINUTE;

	public static final String NETWORK_ERRORS_SHORT = "NCE"; // "Network Errors per Minute"
	public static final String NETWORK_ERRORS_LONG = "Network Errors" + EUM_PER_MINUTE;

	public static final String NETWORK_REQUEST_TIME_SHORT = "NRT";
	public static final String NETWORK_REQUEST_TIME_LONG = "Network Request Time (ms)";

	public static final String NETWORK_REQUEST_SLOW_SHORT = "SNR"; // "Slow Network Requests"
	public static final String NETWORK_REQUEST_SLOW_LONG = "Slow Network Requests";

	public static final String NETWORK_REQUEST_VERY_SLOW_SHORT = "VSNR"; // "Very Slow Network Requests"
	public static final String NETWORK_REQUEST_VERY_SLOW_LONG = "Very Slow Network Requests";

	public static final String NETWORK_REQUEST_STALL_SHORT = "STNR"; // "Stall Network Requests"
	public static final String NETWORK_REQUEST_STALL_LONG = "Stall Network Requests";

	public static final String NETWORK_REQUEST_NORMAL_SHORT = "NNR"; // "Normal Network Requests"
	public static final String NETWORK_REQUEST_NORMAL_LONG = "Normal Network Requests";

	public static final String REQUEST_CONTENT_LENGTH_SHORT = "QCL";
	public static final String REQUEST_CONTENT_LENGTH_LONG = "Network Request Content Length (bytes)";

	public static final String RESPONSE_CONTENT_LENGTH_SHORT = "PCL";
	public static final String RESPONSE_CONTENT_LENGTH_LONG = "Network Response Content Length (bytes)";

	public static final String CALLS_PER_MINUTE_SHORT = "CPM"; // "Calls per Minute"
	public static final String CALLS_PER_MINUTE_LONG = "Calls" + EUM_PER_MINUTE;

	public static final String DATA_POINTS_PER_MINUTE_SHORT = "DPM"; // "Data Points per Minute"
	public static final String DATA_POINTS_PER_MINUTE_LONG = "Data Points" + EUM_PER_MINUTE;

	public static final String INVOCATIONS_PER_MINUTE_SHORT = "IPM"; // "Invocations per Minute"
	public static final String INVOCATIONS_PER_MINUTE_LONG = "Invocations" + EUM_PER_MINUTE;

	public static final String APP_SERVER_TIME_SHORT = "AST";
	public static final String APP_SERVER_TIME_LONG = "Application Server Time (ms)";

	public static final String AVERAGE_RESPONSE_TIME_SHORT = "ART";
	public static final String AVERAGE_RESPONSE_TIME_LONG = "Average Response Time (ms)";

	public static final String RESPONSE_TIME_SHORT = "RST";
	public static final String RESPONSE_TIME_LONG = "Response Time (ms)";

	public static final String APP_SERVER_CALLS_SHORT = "ASC";
	public static final String APP_SERVER_CALLS_LONG = "Application Server Calls" + EUM_PER_MINUTE;

	public static final String MOBILE_CRASH_COUNT_PER_MIN_SHORT = "MCC";
	public static final String MOBILE_CRASH_COUNT_PER_MIN_LONG = "App Crashes" + EUM_PER_MINUTE;

	public static final String MOBILE_START_COUNT_PER_MIN_SHORT = "MSC";
	public static final String MOBILE_START_COUNT_PER_MIN_LONG = "App Starts" + EUM_PER_MINUTE;

	public static final String MOBILE_CRASH_COUNT_TOTAL_SHORT = "MCCT";
	/**
	 * Equals MOBILE_CRASH_COUNT_PER_MIN_LONG with the per-minute suffix removed, so both names
	 * share the synthetic form "Synthetic App Crashes".
	 */
	public static final String MOBILE_CRASH_COUNT_TOTAL_LONG = "App Crashes";

	public static final String MOBILE_START_COUNT_TOTAL_SHORT = "MSCT";
	/**
	 * Equals MOBILE_START_COUNT_PER_MIN_LONG with the per-minute suffix removed, so both names
	 * share the synthetic form "Synthetic App Starts".
	 */
	public static final String MOBILE_START_COUNT_TOTAL_LONG = "App Starts";

	public static final String MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL_SHORT = "MISCT";
	public static final String MOBILE_ISSUE_SEVERITY_CRITICAL_TOTAL_LONG = "Code Issues - Critical";

	public static final String MOBILE_ISSUE_SEVERITY_WARN_TOTAL_SHORT = "MISWT";
	public static final String MOBILE_ISSUE_SEVERITY_WARN_TOTAL_LONG = "Code Issues - Warning";

	public static final String MOBILE_ISSUE_SEVERITY_INFO_TOTAL_SHORT = "MISIT";
	public static final String MOBILE_ISSUE_SEVERITY_INFO_TOTAL_LONG = "Code Issues - Info";

	public static final String MOBILE_ISSUE_COUNT_TOTAL_SHORT = "MICT";
	public static final String MOBILE_ISSUE_COUNT_TOTAL_LONG = "Code Issues";

	public static final String MOBILE_CRASH_RATE_SHORT = "MCR";
	public static final String MOBILE_CRASH_RATE_LONG = "Crash Rate (%)";

	public static final String DOM_READY_TIME_SHORT = "DOM";
	public static final String DOM_READY_TIME_LONG = "DOM Ready Time (ms)";

	public static final String TCP_CONNECT_TIME_SHORT = "TCP";
	public static final String TCP_CONNECT_TIME_LONG = "TCP Connect Time (ms)";

	public static final String RESOURCES_LOADED_PER_PAGE_SHORT = "RLP";
	public static final String RESOURCES_LOADED_PER_PAGE_LONG = "Resources Loaded per Pageview";

	public static final String TOTAL_RESOURCE_REDIRECT_TIME_SHORT = "RRT";
	public static final String TOTAL_RESOURCE_REDIRECT_TIME_LONG = "Total Resource Redirect Time";

	public static final String IMAGES_LOADED_PER_PAGE_SHORT = "RIP";
	public static final String IMAGES_LOADED_PER_PAGE_LONG = "Images Loaded per Pageview";

	public static final String SCRIPTS_LOADED_PER_PAGE_SHORT = "RSP";
	public static final String SCRIPTS_LOADED_PER_PAGE_LONG = "Scripts Loaded per Pageview";

	public static final String TOTAL_BROWSER_QUEUE_TIME_SHORT = "RQT";
	public static final String TOTAL_BROWSER_QUEUE_TIME_LONG = "Browser Queue Time (ms)";

	public static final String CUSTOM_TIMER_DURATION_SHORT = "CTD";
	public static final String CUSTOM_TIMER_DURATION_LONG = "Timer Duration (ms)";

	public static final String CUSTOM_METRIC_SUM_SHORT = "SUM";
	public static final String CUSTOM_METRIC_SUM_LONG = "Sum";

	public static final String CUSTOM_METRIC_AVERAGE_SHORT = "AVG";
	public static final String CUSTOM_METRIC_AVERAGE_LONG = "Average";

	// RUM
	public static final String START_RENDER_SHORT = "STR";
	public static final String START_RENDER_LONG = "Start Render Time (ms)";

	public static final String VISUALLY_COMPLETE_TIME_SHORT = "VCT";
	public static final String VISUALLY_COMPLETE_TIME_LONG = "Visually Complete Time (ms)";

	public static final String SPEED_INDEX_SHORT = "SPI";
	public static final String SPEED_INDEX_LONG = "Speed Index (ms)";

	public static final String DOM_ELEMENTS_PER_PAGEVIEW_SHORT = "DPP";
	public static final String DOM_ELEMENTS_PER_PAGEVIEW_LONG = "DOM Elements per Pageview";

	public static final String NUMBER_OF_RESOURCES_BEFORE_ONLOAD_SHORT = "NRO";
	public static final String NUMBER_OF_RESOURCES_BEFORE_ONLOAD_LONG = "Number of Resources Before Onload";

	public static final String NUMBER_RESOURCES_BEFORE_FULLY_LOADED_SHORT = "NRF";
	public static final String NUMBER_RESOURCES_BEFORE_FULLY_LOADED_LONG = "Number of Resources Before Fully Loaded";

	public static final String DATA_DOWNLOADED_BEFORE_ONLOAD_SHORT = "DDO";
	public static final String DATA_DOWNLOADED_BEFORE_ONLOAD_LONG = "Data Downloaded Before Onload (bytes)";

	public static final String BYTES_PER_PAGEVIEW_SHORT = "BPP";
	public static final String BYTES_PER_PAGEVIEW_LONG = "Data Downloaded Before Fully Loaded (bytes)";

	public static final String FULLY_LOADED_TIME_SHORT = "FLT";
	public static final String FULLY_LOADED_TIME_LONG = "Fully Loaded Time (ms)";

	public static final String PAGE_SERVER_ERRORS_SHORT = "PSE"; // "5xx - Server Error"
	public static final String PAGE_SERVER_ERRORS_LONG = "5xx - Server Error";

	public static final String PAGE_CLIENT_ERROR_SHORT = "PNF"; // "4xx - Client Error"
	public static final String PAGE_CLIENT_ERROR_LONG = "4xx - Client Error";

	public static final String RESOURCE_ERRORS_PER_PAGE_SHORT = "REPP"; // "Resource Errors per Pageview"
	public static final String RESOURCE_ERRORS_PER_PAGE_LONG = "Resource Errors per Pageview";

	// Job metric
	public static final String JOB_EXECUTIONS_SHORT = "JEC";
	public static final String JOB_EXECUTIONS_LONG = "Job Executions";

	// EUM session metrics
	public static final String SESSION_VISUAL_TIME_SHORT = "SVT";
	public static final String SESSION_VISUAL_TIME_LONG = "Session Visual Time (ms)";

	public static final String OUTLIER_REQUESTS_COUNT_SHORT = "ORC";
	public static final String OUTLIER_REQUESTS_COUNT_LONG = "Outlier Requests";

	// EUM IoT metric
	public static final String IOT_EVENT_COUNT_SHORT = "IEC";
	public static final String IOT_EVENT_COUNT_LONG = "IoT Events";

	public static final String SESSION_DURATION_SHORT = "SDR";
	public static final String SESSION_DURATION_LONG = "Session Duration (ms)";
	public static final String SESSION_PAGEVIEWS_LONG = "pageviews";

	public static final String BILLABLE_TIME_SHORT = "BLT";
	public static final String BILLABLE_TIME_LONG = "Billable Time (sec)";

	// EUM Synthetics metric
	public static final String AVAILABILITY_SHORT = "AVL";
	public static final String AVAILABILITY_LONG = "Availability (ppm)";

	/**
	 * The synthetics short names have no _SHORT suffix. Their long forms are the matching _LONG
	 * constants.
	 */
	public static final String SYNTH_PAGES_PER_SESSION = "PPS";
	public static final String SYNTH_PAGES_PER_SESSION_LONG = "Pages per Session";

	public static final String SYNTH_SESSION_OK = "SOK";
	public static final String SYNTH_SESSION_OK_LONG = "Ok Sessions";

	public static final String SYNTH_SESSION_FAILED = "SFA";
	public static final String SYNTH_SESSION_FAILED_LONG = "Failed Sessions";

	public static final String SYNTH_SESSION_BROKEN = "SBR";
	public static final String SYNTH_SESSION_BROKEN_LONG = "Broken Sessions";

	public static final String SYNTH_SESSION_WARNING = "SWA";
	public static final String SYNTH_SESSION_WARNING_LONG = "Warning Sessions";

	public static final String SYNTH_SESSION_WITH_RESOURCE_ERROR = "SSWRE";
	public static final String SYNTH_SESSION_WITH_RESOURCE_ERROR_LONG = "Sessions with Resource Errors";

	public static final String CORE_CONNECTION_TIME_SHORT = "CCT";
	public static final String CORE_CONNECTION_TIME_LONG = "Core Connection Time";

	public static final String CORE_BACKEND_TIME_SHORT = "CBT";
	public static final String CORE_BACKEND_TIME_LONG = "Core Backend Time";

	public static final String CORE_FRONTEND_TIME_SHORT = "CFT";
	public static final String CORE_FRONTEND_TIME_LONG = "Core Frontend Time";

	public static final String CDN_TIME_SHORT = "CDT";
	public static final String CDN_TIME_LONG = "CDN Time";

	public static final String THIRD_PARTY_CONTENT_TIME_SHORT = "TPCT";
	public static final String THIRD_PARTY_CONTENT_TIME_LONG = "Third Party Content Time";

	/**
	 * Prefix of the short metric names of synthetic metrics in the EUM metric
	 * naming scheme.
	 */
	public static final String SYNTHETIC_PREFIX_SHORT = "S";

	/**
	 * Adds the following prefix to the long metric names in the EUM metric
	 * naming scheme. This is used to convert long real user metric names to the
	 * corresponding synthetics metric names and vice versa.
	 */
	private static final String SYNTHETIC_PREFIX_LONG = "Synthetic ";

	/** A matcher used to search and replace the synthetics support prefix in long metric names in the RUM metric scheme. */
	private static final Pattern SYNTHETIC_PREFIX_LONG_PATTERN = Pattern.compile(SYNTHETIC_PREFIX_LONG);

	/** A mapping from long metric names in the RUM metric scheme to the corresponding long metric names for synthetics metrics. */
	private static final Map<String, String> TO_SYNTH_METRIC_MAPPING = new HashMap<>();

	/** A mapping from long metric names in the synthetics metric scheme to the corresponding long metric names for RUM metrics. */
	private static final Map<String, String> FROM_SYNTH_METRIC_MAPPING = new HashMap<>();

	static {
		// Strips the per-minute suffix and adds the prefix. For example, "Page Requests per
		// Minute" maps to "Synthetic Page Requests". String.replace removes every occurrence, but
		// each of these names holds the suffix once.
		TO_SYNTH_METRIC_MAPPING.put(PAGE_REQUESTS_COUNT_LONG, SYNTHETIC_PREFIX_LONG + PAGE_REQUESTS_COUNT_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUESTS_COUNT_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUESTS_COUNT_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(IFRAME_REQUESTS_COUNT_LONG, SYNTHETIC_PREFIX_LONG + IFRAME_REQUESTS_COUNT_LONG.replace(EUM_PER_MINUTE, ""));
		// "Requests per Minute" maps to "Synthetic Requests".
		TO_SYNTH_METRIC_MAPPING.put(PAGE_LOAD_COUNT_LONG, SYNTHETIC_PREFIX_LONG + PAGE_LOAD_COUNT_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(JAVA_SCRIPT_ERRORS_LONG, SYNTHETIC_PREFIX_LONG + JAVA_SCRIPT_ERRORS_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUEST_ERRORS_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUEST_ERRORS_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(HTTP_ERRORS_LONG, SYNTHETIC_PREFIX_LONG + HTTP_ERRORS_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(NETWORK_ERRORS_LONG, SYNTHETIC_PREFIX_LONG + NETWORK_ERRORS_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(CALLS_PER_MINUTE_LONG, SYNTHETIC_PREFIX_LONG + CALLS_PER_MINUTE_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(DATA_POINTS_PER_MINUTE_LONG, SYNTHETIC_PREFIX_LONG + DATA_POINTS_PER_MINUTE_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(INVOCATIONS_PER_MINUTE_LONG, SYNTHETIC_PREFIX_LONG + INVOCATIONS_PER_MINUTE_LONG.replace(EUM_PER_MINUTE, ""));
		TO_SYNTH_METRIC_MAPPING.put(APP_SERVER_CALLS_LONG, SYNTHETIC_PREFIX_LONG + APP_SERVER_CALLS_LONG.replace(EUM_PER_MINUTE, ""));

		// Mobile
		TO_SYNTH_METRIC_MAPPING.put(MOBILE_CRASH_COUNT_PER_MIN_LONG, SYNTHETIC_PREFIX_LONG + MOBILE_CRASH_COUNT_PER_MIN_LONG.replace(EUM_PER_MINUTE, ""));
		// "App Starts per Minute" maps to "Synthetic App Starts", the same text the fallback gives
		// for the total name "App Starts".
		TO_SYNTH_METRIC_MAPPING.put(MOBILE_START_COUNT_PER_MIN_LONG, SYNTHETIC_PREFIX_LONG + MOBILE_START_COUNT_PER_MIN_LONG.replace(EUM_PER_MINUTE, ""));

		//request analytics
		TO_SYNTH_METRIC_MAPPING.put(PAGE_REQUEST_NORMAL_LONG, SYNTHETIC_PREFIX_LONG + PAGE_REQUEST_NORMAL_LONG);
		// These values equal the prefix plus the unchanged name, so both directions give the same
		// result as the prefix fallback would.
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUEST_NORMAL_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUEST_NORMAL_LONG);
		TO_SYNTH_METRIC_MAPPING.put(IFRAME_REQUEST_NORMAL_LONG, SYNTHETIC_PREFIX_LONG + IFRAME_REQUEST_NORMAL_LONG);

		TO_SYNTH_METRIC_MAPPING.put(PAGE_REQUEST_SLOW_LONG, SYNTHETIC_PREFIX_LONG + PAGE_REQUEST_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUEST_SLOW_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUEST_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(IFRAME_REQUEST_SLOW_LONG, SYNTHETIC_PREFIX_LONG + IFRAME_REQUEST_SLOW_LONG);

		TO_SYNTH_METRIC_MAPPING.put(PAGE_REQUEST_VERY_SLOW_LONG, SYNTHETIC_PREFIX_LONG + PAGE_REQUEST_VERY_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUEST_VERY_SLOW_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUEST_VERY_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(IFRAME_REQUEST_VERY_SLOW_LONG, SYNTHETIC_PREFIX_LONG + IFRAME_REQUEST_VERY_SLOW_LONG);

		TO_SYNTH_METRIC_MAPPING.put(PAGE_REQUEST_STALL_LONG, SYNTHETIC_PREFIX_LONG + PAGE_REQUEST_STALL_LONG);
		TO_SYNTH_METRIC_MAPPING.put(AJAX_REQUEST_STALL_LONG, SYNTHETIC_PREFIX_LONG + AJAX_REQUEST_STALL_LONG);
		TO_SYNTH_METRIC_MAPPING.put(IFRAME_REQUEST_STALL_LONG, SYNTHETIC_PREFIX_LONG + IFRAME_REQUEST_STALL_LONG);

		TO_SYNTH_METRIC_MAPPING.put(REQUEST_SLOW_LONG, SYNTHETIC_PREFIX_LONG + REQUEST_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(REQUEST_VERY_SLOW_LONG, SYNTHETIC_PREFIX_LONG + REQUEST_VERY_SLOW_LONG);
		TO_SYNTH_METRIC_MAPPING.put(REQUEST_STALL_LONG, SYNTHETIC_PREFIX_LONG + REQUEST_STALL_LONG);
		TO_SYNTH_METRIC_MAPPING.put(REQUEST_NORMAL_LONG, SYNTHETIC_PREFIX_LONG + REQUEST_NORMAL_LONG);

		// The reverse map is built from the forward map, so this loop must stay the last step of
		// the static block; entries put after it would have no reverse lookup. Forward values must
		// also stay distinct, because a repeated value would overwrite the earlier reverse entry,
		// and HashMap iteration order decides which key survives.
		for (Map.Entry<String, String> entry : TO_SYNTH_METRIC_MAPPING.entrySet()) {
			FROM_SYNTH_METRIC_MAPPING.put(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * Maps the long metric name in the RUM metric scheme to the corresponding long metric name in the Synthetics metric scheme.
	 * 
	 * @param longMetricName    long metric name in the RUM metric scheme
	 * @return                  long metric name in the Synthetics metric scheme starting with the synthetic prefix
	 */
	public static String mapToSyntheticLongMetricName(String longMetricName) {
		// HashMap accepts a null key, so null input misses the map and falls through to string
		// concatenation, which returns "Synthetic null".
		String name = TO_SYNTH_METRIC_MAPPING.get(longMetricName);
		if (null != name) {
			return name;
		}
		// This fallback only prepends the prefix and keeps any " per Minute" suffix. That is why
		// the per-minute counts need map entries: without one, "Page Requests per Minute" would
		// become "Synthetic Page Requests per Minute" instead of "Synthetic Page Requests".
		return SYNTHETIC_PREFIX_LONG + longMetricName;
	}

	/**
	 * Maps the long metric name in the Synthetics metric scheme to the corresponding long metric name in the RUM metric scheme.
	 *
	 * @param longSynthMetricName    long metric name in the Synthetics metric scheme
	 * @return                       long metric name in the RUM metric scheme
	 */
	public static String mapFromSyntheticLongMetricName(String longSynthMetricName) {
		// The exact reverse lookup runs before prefix stripping. As a result, "Synthetic App
		// Crashes" always maps back to "App Crashes per Minute" and "Synthetic Requests" to
		// "Requests per Minute", even when they were produced from "App Crashes" or "Requests"
		// through the prefix fallback.
		String name = FROM_SYNTH_METRIC_MAPPING.get(longSynthMetricName);
		if (null != name) {
			return name;
		}
		// replaceFirst removes the first "Synthetic " wherever it occurs, not only at the start.
		// For example, "Foo Synthetic Bar" becomes "Foo Bar". A name without the prefix is
		// returned unchanged. The prefix has no regex metacharacters, so it matches literally.
		return SYNTHETIC_PREFIX_LONG_PATTERN.matcher(longSynthMetricName).replaceFirst("");
	}

	/**
	 * Does the long metric name in the RUM or Synthetics metric scheme start with the synthetics support prefix.
	 * 
	 * @param longMetricName    long metric name in the RUM or Synthetics metric scheme
	 * @return                  whether the name starts with the Synthetics support prefix, {@code FALSE} otherwise
	 */
	public static boolean isLongMetricNameSynthetic(String longMetricName) {
		// Returns false for null. The check is case-sensitive and needs the trailing space, so
		// "Synthetic" alone is not matched.
		return null != longMetricName && longMetricName.startsWith(SYNTHETIC_PREFIX_LONG);
	}

	/**
	 * Returns the long name for a percentile metric given the long name of the
	 * base metric it is calculated from.
	 * @param longNameOfBaseMetric    long name of the base metric
	 * @param percentile              percentile value
	 * @return                        the long name
	 */
	public static String getPercentileMetricLongNamePerBaseName(String longNameOfBaseMetric, double percentile) {
		// A null base name throws NullPointerException at indexOf.
		String percentileLongName;
		// First try for the common case where there's a '(' in the name
		int db = longNameOfBaseMetric.indexOf('(');
		// Only the first '(' counts. The suffix goes before it, so the unit stays last.
		if (db >= 0) {
			// substring(0, db) keeps the space before '('. For example, "End User Response Time
			// (ms)" at 95 gives "End User Response Time 95th percentile (ms)".
			percentileLongName = longNameOfBaseMetric.substring(0, db) + getLongNameSuffix(percentile) + " " + longNameOfBaseMetric.substring(db);
		} else {
			// Special rare exceptions for now for metric names can't be parsed
			if ("Average".equals(longNameOfBaseMetric)) {
				// The word "Average" is dropped, so 90 gives just "90th percentile".
				percentileLongName = getLongNameSuffix(percentile);
			} else {
				// Names without a unit get the suffix appended. For example, "Sum" at 75 gives
				// "Sum 75th percentile".
				percentileLongName = longNameOfBaseMetric + " " + getLongNameSuffix(percentile);
			}
		}
		return percentileLongName;
	}

	// Non-integral percentiles like 52.5 keep their decimals.
	private static String getLongNameSuffix(double percentile) {
		// The cast truncates toward zero. For a positive percentile, a fraction makes the int
		// smaller, which marks the value as non-integral.
		int percentileInt = (int)percentile;
		if (percentileInt < percentile) {
			// Double.toString formats the value, so 99.9 gives "99.9th percentile" and 52.5 gives
			// "52.5th percentile".
			return percentile + "th percentile";
		}

		// So it *really* is now an integral
		switch (percentileInt % 10) {
			case 1:
				return percentileInt + "st percentile";
			case 2:
				return percentileInt + "nd percentile";
			case 3:
				return percentileInt + "rd percentile";
			default:
				return percentileInt + "th percentile";
		}
	}
}
