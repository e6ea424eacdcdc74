/*
 * Rejects requests with HTTP 401 unless they carry an authenticated session or target a path that
 * begins with one of a fixed set of exempt prefixes. doFilter first checks for a user principal
 * plus an existing session. Only when that fails does it ask requestURLRequiresAuthentication,
 * which rebuilds the request path from its context, servlet and path-info parts and compares it
 * with UNPROTECTED_URIS. The set is filled once in a static initializer and is not changed by this
 * class afterwards. Requests that pass either test continue down the filter chain unchanged.
 */
package com.fenvetra.ee.controller.filter;

import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestSessionFilter implements Filter {

	/**
	 * Exempt path prefixes include the context path segment, because getRequestPath prepends the
	 * context path to the servlet path and path info before matching.
	 */
	private static final String URI_MOBILE_APP_VERSION = "/controller/restui/mobileApp/version";
    private static final String URI_SHARED_CUSTOM_DASHBOARD = "/controller/restui/dashboards/shared";
    private static final String URI_SHARED_CUSTOM_DASHBOARD_UPDATE = "/controller/restui/dashboards/sharedDashboardByTokenIfUpdated";
    private static final String URI_CUSTOM_DASHBOARD_LIST_DATA = "/controller/restui/events/query";
    private static final String URI_CUSTOM_DASHBOARD_WIDGET_DATA = "/controller/restui/dashboards/widgetData";
    private static final String URI_CUSTOM_DASHBOARD_HEALTH_LIST_WIDGET_DATA = "/controller/restui/dashboards/healthListWidgetData";
    private static final String URI_CUSTOM_DASHBOARD_ALL_WIDGET_DATA = "/controller/restui/dashboards/allHealthRuleWidgetData";
    
    /**
     * Database monitoring paths sit under /controller/databasesui rather than /controller/restui,
     * so they need their own prefixes.
     */
    private static final String URI_DB_MON_APP_ID = "/controller/databasesui/databases/dbmonAppId";
    private static final String URI_DB_SETTINGS = "/controller/databasesui/databases/settings";
    private static final String URI_DB_CAN_EDIT_ACCOUNT_DATA = "/controller/databasesui/permission/canEditAccountData";
    private static final String URI_DB_SNAPSHOT_CORRELATION_ENABLED = "/controller/databasesui/databases/snapshotCorrelationEnabled";    

    // Analytics Query Service
    private static final String URI_ANALYTICS_QUERY_SERVICE = "/controller/restui/analytics/query";
    
    // SharedWarroom
    private static final String URI_WR_JOIN_WARROOM = "/controller/restui/warrooms/joinWarRoomForAnonymousUser";
    private static final String URI_WR_GET_WARROOM = "/controller/restui/warrooms/getWarRoomForAnonymousUser";
    private static final String URI_WR_GET_WARROOM_BY_TOKEN = "/controller/restui/warrooms/getWarRoomByToken";
    private static final String URI_WR_GET_LOG_DATA= "/controller/restui/warrooms/getLogData";
    private static final String URI_WR_GET_STREAMING_METRIC_DATA = "/controller/restui/warrooms/getStreamingMetricDataUsingToken";
    /**
     * This entry ends in a slash, so any deeper path matches:
     * /controller/restui/events/getEventsForSharedWarRoom/query/abc begins with it and is exempt.
     */
    private static final String URI_WR_GET_EVENT_DATA = "/controller/restui/events/getEventsForSharedWarRoom/query/";
    private static final String URI_WR_GET_NOTES = "/controller/restui/warrooms/getNotesUsingToken";
    private static final String URI_WR_ADD_WARROOM_NOTE = "/controller/restui/warrooms/addWarRoomNoteForAnonymousUser";

    // Reset password
	private static final String URI_RESET_PASS_WORD = "/controller/restui/user/resetPassword";
	private static final String URI_ACCOUNT_LOGOUT_URL = "/controller/restui/account/logoutURL";

	// Analytics applications, schema and field definitions
	private static final String URI_ANALYTICS_FETCH_APPLICATIONS_URL = "/controller/restui/analyticsDataAccessHelper/getEnabledAnalyticsApplications";
	private static final String URI_ANALYTICS_SCHEMA = "/controller/restui/analytics/schema";
	private static final String URI_ANALYTICS_GET_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getFieldDefinitions";
	private static final String URI_ANALYTICS_GET_BT_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getBTFieldDefinitions";

	private static final String URI_ANALYTICS_GET_LOG_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getLogFieldDefinitions";
	
	//EUM Pages & Ajax Requests
	private static final String URI_ANALYTICS_GET_BROWSER_RECORD_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getBrowserRecordFieldDefinitions";
	
	//EUM Sessions
	private static final String URI_ANALYTICS_GET_WEB_SESSION_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getWebSessionRecordFieldDefinitions";
	//EUM Synthetic Job
	private static final String URI_ANALYTICS_GET_SYNTHETIC_JOB_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getSyntheticJobFieldDefinitions";
	//EUM Mobile Sessions
	private static final String URI_ANALYTICS_GET_MOBILE_SESSION_RECORD_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getMobileSessionRecordFieldDefinitions";
	//Mobile Network Requests
	private static final String URI_ANALYTICS_GET_MOBILE_NETWORK_REQUEST_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getMobileNetworkRequestFieldDefinitions";
	//Mobile Crash Reports
	private static final String URI_ANALYTICS_GET_MOBILE_CRASH_REPORT_FIELD_DEFINITIONS_URL = "/controller/restui/analytics/v1/store/metadata/getMobileCrashReportFieldDefinitions";

	//Business Outcome definitions
	private static final String URI_ANALYTICS_GET_BO_SUMMMARY_DEFINITIONS_URL = "/controller/restui/analytics/biz_outcome/definitions/summary";

	// feature status
	private static final String URI_ANALYTICS_FETCH_FEATURE_STATUS_URL = "/controller/restui/analytics/feature/status";
	
	private static final String URI_ANALYTICS_MIDDLE_TIER_QUERY_SERVICE_URL = "/controller/restui/analytics/adql/query";
	private static final String URI_ANALYTICS_GET_PERFORMANCE_CONFIGS = "/controller/restui/analytics/slm/performance-configs";
	private static final String URI_ANALYTICS_GET_BUSINESS_JOURNEY_SUMMARY = "restui/analytics/biz_outcome/definitions/summary";

	// Custom dashboard machine data
	private static final String URI_GET_ALL_SIM_MACHINES = "/controller/restui/dashboards/getAllSimMachines";
	private static final String URI_GET_SIM_HEALTH_DATA = "/controller/restui/dashboards/getSimHealthData";

	//JIRA
	private static final String URI_GET_JIRA = "/controller/restui/jira/async/getJira";
	private static final String URI_GET_JIRA_FIELDS = "/controller/restui/jira/async/getJiraFields";
	private static final String URI_GET_JIRA_URLS = "/controller/restui/jira/async/getJiraUrls";
	
	
	// OAuth access token retrieval endpoint should not be authenticated
	private static final String URI_OAUTH_ACCESS_TOKEN = "/controller/api/oauth/access_token";
	
	// Agent validation endpoint
	private static final String URI_AUTHN_VALIDATE_AGENT ="/controller/api/authn/v1/validateAgent";
	
	
    
	/**
	 * Entries are tested as prefixes by iteration rather than by contains. Iteration order does
	 * not matter, because any single match exempts the request.
	 */
	private static final Set<String> UNPROTECTED_URIS = new HashSet<String>();
	static {
		// A constant declared above exempts nothing until it is added here. The set is static and
		// shared by every instance of the filter.
		UNPROTECTED_URIS.add(URI_MOBILE_APP_VERSION);
        UNPROTECTED_URIS.add(URI_SHARED_CUSTOM_DASHBOARD);
        UNPROTECTED_URIS.add(URI_SHARED_CUSTOM_DASHBOARD_UPDATE);
        UNPROTECTED_URIS.add(URI_CUSTOM_DASHBOARD_LIST_DATA);
        UNPROTECTED_URIS.add(URI_CUSTOM_DASHBOARD_WIDGET_DATA);
        UNPROTECTED_URIS.add(URI_CUSTOM_DASHBOARD_HEALTH_LIST_WIDGET_DATA);
        UNPROTECTED_URIS.add(URI_CUSTOM_DASHBOARD_ALL_WIDGET_DATA);
        UNPROTECTED_URIS.add(URI_DB_MON_APP_ID);
        UNPROTECTED_URIS.add(URI_DB_SETTINGS);
        UNPROTECTED_URIS.add(URI_DB_CAN_EDIT_ACCOUNT_DATA);
        UNPROTECTED_URIS.add(URI_DB_SNAPSHOT_CORRELATION_ENABLED);
        UNPROTECTED_URIS.add(URI_ANALYTICS_QUERY_SERVICE);
        
        UNPROTECTED_URIS.add(URI_WR_JOIN_WARROOM);
        UNPROTECTED_URIS.add(URI_WR_GET_WARROOM);
        UNPROTECTED_URIS.add(URI_WR_GET_WARROOM_BY_TOKEN);
        UNPROTECTED_URIS.add(URI_WR_GET_LOG_DATA);
        UNPROTECTED_URIS.add(URI_WR_GET_NOTES);
        UNPROTECTED_URIS.add(URI_WR_GET_STREAMING_METRIC_DATA);
        UNPROTECTED_URIS.add(URI_WR_GET_EVENT_DATA);
        UNPROTECTED_URIS.add(URI_WR_ADD_WARROOM_NOTE);        
        UNPROTECTED_URIS.add(URI_RESET_PASS_WORD);
        UNPROTECTED_URIS.add(URI_ACCOUNT_LOGOUT_URL);

        
        UNPROTECTED_URIS.add(URI_ANALYTICS_FETCH_APPLICATIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_SCHEMA);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_BT_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_LOG_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_BROWSER_RECORD_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_WEB_SESSION_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_SYNTHETIC_JOB_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_MOBILE_SESSION_RECORD_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_MOBILE_NETWORK_REQUEST_FIELD_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_MOBILE_CRASH_REPORT_FIELD_DEFINITIONS_URL);

        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_BO_SUMMMARY_DEFINITIONS_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_FETCH_FEATURE_STATUS_URL);
        
        UNPROTECTED_URIS.add(URI_ANALYTICS_MIDDLE_TIER_QUERY_SERVICE_URL);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_PERFORMANCE_CONFIGS);
        UNPROTECTED_URIS.add(URI_ANALYTICS_GET_BUSINESS_JOURNEY_SUMMARY);
        
        UNPROTECTED_URIS.add(URI_GET_ALL_SIM_MACHINES);
        UNPROTECTED_URIS.add(URI_GET_SIM_HEALTH_DATA);

        UNPROTECTED_URIS.add(URI_GET_JIRA);
        UNPROTECTED_URIS.add(URI_GET_JIRA_FIELDS);
        UNPROTECTED_URIS.add(URI_GET_JIRA_URLS);
        
		UNPROTECTED_URIS.add(URI_OAUTH_ACCESS_TOKEN);
		
		UNPROTECTED_URIS.add(URI_AUTHN_VALIDATE_AGENT);
	}
	
	
	@VisibleForTesting
	static Set<String> getUnprotectedUris(){
		return UNPROTECTED_URIS;
	}

	
	/** 
	 * Returns false when the request URI starts with one of the elements in {@link RestSessionFilter#UNPROTECTED_URIS}, true otherwise
	 */
	public static boolean requestURLRequiresAuthentication(ServletRequest request){
		// Authentication is required by default, so a request that is not an HttpServletRequest,
		// or whose path matches no prefix, stays protected.
		boolean requiresAuthenticatedRequest = true;
		HttpServletRequest req = (request instanceof HttpServletRequest) ? (HttpServletRequest)request : null;
		if(req!=null){
			// The rebuilt path excludes the query string, so request parameters cannot affect the
			// match.
			String uri = getRequestPath(req);
			for (String u: getUnprotectedUris()){
				// This is a prefix test: /controller/restui/mobileApp/version/extra also matches
				// URI_MOBILE_APP_VERSION, while /controller/restui/mobileApp does not. The loop
				// stops at the first match.
				if (uri.startsWith(u)){
					requiresAuthenticatedRequest = false;
					break;
				}
			}
		}
		return requiresAuthenticatedRequest;
	}

	/**
	 * Joins the context path, servlet path and path info, treating each null part as empty. For
	 * example, "/controller" + "/restui" + "/jira/async/getJira" gives
	 * /controller/restui/jira/async/getJira, and a request with no path info contributes only the
	 * first two parts.
	 */
	private static String getRequestPath(HttpServletRequest req) {
		String contextPath = req.getContextPath();
		String servletPath = req.getServletPath();
		String pathInfo = req.getPathInfo();
		return (contextPath != null ? contextPath : "")
				+ (servletPath != null ? servletPath : "")
				+ (pathInfo != null ? pathInfo : "");
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The session check runs first and && short-circuits, so the path is examined only for
		// requests without an authenticated session. A request is blocked only when both
		// conditions hold.
		boolean requestLacksRequiredAuthentication = !requestHasAuthenticatedSession(request) && requestURLRequiresAuthentication(request);
		if (requestLacksRequiredAuthentication) {
			HttpServletResponse httpServletResponse = (HttpServletResponse)response;
			// sendError produces a 401 response. Returning without calling the chain keeps later
			// filters and the target servlet from running.
			httpServletResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		} 
		// Authenticated requests and requests to exempt paths pass on with the original request
		// and response objects.
		chain.doFilter( request, response );
		
	}

	/**
	 * No filter configuration is read; the exempt set comes only from the static initializer.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	/**
	 * The filter holds no resources, so there is nothing to release.
	 */
	@Override
	public void destroy() {

	}
	
	/**
	 * Both a user principal and an existing session are required. getSession(false) never creates
	 * a session, so a request with a principal but no session counts as unauthenticated here.
	 */
	private boolean requestHasAuthenticatedSession(ServletRequest request) {
		HttpServletRequest httpServletRequest = (request instanceof HttpServletRequest) ? (HttpServletRequest)request : null;
		return (httpServletRequest != null 
				&& httpServletRequest.getUserPrincipal() != null
				&& httpServletRequest.getSession(false) != null);
	}
}
