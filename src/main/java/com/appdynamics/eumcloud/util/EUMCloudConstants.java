/*
 * Gathers string constants for the EUM service: a version string and header names, directory
 * names, path segments for management, synthetic and account endpoints, default host names, and
 * dotted eum.* keys naming hosts and an on-prem setting. Most values are literals or
 * concatenations of literals and are inlined into callers at compile time. EUM_VERSION and
 * PROGUARD_MAPPING_FILE_WITHOUT_SLASH_STAR are computed by method calls, so they are not
 * compile-time constants and are read when the class initializes.
 */
package com.appdynamics.eumcloud.util;

public class EUMCloudConstants {

    /**
     * Long.toString(20L) yields "20"; because it is a method call, this field is kept out of
     * constant inlining and callers read it from the class at run time.
     */
    public static final String EUM_VERSION = Long.toString(20L);

    /**
     * EUM_VERSION_HEADER and CONTROLLER_VERSION_HEADER are header names, not values; EUM_VERSION
     * above is the version string itself.
     */
    public static final String EUM_VERSION_HEADER = "Eum-Version";
    public static final String CONTROLLER_VERSION_HEADER = "Controller-Version";

    // directories
    public static final String EUM_AGGREGATOR = "eumaggregator";
    /**
     * Like EUM_AGGREGATOR, these directory names are lowercase single tokens with no slashes,
     * unlike several management paths below.
     */
    public static final String EUM_COLLECTOR = "eumcollector";
    public static final String EUM_MONITOR = "eummonitor";
    public static final String EUM_CRASH_PROCESSOR = "eumcrashprocessor";
    public static final String DEXGEN_SERVER = "dexgen";
    public static final String EUM_SESSIONIZER = "eumsessionizer";
    public static final String EUM_DECORATOR = "eumdecorator";
    public static final String CORS_BEACONS = "beacons";

    // management
    public static final String REGISTER_APP = "register-app";
    public static final String CURRENT_TIME = "currentTime";
    public static final String LICENSE_USAGE = "licenseUsage";
    public static final String DOWNLOAD_METRIC = "download-metric";
    public static final String DOWNLOAD_BROWSER_EVENTS = "download-browser-events";
    public static final String DOWNLOAD_MOBILE_EVENTS = "download-mobile-events";
    public static final String MOBILE_CRASH_REPORT = "mobileCrashReport";
    public static final String CRASH_GROUP = "crashGroup/*";
    public static final String RESOURCE_SNAPSHOT = "resourceSnapshot";
    public static final String IOS_DSYM = "crash-reports/iOSDSym";
    public static final String PROGUARD_MAPPING_FILE = "crash-reports/proguardMappingFile/*";
    public static final String PROGUARD_MAPPING_FILE_WITHOUT_SLASH_STAR = PROGUARD_MAPPING_FILE.substring(0, PROGUARD_MAPPING_FILE.length() - 2);

    public static final String CONFIGURE_APP = "configure-app";
    @Deprecated
    public static final String VALIDATE_LICENSE = "validate-lic";
    public static final String PROVISION_LICENSE = "provision-license";
    public static final String DOWNLOAD_JS_AGENT = "download-js-agent";

