/*
 * Collects the REST path strings for the EUM service, its Dexer and its screenshot service as
 * string constants, building longer paths by joining shorter segments and {name} placeholders
 * whose names come from the id constants. Full paths are layered: a version prefix, then the
 * account, then the application, then an endpoint. Every field is a compile-time constant
 * expression, so the compiler copies the values into any class that reads them, and a change here
 * reaches only code recompiled against it.
 */
package com.appdynamics.eum;

public class EUMRestUrls {

	// EUM API versions
	public static final String VERSION_1 = "/v1";
    /**
     * Most account-level paths below begin with VERSION, but the synthetic-capacity paths and
     * CURRENT_TIME write their version segment as a literal, so changing this value does not move
     * them.
     */
    public static final String VERSION = "/v2";
    // EUM REST URL paths, variables, and parameters
    public static final String ACCOUNT = "/account/";
    /**
     * These id strings are the placeholder names; the braces are added where each path is built,
     * so ACCOUNT_ID becomes {account-id} inside a template.
     */
    public static final String ACCOUNT_ID = "account-id";
    public static final String APPLICATION = "/application/";
    public static final String APPLICATION_ID = "app-id";
    public static final String MOBILE_APP_NAME = "mobile-app-name";
    public static final String MOBILE_APP_VERSION = "version";
    public static final String IOS_DSYM_FILTERSUFFIX = "ios-dsym";
    public static final String PROGUARD_MAPPING_FILTERSUFFIX = "proguard-mapping";
    public static final String SNAPSHOT_ID = "snapshot-id";
    public static final String CRASH_REPORT_ID = "crash-report-id";
    public static final String TILE_HASH = "tile-hash";
    public static final String SCREENSHOT_ID = "screenshot-id";
    public static final String LICENSE_KEY = "license-key";
    public static final String EVENT_SNAPSHOT_ID = "event-snapshot-id";
    public static final String DOWNLOAD_METRICS = "/metrics";
    public static final String DOWNLOAD_EVENTS = "/events";

    // EUM service endpoints
    public static final String CRASH_GROUP_ENDPOINT = "/crash-group";
    public static final String EVENT_GROUP_ENDPOINT = "/event-group";
    public static final String CRASH_GROUP_STATUS_ENDPOINT = "/status";
    public static final String CRASH_ALERT_ENDPOINT = "/crash-alert";
    public static final String CONFIGURATION_ENDPOINT = "/configuration";
    public static final String MOBILE_APP_BUILDS_ENDPOINT = "/mobile-app-no-dsym";
    public static final String CRASH_REPORT_ENDPOINT = "/crash-report";
    public static final String EVENT_SNAPSHOT_ENDPOINT = "/event-snapshot";
    public static final String CRASH_REPORT_SYMBOLICATE_ENDPOINT = "/symbolicate";
    public static final String RESOURCE_SNAPSHOT_ENDPOINT = "/resource-snapshot";
    public static final String APK_ENDPOINT = "/apk";
    public static final String IOS_DSYM_ENDPOINT = "/ios-dsym";
    public static final String LICENSE_STATE_ENDPOINT = "/state";
    public static final String PROGUARD_MAPPING_ENDPOINT = "/proguard-mapping";
    public static final String ANDROID_NDKSYM_ENDPOINT = "/android-ndksym";
    public static final String LATEST_MOBILE_APP_ENDPOINT = "/latest-mobile-app";
    public static final String APPLICATION_ENDPOINT = "/application";
    public static final String LICENSE_ENDPOINT = "/license";
    public static final String LICENSE_TERMS_ENDPOINT = "/terms";
    public static final String EVENT_SERVICE_KEY_ENDPOINT = "/event-service-key";
    public static final String ACCOUNT_MANAGEMENT_ENDPOINT = "/account";
    public static final String SESSION_ENDPOINT = "/session";
    public static final String ACCOUNT_VALIDATION_ENDPOINT = "/validate-account";
    public static final String VERSION_ENDPOINT = "/version";
    public static final String RESOURCE_TIMING_ENDPOINT = "/resource-timing";
    public static final String RESOURCE_TIMING_VIOLATION_ENDPOINT = "/resource-timing-violations";
    public static final String BT_INFO = "/btInfo";

