/*
 * Gathers string constants, mostly camel-case parameter names grouped by area such as dashboards,
 * EUM, databases and analytics, so each name is spelled in one place. The class has no state or
 * methods of its own. Every field is a compile-time constant, so the compiler copies its value
 * into each class that uses it; changing a value means recompiling those users too, not just this
 * class.
 */
package com.appdynamics.ui.common.api.navigation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UrlConstants {

    /**
     * All values in the class are distinct, so no two constants can stand in for each other, but
     * some differ only by letter case, as noted below.
     */
    public static final String ACCOUNT_NAME = "accountName";
    public static final String LOCATION = "location";
    public static final String TIME_RANGE = "timeRange";
    public static final String ANY_PAGE_REPORTS = "anyPageReports";
    /**
     * Several *_ID constants, such as this one and COMPONENT_ID, NODE_ID, INCIDENT_ID and
     * ERROR_ID, hold a bare noun with no Id suffix, so build keys from the constant rather than
     * from its name.
     */
    public static final String APPLICATION_ID = "application";
    public static final String COMPONENT_ID = "component";
    public static final String BACKEND_DASHBOARD = "backendDashboard";
    public static final String NODE_ID = "node";
    public static final String BUSINESS_TRANSACTION_ID = "businessTransaction";
    public static final String APPLICATION_DIAGNOSTIC_DATA_ID = "addId";
    public static final String INFORMATION_POINT_ID = "infoPoint";
    public static final String EVENT_ID = "eventId";
    public static final String INCIDENT_ID = "incident";
    public static final String INCIDENT_START_TIME = "incidentTime";
    public static final String START_PRODUCT_TOUR = "startProductTour";
    public static final String TOUR_TYPE = "tourType";
    public static final String ERROR_ID = "error";
    public static final String IS_HTTP_ERROR = "isHttpError";
    public static final String ENTITY_TYPE = "entityType";
    public static final String ENTITY_ID = "entityId";
    public static final String ACTION_ID = "actionId";
    public static final String TRIGGER_ID = "triggerId";
    public static final String TRIGGER_TYPE = "triggerType";
    public static final String EVENT_REACTOR_ID = "eventReactorId";
    public static final String METRICS = "metrics";
    public static final String VIEW_TREE = "viewTree";
    public static final String SHOW_POINTS = "showPoints";
    public static final String AXIS = "axis";
    public static final String BASELINE = "baseline";
    public static final String SUBTREE_PATH = "subtreePath";
    public static final String FILTER_ROOTS = "filterRoots";
    public static final String DASHBOARD_MODE = "dashboardMode";
    /**
     * DASHBOARD_SHARED_TOKEN uses the bare key token, with no dashboard in it, so a search for
     * dashboard keys by that word will miss it.
     */
    public static final String DASHBOARD_SHARED_TOKEN = "token";
    public static final String FORCE_RENDER_FLOWMAP = "forceRenderFlowmap";
    public static final String APP_SNAPSHOT_LIST_MODE = "appSnapshotListMode";
    public static final String APP_SERVER_LIST_MODE = "appServerListMode";
    public static final String APP_SERVER_VIEW_DATA = "appServerViewData";
    public static final String WARROOM_KEY = "warRoomKey";
    public static final String WARROOM_JOIN = "warRoomJoin";
    public static final String HTTP_ACTION_PLAN_ID = "httpPlanId";
    public static final String EMAIL_ACTION_PLAN_ID = "emailPlanId";
    /**
     * No EUM_ constant's value starts with eum, so that prefix shows only in the Java names and
     * not in the strings.
     */
    public static final String EUM_PLATFORM = "platform";
    public static final String EUM_MOBILE_APP = "mobileApp";
    public static final String EUM_MOBILE_CRASH = "crashId";
    public static final String EUM_MOBILE_CRASH_TIMESTAMP = "crashTimestamp";
    public static final String EUM_MOBILE_SNAPSHOT = "mobileSnapshotId";
    public static final String EUM_MOBILE_SNAPSHOT_TIMESTAMP = "mobileSnapshotTimestamp";
    /**
     * The browser snapshot key is the plain snapshotId, and its neighbor EUM_SNAPSHOT_TIMESTAMP is
     * snapshotTimestamp, while the mobile pair both carry a mobile prefix.
     */
    public static final String EUM_BROWSER_SNAPSHOT = "snapshotId";
    public static final String EUM_SNAPSHOT_TIMESTAMP = "snapshotTimestamp";
    public static final String EUM_SYNTHETIC_REQUEST_URL = "requestUrl";
    /**
     * EUM_SYNTHETIC_REQUEST_ID is requestId and REQUEST_ID further down is requestID; the two keys
     * differ only in the case of the final letter, so any lookup that ignores case treats them as
     * one key.
     */
    public static final String EUM_SYNTHETIC_REQUEST_ID = "requestId";
    public static final String EUM_SYNTHETIC_SCHEDULE_ID = "scheduleId";
    public static final String EUM_SYNTHETIC_JOB_EDITOR_CLONE_MODE = "synthJobEditorCloneMode";
    public static final String EUM_MOBILE_CRASH_GROUP_ID = "crashGroupId";
    public static final String EUM_MOBILE_CRASH_GROUP_LOCATION = "crashGroupLocation";
    public static final String EUM_MOBILE_CRASH_NAME = "crashName";
    public static final String EUM_MOBILE_NETWORK_REQUEST_NAME = "networkRequestName";
    public static final String EUM_GEOCOUNTRY = "geoCountry";
    public static final String EUM_GEOREGION = "geoRegion";
    public static final String EUM_CLIENT_GUID = "clientGuid";
    public static final String EUM_APPKEY = "appKey";
    /**
     * EUM_TAB_VISUALIZATION is the short vis, separate from ANALYTICS_VISUALIZATION, which is
     * visualization, so the two never collide.
     */
    public static final String EUM_TAB_VISUALIZATION = "vis";
    public static final String EUM_IOT_DEVICE_TYPE = "deviceType";
    public static final String EUM_IOT_DEVICE_GUID = "deviceGuid";
    public static final String EUM_IOT_EVENT_GUID = "eventGuid";
    public static final String EUM_MOBILE_SESSION_DETAILS_GUID = "sessionGuid";
    public static final String GRID_FILTERS = "gridFilters";
    /**
     * The key here is the generic mode, distinct from dashboardMode held by DASHBOARD_MODE above.
     */
    public static final String CUSTOM_DASHBOARD_MODE = "mode";
    /**
     * These two, unlike every other constant here, are upper case with underscores; their names
     * pair them with CUSTOM_DASHBOARD_MODE.
     */
    public static final String CUSTOM_DASHBOARD_MODE_VAL = "MODE_DASHBOARD";
    public static final String CUSTOM_DASHBOARD_MODE_EDIT = "MODE_EDIT";
    public static final String CUSTOM_DASHBOARD_ID = "dashboard";
    public static final String DRILL_DOWN_INTO_METRIC_BROWSER_FOR_WIDGET_GUID = "drillDownIntoMetricBrowserForWidgetGuid";
    public static final String SNAPSHOT_START_TIME_IN_MILLIS = "snapshotStartTimeInMillis";
    public static final String SELECTED_TAB = "selectedTab";
    public static final String SERVICE_ENDPOINT_ID = "serviceEndpoint";
    public static final String REQUEST_GUID = "requestGUID";
    /**
     * REQUEST_GUID and REQUEST_ID end in all-capital GUID and ID, unlike the Guid and Id endings
     * used everywhere else in the class.
     */
    public static final String REQUEST_ID = "requestID";
    public static final String REQUEST_UE_TYPE = "requestUserExperience";
    public static final String RSD_TIME = "rsdTime";
    public static final String TAB_ID = "tab";
    public static final String ACCOUNT_ID = "accountId";
    public static final String DATABASE_ID = "databaseId";
    public static final String DB_QUERY_ID = "dbQueryId";
    public static final String DB_GROUP_ID = "dbGroupId";
    /**
     * DB_QUERY_HASHCODE and DB_SNAPSHOT_GUID below are the only DB_ constants whose values lack
     * the db prefix, so matching database keys by that prefix misses them.
     */
    public static final String DB_QUERY_HASHCODE = "queryHashCode";
    public static final String DB_QUERY_START_OFFSET = "dbQueryStartOffset";
    public static final String DB_QUERY_END_OFFSET = "dbQueryEndOffset";
    public static final String DB_CREATE_NEW_CONFIG = "dbCreateNewConfig";
    public static final String DB_TYPE = "dbType";
    public static final String DB_HOST = "dbHost";
    public static final String DB_PORT = "dbPort";
    public static final String DB_CLUSTER = "dbCluster";
    public static final String DB_SNAPSHOT_GUID = "snapshotGuid";
    public static final String AGENT_TYPE = "agentType";
    public static final String EVENT_TYPE = "eventType";
    public static final String EVENT_SUMMARY_ID = "eventSummary";
    public static final String EVENT_MODAL_DB_MODE = "dbMonitoringMode";
    public static final String DB_CLUSTER_ID = "dbClusterId";
    public static final String DB_BUCKET_ID = "dbBucketId";
    /**
     * The server monitoring keys are the generic machineId and targetId, with no prefix tying them
     * to that area.
     */
    public static final String SERVER_MONITORING_MACHINE_ID = "machineId";
    public static final String SERVER_MONITORING_SAM_TARGET_ID = "targetId";

    public static final String ANALYTICS_IP_ADDRESSES = "ips";
    /**
     * ANALYTICS_SESSION_ID is sessionId, a different key from sessionGuid held by
     * EUM_MOBILE_SESSION_DETAILS_GUID.
     */
    public static final String ANALYTICS_SESSION_ID = "sessionId";
    public static final String ANALYTICS_SEARCH_ID = "searchId";
    public static final String ANALYTICS_SEARCH_TYPE = "searchType";
    public static final String ANALYTICS_SEARCH_MODE = "searchMode";
    public static final String ANALYTICS_VIEW_MODE = "viewMode";
    public static final String ANALYTICS_VISUALIZATION = "visualization";
    public static final String ANALYTICS_ADQL_QUERY = "adqlQuery";
    public static final String ANALYTICS_DASH_ID = "analyticsDashId";
    public static final String ANALYTICS_CLEAR_SAVED_FILTER = "analyticsClearSavedFilter";

    public static final String EUM_CONFIG_SHOW_DSYM = "showDSym";
    public static final String MOBILE_WEBVIEW = "mobileWebview";

    public static final String MEMORY_VIEW_MODE = "memoryViewMode";

    public static final String SHOW_ANOMALY_CONFIG = "showAnomalyConfig";
    public static final String SHOW_RCA_GRAPH_IMPACTED_PATH = "showRcaGraphImpactedPath";

    public static final String BYPASS_ASSOCIATED_LOCATIONS_CHECK = "bypassAssociatedLocationsCheck";


}