    //SYNTHETIC
    public static final String SYNTHETIC = "synthetic";
    /**
     * Each synthetic path is SYNTHETIC plus a slash and a segment, so "synthetic" +
     * "/create-schedule" gives "synthetic/create-schedule"; renaming SYNTHETIC changes every entry
     * in this block, and because concatenated literals are compile-time constants, callers must be
     * recompiled to see the change.
     */
    public static final String DOWNLOAD_SYNTHETIC_MEASUREMENT = SYNTHETIC + "/download-measurement";
    public static final String REQUEST_SYNTHETIC_MEASUREMENT = SYNTHETIC + "/request-measurement";
    public static final String REQUEST_SYNTHETIC_SCRIPT_OUTPUT = SYNTHETIC + "/script-output";
    public static final String REQUEST_SYNTHETIC_SCREENSHOT = SYNTHETIC + "/screenshot";
    public static final String REQUEST_SYNTHETIC_SCREENSHOT_THUMBNAIL = SYNTHETIC + "/screenshot/thumbnail";
    public static final String DOWNLOAD_SYNTHETIC_CONFIGURATIONS = SYNTHETIC + "/configurations";
    public static final String CREATE_SYNTHETIC_SCHEDULE = SYNTHETIC + "/create-schedule";
    public static final String UPDATE_SYNTHETIC_SCHEDULE = SYNTHETIC + "/update-schedule";
    public static final String RETRIEVE_SYNTHETIC_SCHEDULE = SYNTHETIC + "/retrieve-schedule";
    public static final String DELETE_SYNTHETIC_SCHEDULE = SYNTHETIC + "/delete-schedule";
    public static final String DOWNLOAD_SYNTHETIC_SCHEDULES = SYNTHETIC + "/download-schedules";
    public static final String SYNTHETIC_SCHEDULER_ACCOUNT_LIMIT = SYNTHETIC + "/scheduler-account-limit";
    public static final String DOWNLOAD_SYNTHETIC_EVENTS = SYNTHETIC + "/download-coordinate-events";
    public static final String RETRIEVE_SYNTHETIC_NETWORK_PROFILES = SYNTHETIC + "/retrieve-network-profiles";

    public static final String MOBILE_APP_BUILD = "mobileAppBuildWithoutDysm";

    // accounts
    public static final String REGISTER_ACCOUNT = "register-account";
    /**
     * Account names, like most management names, are hyphenated or single lowercase words with no
     * slash prefix.
     */
    public static final String MANAGE_ACCOUNT = "manage-account";
    public static final String GET_ACCOUNT = "get-account";
    public static final String PING = "ping";
    public static final String GET_VERSION = "get-version";

    // extra
    public static final String INFO = "info";

    // cache
    public static final String CACHE = "cache/*";

    //metering service
    public static final String METERING_CONFIG = "config/metering";

    /**
     * START_AGGREGATOR and STOP_AGGREGATOR are bare verbs with no directory prefix such as
     * EUM_AGGREGATOR.
     */
    public static final String START_AGGREGATOR = "start";
    public static final String STOP_AGGREGATOR = "stop";

    // hosts
    public static final String DEFAULT_EUM_CLOUD_HOST = "api.eum-appdynamics.com";
    /**
     * The default host names and the dotted keys below share topics (beacon, event service, cloud,
     * CDN), but nothing in this class links a key to its default.
     */
    public static final String DEFAULT_EUM_BEACON_HOST = "col.eum-appdynamics.com";
    public static final String DEFAULT_EUM_EVENT_SERVICE_HOST = "analytics.api.appdynamics.com";
    public static final String DEFAULT_EUM_CDN_JSAGENT_HOST = "cdn.appdynamics.com";

    /**
     * The beacon host has separate plain and HTTPS keys, and the jsagent CDN has separate HTTP and
     * HTTPS keys, while there is only one default CDN host above for both.
     */
    public static final String EUM_BEACON_HOST = "eum.beacon.host";
    public static final String EUM_BEACON_HOST_NAME_HTTPS = "eum.beacon.https.host";
    public static final String EUM_EVENT_SERVICE_HOST = "eum.es.host";
    public static final String EUM_CLOUD_HOST = "eum.cloud.host";
    public static final String EUM_SYNTHETIC_SHEPHERD_HOST = "eum.synthetic.shepherd.host";
    public static final String EUM_SYNTHETIC_SCHEDULER_HOST = "eum.synthetic.scheduler.host";
    public static final String EUM_JSAGENT_CDN_HOST_HTTP = "eum.jsagent.cdn.host.http";
    public static final String EUM_JSAGENT_CDN_HOST_HTTPS = "eum.jsagent.cdn.host.https";
    public static final String EUM_SCREENSHOT_HOST = "eum.mobile.screenshot.host";

    /**
     * Unlike the keys above, this key names an installation setting rather than a host.
     */
    public static final String EUM_SYNTHETIC_ONPREM_INSTALLATION = "eum.synthetic.onprem.installation";


}