    // full EUM service URL paths
    public static final String VERSION_ACCOUNT = VERSION + ACCOUNT + '{'+ACCOUNT_ID+'}';
    public static final String VERSION_ACCOUNT_APP = VERSION_ACCOUNT + APPLICATION + '{' + APPLICATION_ID + '}';
    /**
     * Spells out the same segments again and yields the same string as VERSION_ACCOUNT_APP.
     */
    public static final String DOWNLOAD_COMMON = VERSION + ACCOUNT + '{' + ACCOUNT_ID + '}' +
                                                 APPLICATION + '{' + APPLICATION_ID + '}';
    /**
     * Gives "/{mobile-app-name}/{version}", where version is the app's version placeholder and not
     * the API version; APK slots it in before the endpoint as
     * ".../application/{app-id}/{mobile-app-name}/{version}/apk".
     */
    public static final String MOBILE_INFO = "/" + '{' + MOBILE_APP_NAME + '}' + '/' + '{' + MOBILE_APP_VERSION + '}';
    public static final String CRASH_GROUP = VERSION_ACCOUNT_APP + CRASH_GROUP_ENDPOINT;
    public static final String CRASH_ALERT = VERSION_ACCOUNT_APP + CRASH_ALERT_ENDPOINT;
    public static final String CONFIGURE_APPLICATION = VERSION_ACCOUNT_APP + CONFIGURATION_ENDPOINT;
    public static final String MOBILE_APP_BUILDS = VERSION_ACCOUNT_APP + MOBILE_APP_BUILDS_ENDPOINT;
    /**
     * The placeholder names here and on the snapshot lines are literals that match
     * CRASH_REPORT_ID, SNAPSHOT_ID and EVENT_SNAPSHOT_ID only by value, so renaming those
     * constants leaves these templates unchanged.
     */
    public static final String MOBILE_CRASH_REPORT = VERSION_ACCOUNT_APP + CRASH_REPORT_ENDPOINT + "/{crash-report-id}";
    public static final String RESOURCE_SNAPSHOT = VERSION_ACCOUNT_APP + RESOURCE_SNAPSHOT_ENDPOINT + "/{snapshot-id}";
    public static final String APK = VERSION_ACCOUNT_APP + MOBILE_INFO + APK_ENDPOINT;
    public static final String EVENT_GROUP = VERSION_ACCOUNT_APP + EVENT_GROUP_ENDPOINT;
    public static final String EVENT_SNAPSHOT = VERSION_ACCOUNT_APP + EVENT_SNAPSHOT_ENDPOINT + "/{event-snapshot-id}";

    // account-level EUM service URL paths
    public static final String UPLOAD_BT_INFO = VERSION_ACCOUNT + "/btInfo";
    public static final String ACCOUNT_MANAGEMENT = VERSION + ACCOUNT_MANAGEMENT_ENDPOINT;
    /**
     * Ends in a slash: "/v2/account/{account-id}/application/".
     */
    public static final String REGISTER_APPLICATION = VERSION_ACCOUNT + APPLICATION_ENDPOINT + "/";
    public static final String IOS_DSYM = VERSION_ACCOUNT + IOS_DSYM_ENDPOINT;
    public static final String LICENSE_STATE = VERSION_ACCOUNT + LICENSE_ENDPOINT + LICENSE_STATE_ENDPOINT;
    /**
     * Unlike APK there is no application segment:
     * "/v2/account/{account-id}/{mobile-app-name}/{version}/proguard-mapping".
     */
    public static final String PROGUARD_MAPPING = VERSION_ACCOUNT + MOBILE_INFO + PROGUARD_MAPPING_ENDPOINT;
    public static final String ANDROID_NDKSYM = VERSION_ACCOUNT + ANDROID_NDKSYM_ENDPOINT;
    public static final String LATEST_MOBILE_APP = VERSION_ACCOUNT + LATEST_MOBILE_APP_ENDPOINT;
    public static final String LICENSE = VERSION_ACCOUNT + LICENSE_ENDPOINT;
    /**
     * Builds on LICENSE to give "/v2/account/{account-id}/license/terms"; LICENSE_STATE spells out
     * the same prefix to reach ".../license/state".
     */
    public static final String LICENSE_TERMS = LICENSE + LICENSE_TERMS_ENDPOINT;
    public static final String EVENT_SERVICE_KEY = VERSION_ACCOUNT + EVENT_SERVICE_KEY_ENDPOINT;
    /**
     * SESSION and ACCOUNT_MANAGEMENT carry the version but no account placeholder.
     */
    public static final String SESSION = VERSION + SESSION_ENDPOINT;

    // URL paths for querying crash symbolication information
    public static final String CRASH_SYMBOL_FILE_QUERY = VERSION_ACCOUNT + "/crash-symbol-file-query";
    public static final String DSYM_QUERY = "/dsym";
    public static final String PROGUARD_QUERY = "/proguard";
    public static final String NDKSYM_QUERY = "/ndksym";
    public static final String UUID = "uuid";
    public static final String GUID = "guid";
    /**
     * The check paths carry no version or account prefix, so DSYM_CHECK is "/dsym/uuid/{uuid}";
     * their placeholder names are literals that match UUID and GUID only by value.
     */
    public static final String DSYM_CHECK = DSYM_QUERY + "/uuid/{uuid}";
    public static final String PROGUARD_CHECK = PROGUARD_QUERY + "/guid/{guid}";
    public static final String NDKSYM_CHECK = NDKSYM_QUERY + "/guid/{guid}";

