/*
 * Holds the path segments that the REST resources use in @Path annotations and when building link
 * URIs, such as TiersResource's staletiers route and operations link, or UsersResource's
 * supportauthtoken route and attributes links. Fields of an interface are implicitly public static
 * final, so these are compile-time constants usable inside annotations. Most values are single
 * lowercase segments without slashes; the few that differ are noted where they appear.
 */
package com.fenvetra.ee.controller.servlet.api;

public interface URLContextPath 
{
	public static final String ADMIN = "admin";
    public static final String APM_EVENT_SERVICE = "apm-eventservice";
    public static final String ANALYTICS = "analytics";
    public static final String APPLICATIONS = "applications";
    public static final String NODES = "nodes";
    public static final String TIER = "tier";
    public static final String TIERS = "tiers";
    /**
     * STALE_* constants name sibling routes under a collection resource, such as GET
     * .../staletiers on TiersResource and .../stalebackends on UnresolvedBackendResource, rather
     * than children of a single item.
     */
    public static final String STALE_TIERS = "staletiers";
    public static final String BUSINESSTRANSACTIONS = "businesstransactions";
    public static final String BTTHRESHOLDS = "btthresholds";
    public static final String STALE_BTS = "stalebts";
    public static final String STALE_APPS = "staleapps";
    public static final String STALE_BACKENDS = "stalebackends";
    public static final String STALE_NODES = "stalenodes";
    public static final String BACKENDS = "backends";
    public static final String HEALTHRULES = "healthrules";
    public static final String POLICIES = "policies";
    public static final String ENABLED = "enabled";
    public static final String UPDATE = "update";
    /**
     * Used in TiersResource to build a link whose href is the tier's absolute path with this
     * segment appended.
     */
    public static final String OPERATIONS = "operations";
    public static final String ACCOUNTS = "accounts";
    public static final String MYACCOUNT = "myaccount";
    public static final String USAGES = "usages";
    public static final String LICENSEMODULES = "licensemodules";
    public static final String ACTIONSUPPRESSIONS = "actionsuppressions";
    public static final String ENTITYCONTEXTLOGGER = "ecl";
    public static final String PROPERTIES = "properties";
    public static final String ACCOUNTINFO = "accountinfo";
    public static final String USERS = "users";
    /**
     * UsersResource appends the user id and this segment to the users path to form attributes
     * links, which must match its literal "{userId}/attributes" route.
     */
    public static final String ATTRIBUTES = "attributes";
    /**
     * Its value matches the literal "{userId}/email" route that UsersResource declares for PUT.
     */
    public static final String EMAIl = "email";
    public static final String SUPPORTAUTHTOKEN = "supportauthtoken";
    public static final String CONTROLLER_FLAGS = "controllerflags";
    public static final String MDS_TRANSACTION_CONFIG = "mdstransactionconfig";
    public static final String MDS_BACKEND_CONFIG = "mdsbackendconfig";
    /**
     * These end points are deprecated.
     */
    @Deprecated
    public static final String ENABLE_MDS_CONFIG = "enablemdsconfig";
    /**
     * The Javadoc above attaches only to ENABLE_MDS_CONFIG, so each further deprecated constant
     * carries its own annotation.
     */
    @Deprecated
    public static final String IS_MDS_CONFIG_ENABLED = "ismdsconfigenabled";
    @Deprecated
    public static final String DISABLE_MDS_CONFIG = "disablemdsconfig";
    public static final String MDS_METRIC_METADATA_JVM_METRICS = "mms-jvmmetrics";
    public static final String MDS_METRIC_METADATA_JVM_METRICS_FOR_NEW_APPS = "mms-jvmmetrics-fornewapps";
    /**
     * These four use hyphens between words, unlike most segments, and are matched exactly as
     * written.
     */
    public static final String NODE_RETENTION_PERIOD = "node-retention-period";
    public static final String NODE_PERMANENT_DELETION_PERIOD = "node-permanent-deletion-period";
    public static final String NODE_HARD_DELETE_LIMIT = "node-hard-delete-limit";
    public static final String NODE_SOFT_DELETE_LIMIT = "node-soft-delete-limit";
    public static final String MDS_METRIC_METADATA_BTM_METRICS = "mms-btmmetrics";
    public static final String MDS_METRIC_METADATA_BT_FLOWMAP = "mms-btflowmap";
    public static final String ENABLE_MDS_CONFIG_FOR_NEW_APPS = "enablemdsconfigfornewapps";
    public static final String DISABLE_MDS_CONFIG_FOR_NEW_APPS = "disablemdsconfigfornewapps";
    public static final String MDS_BACKEND_CONFIG_FOR_NEW_APPS  = "mdsbackendconfigfornewapps";
    public static final String ENABLE_MDS_CONFIG_VALIDATION = "enablemdsconfigvalidation";
    public static final String DISABLE_MDS_CONFIG_VALIDATION = "disablemdsconfigvalidation";
    
    public static final String API_KEY = "apikey";
    public static final String SEP = "sep";
    public static final String INFO_POINTS = "ips";
    public static final String STALE_INFO_POINTS = "staleips";
    public static final String METRICSTALEDURATION = "metricstaleduration";
    
    public static final String RBAC_ROLE = "roles";
    public static final String RBAC_GROUP = "groups";
    /**
     * This value holds two segments joined by a slash, so it cannot be added through
     * UriBuilder.segment, which would encode the slash.
     */
    public static final String RBAC_V1 = "rbac/v1";
    
    public static final String OAUTH = "oauth";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REGENERATE_SECRET_KEY = "regenerate_secret_key";
    public static final String CONTROLLER_MDS = "controllermds";
    /**
     * The value is mixed case, unlike its neighbours, and JAX-RS path matching is case-sensitive,
     * so clients must send it exactly as written.
     */
    public static final String SYNC_ALL= "syncAll";
    public static final String RCA = "rca";
    public static final String APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS = "appflowmaploadtimethresholdseconds";

    public static final String ADDS = "adds";
    public static final String ERROR_ADDS = "error";
    /**
     * Shares the value "sep" with SEP, so both names produce identical paths.
     */
    public static final String SEP_ADDS = "sep";
    public static final String STACK_TRACE_ADDS = "stacktrace";
    public static final String THREAD_TASK_ADDS = "threadtask";
    public static final String STALE_ADDS = "staleadds";
    
    public static final String AUTHZ = "authz";
    public static final String AUTHN = "authn";
    /**
     * Unlike the others, this value starts with a slash and spans two segments.
     */
    public static final String PERMISSION_CHECK_V1 = "/v1/permission-check";
}