    // synthetic-related API paths
    public static final String SYNTH_LICENSE_CAPACITY = "/v1/synth-license-capacity";
    public static final String SYNTH_PRIVATE_AGENT_LICENSE_CAPACITY = "/v1/synth-private-agent-license-capacity";

    // timestamp-related URL
    public static final String CURRENT_TIME = "/v2/current-time";

    // account validation URL
    public static final String VALIDATE_ACCOUNT = VERSION_ACCOUNT +"/validate-account";

    // version URL
    public static final String API_SERVER_VERSION = VERSION + "/version";

    // full path-relative EUM service URL paths
    public static final String ACCOUNT_ID_PARAMETER = '{'+ACCOUNT_ID+'}';
    public static final String APPLICATION_ID_PARAMETER = '{' + APPLICATION_ID + '}';
    /**
     * These paths begin with a placeholder and no leading slash, so RENEW_LICENSE_KEY_SPECIFIC
     * reads "{account-id}/renew-license-key/{license-key}".
     */
    public static final String RESTORE = ACCOUNT_ID_PARAMETER + "/restore";
    public static final String RENEW_LICENSE_KEY = ACCOUNT_ID_PARAMETER + "/renew-license-key";
    public static final String RENEW_LICENSE_KEY_SPECIFIC = ACCOUNT_ID_PARAMETER + "/renew-license-key/{" + LICENSE_KEY + '}';
    public static final String RENEW_EVENT_SERVICE_KEY = ACCOUNT_ID_PARAMETER + "/renew-event-service-key";
    public static final String MANAGE_RESOURCE_TIMING = ACCOUNT_ID_PARAMETER + RESOURCE_TIMING_ENDPOINT;
    public static final String GET_RESOURCE_TIMING = APPLICATION_ID_PARAMETER + RESOURCE_TIMING_ENDPOINT;
    public static final String GET_RTA_VIOLATIONS = APPLICATION_ID_PARAMETER + RESOURCE_TIMING_VIOLATION_ENDPOINT;



    public static final String DELETE_TYPE = "delete-type";

    // Dexer URL paths
    public static final String DEXGEN_PREFIX ="/dexgen";
    public static final String GET_VERSION_ENDPOINT = "/get-version";
    public static final String INFOPOINT_ENDPOINT = "/infopoint";
    public static final String DOWNLOAD_DEX_ENDPOINT = INFOPOINT_ENDPOINT + "/dex";

    // Full Dexer URL paths
    public static final String DEXGEN_VERSION = DEXGEN_PREFIX + GET_VERSION_ENDPOINT;
    public static final String INFOPOINT = DEXGEN_PREFIX + INFOPOINT_ENDPOINT;
    /**
     * Resolves to "/dexgen/infopoint/dex", while INFOPOINT is "/dexgen/infopoint".
     */
    public static final String DOWNLOAD_DEX = DEXGEN_PREFIX + DOWNLOAD_DEX_ENDPOINT;


    // Screenshot Service URL paths
    public static final String SCREENSHOT = "/screenshots";
    public static final String SCREENSHOT_VERSION = "/v1";
    public static final String SCREENSHOT_TILE = "/tile";
    /**
     * SCREENSHOT_SERVICE_PATH is "/screenshots/v1", and the version path adds "/version" to it.
     */
    public static final String SCREENSHOT_SERVICE_PATH = SCREENSHOT + SCREENSHOT_VERSION;
    /**
     * The tile paths start at /application with no screenshot-service prefix: this one is
     * "/application/{app-id}/tiles", and UPLOAD_TILES_PATH is the same string.
     */
    public static final String QUERY_MISSING_TILES_PATH = APPLICATION + APPLICATION_ID_PARAMETER + SCREENSHOT_TILE + "s";
    public static final String UPLOAD_TILES_PATH = QUERY_MISSING_TILES_PATH;
    public static final String SCREENSHOT_SERVICE_VERSION_PATH = SCREENSHOT + SCREENSHOT_VERSION + VERSION_ENDPOINT;
    /**
     * Gives "/application/{app-id}/tile/{tile-hash}"; a String is already on the left, so the
     * chars '/' and '{' append as text.
     */
    public static final String GET_TILE_PATH = APPLICATION + APPLICATION_ID_PARAMETER + SCREENSHOT_TILE + '/' + '{' + TILE_HASH + '}';
    public static final String GET_SCREENSHOT_PATH = APPLICATION + APPLICATION_ID_PARAMETER + "/screenshot" + '/' + '{' + SCREENSHOT_ID + '}';

    // wildcard for path suffixes
    public static final String OR_DESCENDANTS = "{ignored: $|/.*}";
}
