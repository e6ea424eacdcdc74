/*
 * Defines navigation keys as public static final String fields on a class with no methods and no
 * instance state, so callers read them statically, for example NavigationDataConstants.APP_NODE.
 * Every value is the identifier's own text except CORRELATE_METRICS, whose value is
 * APP_CORRELATE_METRICS. Since the compiler rejects duplicate field names, no two fields share a
 * value. Banner comments group the fields by screen area, but the grouping is only visual: a
 * value's prefix and the banner above it do not always agree. The class carries code-generation
 * annotations and suppresses unused-declaration warnings for its members.
 */
package com.fenvetra.ee.controller.api.constants.ui;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Constants for use with the navigation services
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@SuppressWarnings("UnusedDeclaration")
public class NavigationDataConstants {


    // ============ TOP LEVEL NAV ============= //
    public static final String TOP_LEVEL_NAV_DASHBOARD = "TOP_LEVEL_NAV_DASHBOARD";
    /**
     * Each field is static final and set from a string literal, so it is a compile-time constant.
     * javac copies the text into every class that reads it, so a changed value reaches only
     * callers that are compiled again. The same property lets these fields serve as case labels in
     * a switch on a String.
     */
    public static final String TOP_LEVEL_NAV_REPORTS = "TOP_LEVEL_NAV_REPORTS";
    public static final String TOP_LEVEL_NAV_APPLICATIONS = "TOP_LEVEL_NAV_APPLICATIONS";
    /**
     * TOP_LEVEL_NAV_ begins exactly the seven keys in this block and no key elsewhere, so
     * startsWith("TOP_LEVEL_NAV_") selects this block and nothing more.
     */
    public static final String TOP_LEVEL_NAV_INFRASTRUCTURE = "TOP_LEVEL_NAV_INFRASTRUCTURE";
    public static final String TOP_LEVEL_NAV_SETTINGS = "TOP_LEVEL_NAV_SETTINGS";
    public static final String TOP_LEVEL_NAV_ADMIN = "TOP_LEVEL_NAV_ADMIN";
    public static final String TOP_LEVEL_NAV_SERVER_MONITORING = "TOP_LEVEL_NAV_SERVER_MONITORING";

    // ============ HOME ============ //
    public static final String AD_HOME = "AD_HOME";
    /**
     * AD_HOME is a prefix of AD_HOME_OVERVIEW, so a startsWith test on AD_HOME matches both and
     * only equals tells them apart.
     */
    public static final String AD_HOME_OVERVIEW = "AD_HOME_OVERVIEW";
    /**
     * HOME_FREQUENTLY_VISITED and AGENT_INSTALL_WIZARD sit here without the AD_ prefix.
     * startsWith("AD_") returns the other six keys of this block and no ADMIN_ key, because
     * ADMIN_HOME has M after AD. Without the underscore, startsWith("AD") would also catch every
     * ADMIN_ key.
     */
    public static final String HOME_FREQUENTLY_VISITED = "HOME_FREQUENTLY_VISITED";
    public static final String AD_PLATFORM_HOME = "AD_PLATFORM_HOME";
    public static final String AD_GETTING_STARTED_HOME = "AD_GETTING_STARTED_HOME";
    /**
     * AD_GETTING_STARTED does not start with GETTING_STARTED, so a prefix test on that word skips
     * it. contains("GETTING_STARTED") returns it, AD_GETTING_STARTED_HOME and every key in the
     * modal block below.
     */
    public static final String AD_GETTING_STARTED = "AD_GETTING_STARTED";
    public static final String AD_PRODUCT_TOUR = "AD_PRODUCT_TOUR";
    public static final String AGENT_INSTALL_WIZARD = "AGENT_INSTALL_WIZARD";

    // ================ Getting Started Modal ============== //
    public static final String GETTING_STARTED_DB = "GETTING_STARTED_DB";
    /**
     * The modal keys all begin with GETTING_STARTED_, and no other key does. Dropping those 16
     * characters leaves a single word, for example GETTING_STARTED_IOT gives IOT and
     * GETTING_STARTED_DOTNET gives DOTNET.
     */
    public static final String GETTING_STARTED_EUM = "GETTING_STARTED_EUM";
    public static final String GETTING_STARTED_NODEJS = "GETTING_STARTED_NODEJS";
    public static final String GETTING_STARTED_PYTHON = "GETTING_STARTED_PYTHON";
    public static final String GETTING_STARTED_ANDROID = "GETTING_STARTED_ANDROID";
    public static final String GETTING_STARTED_IOS = "GETTING_STARTED_IOS";
    public static final String GETTING_STARTED_JAVA = "GETTING_STARTED_JAVA";
    public static final String GETTING_STARTED_PHP = "GETTING_STARTED_PHP";
    public static final String GETTING_STARTED_SYNTHETIC = "GETTING_STARTED_SYNTHETIC";
    public static final String GETTING_STARTED_DOTNET = "GETTING_STARTED_DOTNET";
    public static final String GETTING_STARTED_SERVER = "GETTING_STARTED_SERVER";
    public static final String GETTING_STARTED_BROWSER = "GETTING_STARTED_BROWSER";
    public static final String GETTING_STARTED_ANALYTICS = "GETTING_STARTED_ANALYTICS";
    public static final String GETTING_STARTED_IOT = "GETTING_STARTED_IOT";
    
    // ============= Dashboards / WarRooms============= //
    public static final String DASHBOARD_LIST = "DASHBOARD_LIST";
    /**
     * CDASHBOARD_DETAIL starts with C, so startsWith("DASHBOARD_") leaves it out while
     * contains("DASHBOARD") keeps it.
     */
    public static final String CDASHBOARD_DETAIL = "CDASHBOARD_DETAIL";

    public static final String DASHBOARD_VIEWER = "DASHBOARD_VIEWER";
    /**
     * Several keys here come in pairs that differ only by a trailing 1, such as DASHBOARD_VIEWER
     * and DASHBOARD_VIEWER1. Each pair holds two distinct values, and the constants alone set up
     * no link between them.
     */
    public static final String DASHBOARD_VIEWER1 = "DASHBOARD_VIEWER1";
    /**
     * WARROOM_VIEWER is a prefix of WARROOM_VIEWER1, WARROOM_VIEWER_ERROR and
     * WARROOM_VIEWER_ERROR1. DASHBOARD_VIEWER is a prefix of five keys in this block. A prefix
     * match instead of equals therefore merges whole families.
     */
    public static final String WARROOM_VIEWER = "WARROOM_VIEWER";
    public static final String WARROOM_VIEWER1 = "WARROOM_VIEWER1";
    public static final String WARROOM_VIEWER_ERROR = "WARROOM_VIEWER_ERROR";
    public static final String WARROOM_VIEWER_ERROR1 = "WARROOM_VIEWER_ERROR1";
    public static final String DASHBOARD_VIEWER_LIST = "DASHBOARD_VIEWER_LIST";
    public static final String DASHBOARD_VIEWER_LIST1 = "DASHBOARD_VIEWER_LIST1";
    public static final String DASHBOARD_VIEWER_ERROR = "DASHBOARD_VIEWER_ERROR";
    public static final String DASHBOARD_VIEWER_ERROR1 = "DASHBOARD_VIEWER_ERROR1";
    /**
     * startsWith("WARROOM_") returns the five WARROOM_ keys of this block. The APP_WARROOM_ keys
     * further down contain WARROOM but do not start with it.
     */
    public static final String WARROOM_START_OR_JOIN = "WARROOM_START_OR_JOIN";

    // ============= REPORT ============= //
    public static final String REPORTS_HOME = "REPORTS_HOME";
    /**
     * DASHBOARDS_REPORTS_HOME begins with DASHBOARDS_, so startsWith("DASHBOARD_") skips it
     * although startsWith("DASHBOARD") matches it. It shares the REPORTS_HOME ending with
     * REPORTS_HOME, so endsWith("REPORTS_HOME") returns both.
     */
    public static final String DASHBOARDS_REPORTS_HOME = "DASHBOARDS_REPORTS_HOME";


    // =============  ADMIN ===============//
    public static final String ADMIN_HOME = "ADMIN_HOME";
    /**
     * This block mixes two prefixes. startsWith("ADMIN_") finds the six ADMIN_ keys and none of
     * the six ACCOUNT_ADMIN_ keys. contains("ADMIN_") finds all twelve but not SETTINGS_ADMIN,
     * which has no underscore after ADMIN.
     */
    public static final String ADMIN_ACCOUNT_LIST = "ADMIN_ACCOUNT_LIST";
    public static final String ADMIN_ACCOUNT_LIMITS = "ADMIN_ACCOUNT_LIMITS";
    public static final String ADMIN_ACCOUNT_DETAIL = "ADMIN_ACCOUNT_DETAIL";
    /**
     * ADMIN_CONTROLLER_ADMIN holds ADMIN at both ends, so it passes both startsWith("ADMIN") and
     * endsWith("ADMIN"). SETTINGS_ADMIN in the next block passes only the second.
     */
    public static final String ADMIN_CONTROLLER_ADMIN = "ADMIN_CONTROLLER_ADMIN";
    public static final String ADMIN_CONTROLLER_LIMITS = "ADMIN_CONTROLLER_LIMITS";
    public static final String ACCOUNT_ADMIN_USERS = "ACCOUNT_ADMIN_USERS";
    public static final String ACCOUNT_ADMIN_GROUPS = "ACCOUNT_ADMIN_GROUPS";
    public static final String ACCOUNT_ADMIN_ROLES = "ACCOUNT_ADMIN_ROLES";
    public static final String ACCOUNT_ADMIN_API_CLIENTS = "ACCOUNT_ADMIN_API_CLIENTS";
    public static final String ACCOUNT_ADMIN_AUTHENTICATION_PROVIDER = "ACCOUNT_ADMIN_AUTHENTICATION_PROVIDER";
    public static final String ACCOUNT_ADMIN_INTEGRATIONS = "ACCOUNT_ADMIN_INTEGRATIONS";

    // ================ SETTINGS ================ //
    public static final String SETTINGS_USER_PREFERENCES = "SETTINGS_USER_PREFERENCES";
    /**
     * Banner and prefix differ here. ML_ACCOUNT_CONFIG and the three LICENSE_MANAGEMENT_ keys sit
     * in this block without SETTINGS_. The deployer, DB-agent and two network-agent keys in later
     * blocks do start with SETTINGS_. startsWith("SETTINGS_") therefore returns twelve keys that
     * span four banners.
     */
    public static final String SETTINGS_ACCOUNT = "SETTINGS_ACCOUNT";
    /**
     * The agent kind sits between SETTINGS_ and AGENTS, so SETTINGS_AGENTS is not a prefix of the
     * analytics or machine variants. endsWith("_AGENTS") matches all three. It also matches
     * SETTINGS_DB_AGENTS, SETTINGS_NETWORK_AGENTS, APP_NODE_AGENTS and APP_NODE_MACHINE_AGENTS,
     * but not the _PAGINATED network key.
     */
    public static final String SETTINGS_AGENTS = "SETTINGS_AGENTS";
    public static final String SETTINGS_ANALYTICS_AGENTS = "SETTINGS_ANALYTICS_AGENTS";
    public static final String SETTINGS_MACHINE_AGENTS = "SETTINGS_MACHINE_AGENTS";
    public static final String SETTINGS_ADMIN = "SETTINGS_ADMIN";
    public static final String SETTINGS_LICENSE = "SETTINGS_LICENSE";
    public static final String SETTINGS_AUTHENTICATION = "SETTINGS_AUTHENTICATION";
    public static final String ML_ACCOUNT_CONFIG = "ML_ACCOUNT_CONFIG";

    /**
     * SETTINGS_LICENSE and the three LICENSE_MANAGEMENT_ keys share only the word LICENSE, which
     * contains("LICENSE") finds in all four.
     */
    public static final String LICENSE_MANAGEMENT_PEAK_USAGE = "LICENSE_MANAGEMENT_PEAK_USAGE";
    public static final String LICENSE_MANAGEMENT_RULES = "LICENSE_MANAGEMENT_RULES";
    public static final String LICENSE_MANAGEMENT_ACCOUNT = "LICENSE_MANAGEMENT_ACCOUNT";

    // =============== Security and Privacy Dashboard ================== //
    public static final String SECPRIVDASH_APPLICATIONS = "SECPRIVDASH_APPLICATIONS";
    /**
     * SECPRIVDASH_ begins all six keys of this block and no other key, so it selects the block
     * exactly. Stripping its 12 characters leaves, for example, USER_EXPERIENCE or DB_MON.
     */
    public static final String SECPRIVDASH_USER_EXPERIENCE = "SECPRIVDASH_USER_EXPERIENCE";
    public static final String SECPRIVDASH_SIM = "SECPRIVDASH_SIM";
    public static final String SECPRIVDASH_DB_MON = "SECPRIVDASH_DB_MON";
    public static final String SECPRIVDASH_ANALYTICS = "SECPRIVDASH_ANALYTICS";
    public static final String SECPRIVDASH_CONTROLLER_SETTINGS = "SECPRIVDASH_CONTROLLER_SETTINGS";

    // ================ Alerts and Respond ================= //
    public static final String ALERT_RESPOND_HTTP_ACTION_PLAN_LIST = "ALERT_RESPOND_HTTP_ACTION_PLAN_LIST";
    /**
     * These four keys share ALERT_RESPOND_ with nine keys in the later alerts block, so that
     * prefix spans both banners. contains("_ACTION_PLAN_") finds only these four.
     */
    public static final String ALERT_RESPOND_HTTP_ACTION_PLAN_DETAIL = "ALERT_RESPOND_HTTP_ACTION_PLAN_DETAIL";
    public static final String ALERT_RESPOND_EMAIL_ACTION_PLAN_LIST = "ALERT_RESPOND_EMAIL_ACTION_PLAN_LIST";
    /**
     * Replacing _LIST with _DETAIL in ALERT_RESPOND_EMAIL_ACTION_PLAN_LIST gives
     * ALERT_RESPOND_EMAIL_ACTION_PLAN_DETAIL, which is defined. The HTTP pair follows the same
     * rule.
     */
    public static final String ALERT_RESPOND_EMAIL_ACTION_PLAN_DETAIL= "ALERT_RESPOND_EMAIL_ACTION_PLAN_DETAIL";

    // ================ SETTINGS/DEPLOYER =================== //

    public static final String SETTINGS_DEPLOYER_AGENT_CONFIG = "SETTINGS_DEPLOYER_AGENT_CONFIG";

    // ================ SETTINGS/DB AGENTS ================== //
    public static final String SETTINGS_DB_AGENTS = "SETTINGS_DB_AGENTS";

    // ================ INTEGRATIONS =================== //
    public static final String INTEGRATION_WIZARD_JIRA = "INTEGRATION_WIZARD_JIRA";

    // ================ APP INFRASTRUCTURE ================ //
    public static final String APP_SERVERS = "APP_SERVERS";
    /**
     * APP_INFRA is a prefix of APP_INFRASTRUCTURE, APP_INFRASTRUCTURE_PAGINATED and the four
     * APP_INFRA_ keys at the end of this block. Adding the underscore, startsWith("APP_INFRA_")
     * keeps only those four.
     */
    public static final String APP_MACHINE_LIST = "APP_MACHINE_LIST";
    public static final String APP_CONTAINER_LIST = "APP_CONTAINER_LIST";
    /**
     * Removing the 10-character _PAGINATED tail from the two paginated keys here gives
     * APP_CONTAINER_LIST and APP_INFRASTRUCTURE, and both are defined in this block.
     */
    public static final String APP_CONTAINER_LIST_PAGINATED = "APP_CONTAINER_LIST_PAGINATED";
    public static final String APP_INFRASTRUCTURE = "APP_INFRASTRUCTURE";
    public static final String APP_INFRASTRUCTURE_PAGINATED = "APP_INFRASTRUCTURE_PAGINATED";
    public static final String APP_DATABASE_COMPONENT_LIST = "APP_DATABASE_COMPONENT_LIST";
    public static final String APP_INFRA_WEB_SERVERS = "APP_INFRA_WEB_SERVERS";
    public static final String APP_INFRA_MESSAGE_SERVERS = "APP_INFRA_MESSAGE_SERVERS";
    public static final String APP_INFRA_LOAD_BALANCERS= "APP_INFRA_LOAD_BALANCERS";
    public static final String APP_INFRA_OTHER_SERVERS= "APP_INFRA_OTHER_SERVERS";


    // ============= APP PERFORNANCE ============== //
    public static final String APP_JMX = "APP_JMX";
    /**
     * APP_BT_ also begins APP_BT_DISCOVERY and the APP_BT_DISCOVERY_ keys under their own banner,
     * so startsWith("APP_BT_") mixes the two groups. APP_TOP_BT_LIST does not start with APP_BT_
     * at all.
     */
    public static final String APP_BT_LIST = "APP_BT_LIST";

    public static final String APP_EVENTSTREAM_LIST = "APP_EVENTSTREAM_LIST";
    /**
     * APP_EVENTSTREAM_LIST_2 is the only key with an _2 suffix, and the shorter key is its prefix.
     * The other digit variants, such as DASHBOARD_VIEWER1, append the digit without an underscore.
     */
    public static final String APP_EVENTSTREAM_LIST_2 = "APP_EVENTSTREAM_LIST_2";

    public static final String APP_DIAGNOSTIC_SESSION_LIST = "APP_DIAGNOSTIC_SESSION_LIST";
    /**
     * APP_DIAGNOSTIC_SESSION_LIST is a prefix of its two ABNORMAL_ variants.
     * endsWith("DIAGNOSTIC_SESSION_LIST") instead returns it and its APP_BT_, APP_COMPONENT_ and
     * APP_NODE_ forms, four keys, and not the variants.
     */
    public static final String APP_DIAGNOSTIC_SESSION_LIST_ABNORMAL_SLOW = "APP_DIAGNOSTIC_SESSION_LIST_ABNORMAL_SLOW";
    public static final String APP_DIAGNOSTIC_SESSION_LIST_ABNORMAL_ERROR= "APP_DIAGNOSTIC_SESSION_LIST_ABNORMAL_ERROR";
    public static final String APP_DIAGNOSTIC_SESSION_WORKBENCH = "APP_DIAGNOSTIC_SESSION_WORKBENCH";

    public static final String APP_SLOW_RESPONSE_TIMES = "APP_SLOW_RESPONSE_TIMES";
    /**
     * APP_SLOW_TRANSACTIONS and its BT, TIER and NODE forms share only the SLOW_TRANSACTIONS
     * ending after APP_, because each scope word sits in the middle.
     */
    public static final String APP_SLOW_TRANSACTIONS = "APP_SLOW_TRANSACTIONS";
    public static final String APP_BT_SLOW_TRANSACTIONS = "APP_BT_SLOW_TRANSACTIONS";
    public static final String APP_TIER_SLOW_TRANSACTIONS = "APP_TIER_SLOW_TRANSACTIONS";
    public static final String APP_NODE_SLOW_TRANSACTIONS = "APP_NODE_SLOW_TRANSACTIONS";
    public static final String APP_ERROR_TRANSACTIONS = "APP_ERROR_TRANSACTIONS";

    /**
     * APP_SLOW_DB_REMOTE_SERVICE_CALLS is a prefix of the _FLEX key above it, so a prefix test
     * treats the pair as one. The TIER and NODE variants place their scope word after APP_.
     */
    public static final String APP_SLOW_DB_REMOTE_SERVICE_CALLS_FLEX = "APP_SLOW_DB_REMOTE_SERVICE_CALLS_FLEX";
    public static final String APP_SLOW_DB_REMOTE_SERVICE_CALLS = "APP_SLOW_DB_REMOTE_SERVICE_CALLS";
    public static final String APP_TIER_SLOW_DB_REMOTE_SERVICE_CALLS= "APP_TIER_SLOW_DB_REMOTE_SERVICE_CALLS";
    public static final String APP_NODE_SLOW_DB_REMOTE_SERVICE_CALLS = "APP_NODE_SLOW_DB_REMOTE_SERVICE_CALLS";

    /**
     * APP_ERROR is a prefix of APP_ERRORS, APP_ERROR_TRANSACTIONS, APP_ERROR_LIST,
     * APP_ERROR_DASHBOARD and the five APP_ERROR_DETECTION_ keys. startsWith("APP_ERROR_")
     * excludes APP_ERRORS.
     */
    public static final String APP_ERRORS = "APP_ERRORS";

    public static final String APP_DATABASE_LIST = "APP_DATABASE_LIST";
    /**
     * APP_BACKEND_DASHBOARD is a prefix of APP_BACKEND_DASHBOARD_SLOWEST_CALLS. APP_BACKEND_ also
     * begins the two APP_BACKEND_CONFIG_ keys in the configuration block.
     */
    public static final String APP_BACKEND_LIST = "APP_BACKEND_LIST";
    public static final String APP_BACKEND_DASHBOARD = "APP_BACKEND_DASHBOARD";
    public static final String APP_BACKEND_DASHBOARD_SLOWEST_CALLS = "APP_BACKEND_DASHBOARD_SLOWEST_CALLS";
    public static final String APP_TOPCALLS_DASHBOARD = "APP_TOPCALLS_DASHBOARD";

    public static final String APP_INCIDENT_LIST = "APP_INCIDENT_LIST";
    /**
     * APP_INCIDENT_DETAIL is a prefix of APP_INCIDENT_DETAIL_MODAL further down, as
     * APP_EVENT_VIEWER is of APP_EVENT_VIEWER_MODAL. Each modal key is still a separate value.
     */
    public static final String APP_INCIDENT_DETAIL = "APP_INCIDENT_DETAIL";

    public static final String APP_INCIDENT_VIEWER = "APP_INCIDENT_VIEWER";
    public static final String APP_INFO_POINT_LIST = "APP_INFO_POINT_LIST";
    public static final String APP_ERROR_LIST = "APP_ERROR_LIST";
    public static final String APP_ERROR_DASHBOARD = "APP_ERROR_DASHBOARD";
    /**
     * This key ends in _DIALOG, while the DIALOG_ keys below start with it. endsWith("_DIALOG")
     * returns this key and ANALYTICS_METRIC_CORRELATION_DIALOG, a set disjoint from
     * startsWith("DIALOG_").
     */
    public static final String APP_AGENT_ENABLE_DISABLE_DIALOG = "APP_AGENT_ENABLE_DISABLE_DIALOG";

    public static final String APP_BT_DASHBOARD = "APP_BT_DASHBOARD";
    /**
     * Many APP_BT_ keys mirror APP_COMPONENT_ and APP_NODE_ ones by swapping the scope word, as
     * with the three EVENTSTREAM_LIST keys. The mirroring is partial: APP_BT_DB_QUERIES has no
     * node or component counterpart.
     */
    public static final String APP_BT_DETAIL = "APP_BT_DETAIL";
    public static final String APP_BT_EVENTSTREAM_LIST = "APP_BT_EVENTSTREAM_LIST";
    public static final String APP_BT_DB_QUERIES = "APP_BT_DB_QUERIES";
    /**
     * The value repeats the identifier exactly, RESONSE included. endsWith("SLOW_RESPONSE_TIMES")
     * returns the app, component and node keys, three in all, but not this one.
     */
    public static final String APP_BT_SLOW_RESONSE_TIMES  = "APP_BT_SLOW_RESONSE_TIMES";
    public static final String APP_BT_ERRORS = "APP_BT_ERRORS";
    public static final String APP_BT_ERROR_TRANSACTIONS = "APP_BT_ERROR_TRANSACTIONS";
    public static final String APP_BT_ALL_SNAPSHOT_LIST = "APP_BT_ALL_SNAPSHOT_LIST";
    public static final String APP_BT_DIAGNOSTIC_SESSION_LIST = "APP_BT_DIAGNOSTIC_SESSION_LIST";
    public static final String APP_BT_TX_SCORE = "APP_BT_TX_SCORE";

    /**
     * APP_COMPONENT is a prefix of every APP_COMPONENT_ key below, so only equals singles it out.
     */
    public static final String APP_COMPONENT = "APP_COMPONENT";
    public static final String APP_COMPONENT_MACHINE_LIST = "APP_COMPONENT_MACHINE_LIST";
    public static final String APP_COMPONENT_MANAGER = "APP_COMPONENT_MANAGER";
    public static final String APP_COMPONENT_CUSTOM_DASH = "APP_COMPONENT_CUSTOM_DASH";
    public static final String APP_COMPONENT_CUSTOM_DASH1 = "APP_COMPONENT_CUSTOM_DASH1";
    public static final String APP_COMPONENT_INFRASTRUCTURE = "APP_COMPONENT_INFRASTRUCTURE";
    public static final String APP_COMPONENT_EVENTSTREAM_LIST = "APP_COMPONENT_EVENTSTREAM_LIST";
    public static final String APP_COMPONENT_DIAGNOSTIC_SESSION_LIST = "APP_COMPONENT_DIAGNOSTIC_SESSION_LIST";
    public static final String APP_COMPONENT_SLOW_RESPONSE_TIMES = "APP_COMPONENT_SLOW_RESPONSE_TIMES";
    public static final String APP_COMPONENT_ERRORS = "APP_COMPONENT_ERRORS";
    /**
     * This key uses TIER where its neighbours use COMPONENT. endsWith("ERROR_TRANSACTIONS")
     * returns it together with the APP_, APP_BT_ and APP_NODE_ forms, four keys.
     */
    public static final String APP_TIER_ERROR_TRANSACTIONS = "APP_TIER_ERROR_TRANSACTIONS";
    public static final String APP_COMPONENT_ALL_SNAPSHOT_LIST = "APP_COMPONENT_ALL_SNAPSHOT_LIST";
    public static final String APP_COMPONENT_TX_SCORE = "APP_COMPONENT_TX_SCORE";
    /**
     * The two PROCESS_SNAPSHOTS keys end in the plural, while APP_PROCESS_SNAPSHOT_VIEWER uses the
     * singular. contains("PROCESS_SNAPSHOTS") misses that viewer, and contains("PROCESS_SNAPSHOT")
     * finds all three.
     */
    public static final String APP_COMPONENT_PROCESS_SNAPSHOTS = "APP_COMPONENT_PROCESS_SNAPSHOTS";

    /**
     * APP_NODE is a prefix of every APP_NODE_ key, including the APP_NODE_MACHINE_ and
     * APP_NODE_MEMORY_ sub-families, so an exact string compare is needed to pick it alone.
     */
    public static final String APP_NODE = "APP_NODE";
    public static final String APP_NODE_MANAGER = "APP_NODE_MANAGER";
    public static final String APP_NODE_CUSTOM_DASH = "APP_NODE_CUSTOM_DASH";
    public static final String APP_NODE_CUSTOM_DASH1 = "APP_NODE_CUSTOM_DASH1";
    public static final String APP_NODE_HARDWARE = "APP_NODE_HARDWARE";
    public static final String APP_NODE_CONTAINER_OVERVIEW = "APP_NODE_CONTAINER_OVERVIEW";
    /**
     * Swapping APP_NODE_MACHINE_ for SERVER_MONITORING_MACHINE_ gives a defined key for OVERVIEW,
     * NETWORK, DISKS, PROCESSES and CONTAINERS_LIST. The swap fails for APP_NODE_MACHINE_AGENTS.
     * The server side's MEMORY, CPU and LIST keys have no partner here.
     */
    public static final String APP_NODE_MACHINE_OVERVIEW = "APP_NODE_MACHINE_OVERVIEW";
    public static final String APP_NODE_MACHINE_NETWORK = "APP_NODE_MACHINE_NETWORK";
    public static final String APP_NODE_MACHINE_DISKS = "APP_NODE_MACHINE_DISKS";
    public static final String APP_NODE_MACHINE_PROCESSES = "APP_NODE_MACHINE_PROCESSES";
    public static final String APP_NODE_MACHINE_CONTAINERS_LIST = "APP_NODE_MACHINE_CONTAINERS_LIST";
    /**
     * APP_NODE_MEMORY is a prefix of its DOTNET and NODEJS variants. The heap key spells its
     * variant _DOT_NET, so appending _DOTNET to APP_NODE_HEAP_GC gives a string no field holds.
     */
    public static final String APP_NODE_MEMORY = "APP_NODE_MEMORY";
    public static final String APP_NODE_MEMORY_DOTNET = "APP_NODE_MEMORY_DOTNET";
    public static final String APP_NODE_MEMORY_NODEJS = "APP_NODE_MEMORY_NODEJS";
    public static final String APP_NODE_JVM = "APP_NODE_JVM";
    public static final String APP_NODE_CLR = "APP_NODE_CLR";
    public static final String APP_NODE_ARE_DASH = "APP_NODE_ARE_DASH";
    public static final String APP_NODE_JMX = "APP_NODE_JMX";
    public static final String APP_NODE_EVENTSTREAM_LIST = "APP_NODE_EVENTSTREAM_LIST";
    public static final String APP_NODE_SLOW_RESPONSE_TIMES = "APP_NODE_SLOW_RESPONSE_TIMES";
    public static final String APP_NODE_ERRORS = "APP_NODE_ERRORS";
    public static final String APP_NODE_ERROR_TRANSACTIONS  = "APP_NODE_ERROR_TRANSACTIONS";
    public static final String APP_NODE_ALL_SNAPSHOT_LIST = "APP_NODE_ALL_SNAPSHOT_LIST";
    public static final String APP_NODE_DIAGNOSTIC_SESSION_LIST = "APP_NODE_DIAGNOSTIC_SESSION_LIST";
    public static final String APP_NODE_TX_SCORE = "APP_NODE_TX_SCORE";
    public static final String APP_NODE_PROCESS_SNAPSHOTS = "APP_NODE_PROCESS_SNAPSHOTS";

    /**
     * APP_NODE_AGENT is a prefix of both APP_NODE_AGENTS and APP_NODE_AGENT_DIAGNOSTIC_STATS.
     * APP_NODE_AGENTS, with its S, is a prefix of neither other key.
     */
    public static final String APP_NODE_AGENTS = "APP_NODE_AGENTS";
    public static final String APP_NODE_MACHINE_AGENTS = "APP_NODE_MACHINE_AGENTS";
    public static final String APP_NODE_AGENT_DIAGNOSTIC_STATS = "APP_NODE_AGENT_DIAGNOSTIC_STATS";

    public static final String APP_NODE_MBEAN_BROWSER = "APP_NODE_MBEAN_BROWSER";
    /**
     * contains("JMX") returns APP_JMX, APP_NODE_JMX, APP_NODE_JMX_METRICS and
     * APP_CONFIG_JMX_CONFIGURATION. APP_NODE_JMX is a prefix of APP_NODE_JMX_METRICS.
     */
    public static final String APP_NODE_JMX_METRICS = "APP_NODE_JMX_METRICS";

    public static final String APP_NODE_HEAP_GC = "APP_NODE_HEAP_GC";
    public static final String APP_NODE_HEAP_GC_DOT_NET = "APP_NODE_HEAP_GC_DOT_NET";

    public static final String APP_NODE_OBJECT_INSTANCE_TRACKING = "APP_NODE_OBJECT_INSTANCE_TRACKING";
    /**
     * The base tracking key is a prefix of its DOTNET and NODEJS variants.
     * endsWith("OBJECT_INSTANCE_TRACKING") returns only the base key and
     * DIALOG_OBJECT_INSTANCE_TRACKING.
     */
    public static final String APP_NODE_OBJECT_INSTANCE_TRACKING_DOTNET = "APP_NODE_OBJECT_INSTANCE_TRACKING_DOTNET";
    public static final String APP_NODE_OBJECT_INSTANCE_TRACKING_NODEJS = "APP_NODE_OBJECT_INSTANCE_TRACKING_NODEJS";
    /**
     * Stripping APP_NODE_ here and DIALOG_ from DIALOG_CUSTOM_MEMORY_STRUCTURES leaves the same
     * CUSTOM_MEMORY_STRUCTURES tail.
     */
    public static final String APP_NODE_CUSTOM_MEMORY_STRUCTURES = "APP_NODE_CUSTOM_MEMORY_STRUCTURES";
    public static final String APP_NODE_AUTOMATIC_LEAK_DETECTION = "APP_NODE_AUTOMATIC_LEAK_DETECTION";

    /**
     * A blank line sets this key apart, but it shares the DIALOG_ prefix. startsWith("DIALOG_")
     * returns it, the seven below and DIALOG_SERVICE_ENDPOINT, nine keys.
     */
    public static final String DIALOG_EXPENSIVE_SNAPSHOTS = "DIALOG_EXPENSIVE_SNAPSHOTS";

    /**
     * DIALOG_CONFIG is a prefix of both this key and DIALOG_CONFIGURE_INSTRUMENTATION.
     * DIALOG_CONFIG_, with the underscore, matches only this one.
     */
    public static final String DIALOG_CONFIG_APP_SERVER_AGENT = "DIALOG_CONFIG_APP_SERVER_AGENT";
    public static final String DIALOG_CONFIGURE_INSTRUMENTATION = "DIALOG_CONFIGURE_INSTRUMENTATION";
    public static final String DIALOG_INFORMATION_POINT = "DIALOG_INFORMATION_POINT";
    /**
     * This key ends in POINT, while APP_CUSTOM_EXIT_POINTS ends in POINTS. Stripping the first
     * prefix does not give equal tails here, unlike the memory-structure pair.
     */
    public static final String DIALOG_CUSTOM_EXIT_POINT = "DIALOG_CUSTOM_EXIT_POINT";
    public static final String DIALOG_OBJECT_INSTANCE_TRACKING = "DIALOG_OBJECT_INSTANCE_TRACKING";
    public static final String DIALOG_CUSTOM_MEMORY_STRUCTURES = "DIALOG_CUSTOM_MEMORY_STRUCTURES";
    public static final String DIALOG_METHOD_INVOCATION_DATA_COLLECTOR = "DIALOG_METHOD_INVOCATION_DATA_COLLECTOR";

    /**
     * contains("SERVICE_ENDPOINT") returns this key, the two APP_CONFIG_ endpoint keys and the
     * three APP_SERVICE_ENDPOINT_ keys, six keys under three banners.
     */
    public static final String DIALOG_SERVICE_ENDPOINT = "DIALOG_SERVICE_ENDPOINT";

    // ============== App Dashboards and Alerts ============ //
    public static final String APP_TRANSACTION_THRESHOLD = "APP_TRANSACTION_THRESHOLD";
    /**
     * The two THRESHOLD keys hold the word at different positions, so neither is a prefix of the
     * other. Only contains("THRESHOLD") catches both.
     */
    public static final String APP_THRESHOLD_LIST = "APP_THRESHOLD_LIST";

    /**
     * ALL_APPS_FLOW_MAP and APPS_ALL_DASHBOARD order the same two words differently.
     * APP_FLOWMAP_FULLSCREEN writes FLOWMAP as one word, so contains("FLOW_MAP") finds only the
     * first key here.
     */
    public static final String ALL_APPS_FLOW_MAP = "ALL_APPS_FLOW_MAP";
    public static final String APPS_ALL_DASHBOARD = "APPS_ALL_DASHBOARD";
    /**
     * APP_DASH is a prefix of APP_DASHBOARD, so startsWith("APP_DASH") matches both and only
     * equals separates them.
     */
    public static final String APP_DASH = "APP_DASH";
    public static final String APP_DASHBOARD = "APP_DASHBOARD";
    public static final String APP_EVENT_VIEWER = "APP_EVENT_VIEWER";
    public static final String APP_TOP_BT_LIST = "APP_TOP_BT_LIST";

    /**
     * endsWith("ALL_SNAPSHOT_LIST") and endsWith("TX_SCORE") each return four keys: the APP_ key
     * here plus its APP_BT_, APP_COMPONENT_ and APP_NODE_ forms.
     */
    public static final String APP_ALL_SNAPSHOT_LIST = "APP_ALL_SNAPSHOT_LIST";
    public static final String APP_TX_SCORE = "APP_TX_SCORE";

    /**
     * endsWith("_MODAL") returns the two keys here and APP_ROOT_CAUSE_ANALYSIS_MODAL, three in
     * all.
     */
    public static final String APP_EVENT_VIEWER_MODAL = "APP_EVENT_VIEWER_MODAL";
    public static final String APP_INCIDENT_DETAIL_MODAL = "APP_INCIDENT_DETAIL_MODAL";

    // ============= APP CONFIGURATION ============== //
    public static final String APP_CONFIGURATION = "APP_CONFIGURATION";
    /**
     * APP_CONFIGURATION is a prefix of the two keys after it. APP_CONFIG is a prefix of all three
     * and of every APP_CONFIG_ key, including the four under the END USER EXPERIENCE INTEGRATION
     * banner. Keys such as APP_TX_CONFIG_RULES carry CONFIG mid-string and pass neither test.
     */
    public static final String APP_CONFIGURATION_HOME = "APP_CONFIGURATION_HOME";
    public static final String APP_CONFIGURATION_ACTIONS = "APP_CONFIGURATION_ACTIONS";
    public static final String APP_CONFIG_SCOPES = "APP_CONFIG_SCOPES";
    public static final String APP_CONFIG_SERVICE_ENDPOINT_DETECTION = "APP_CONFIG_SERVICE_ENDPOINT_DETECTION";
    public static final String APP_CONFIG_CUSTOM_SERVICE_ENDPOINT = "APP_CONFIG_CUSTOM_SERVICE_ENDPOINT";
    public static final String APP_CONFIG_CALL_GRAPH_SETTINGS= "APP_CONFIG_CALL_GRAPH_SETTINGS";
    public static final String APP_CONFIG_ASYNC = "APP_CONFIG_ASYNC";
    public static final String APP_CONFIG_DATA_COLLECTOR = "APP_CONFIG_DATA_COLLECTOR";
    public static final String APP_CONFIG_JMX_CONFIGURATION = "APP_CONFIG_JMX_CONFIGURATION";
    public static final String APP_CONFIG_MEMORY_MANAGEMENT = "APP_CONFIG_MEMORY_MANAGEMENT";
    /**
     * The five error-detection keys differ only in the suffix JAVA, PHP, NODEJS, PYTHON or DOTNET.
     * GETTING_STARTED_ has keys with all five suffixes, so a suffix from either family gives a
     * defined key in the other.
     */
    public static final String APP_ERROR_DETECTION_JAVA = "APP_ERROR_DETECTION_JAVA";
    public static final String APP_ERROR_DETECTION_PHP = "APP_ERROR_DETECTION_PHP";
    public static final String APP_ERROR_DETECTION_NODEJS = "APP_ERROR_DETECTION_NODEJS";
    public static final String APP_ERROR_DETECTION_PYTHON = "APP_ERROR_DETECTION_PYTHON";
    public static final String APP_ERROR_DETECTION_DOTNET = "APP_ERROR_DETECTION_DOTNET";
    /**
     * The TX and BACKEND config keys pair up in RULES and TIERS. APP_TX_CONFIG_MORE has no backend
     * partner, and APP_CONFIG_BACKEND_DETECTION puts CONFIG before BACKEND.
     */
    public static final String APP_TX_CONFIG_RULES = "APP_TX_CONFIG_RULES";
    public static final String APP_TX_CONFIG_TIERS = "APP_TX_CONFIG_TIERS";
    public static final String APP_TX_CONFIG_MORE = "APP_TX_CONFIG_MORE";
    public static final String APP_CONFIG_BACKEND_DETECTION = "APP_CONFIG_BACKEND_DETECTION";
    public static final String APP_BACKEND_CONFIG_RULES = "APP_BACKEND_CONFIG_RULES";
    public static final String APP_BACKEND_CONFIG_TIERS = "APP_BACKEND_CONFIG_TIERS";
    public static final String APP_CUSTOM_EXIT_POINTS = "APP_CUSTOM_EXIT_POINTS";

    /**
     * endsWith("SNAPSHOT_VIEWER") returns APP_SNAPSHOT_VIEWER, APP_PROCESS_SNAPSHOT_VIEWER and
     * ANALYTICS_SNAPSHOT_VIEWER, not the RSD key. startsWith("ANALYTICS_") groups the last one
     * with the analytics keys, though it sits in this block.
     */
    public static final String APP_SNAPSHOT_VIEWER = "APP_SNAPSHOT_VIEWER";
    public static final String APP_SNAPSHOT_RSD_VIEWER = "APP_SNAPSHOT_RSD_VIEWER";
    public static final String APP_PROCESS_SNAPSHOT_VIEWER = "APP_PROCESS_SNAPSHOT_VIEWER";
    public static final String ANALYTICS_SNAPSHOT_VIEWER= "ANALYTICS_SNAPSHOT_VIEWER";

    // ============== APP TROUBLESHOOT ================ //
    public static final String APP_SERVER_HOME = "APP_SERVER_HOME";
    /**
     * APP_SERVER is a prefix of APP_SERVER_HOME, APP_SERVERS and APP_SERVER_LIST_PAGINATED. The
     * _HOME keys in this block share only their ending.
     */
    public static final String APP_TROUBLESHOOT_HOME = "APP_TROUBLESHOOT_HOME";
    public static final String APP_MORE_HOME = "APP_MORE_HOME";
    public static final String APP_ADJUDICATE_ACTION = "APP_ADJUDICATE_ACTION";
    public static final String APP_ANALYZE_HOME = "APP_ANALYZE_HOME";

    /**
     * The diagnostic-session keys place ABNORMAL after the list name, so
     * startsWith("APP_ABNORMAL_") returns only these two keys.
     */
    public static final String APP_ABNORMAL_SLOW_RATES = "APP_ABNORMAL_SLOW_RATES";
    public static final String APP_ABNORMAL_ERROR_RATES = "APP_ABNORMAL_ERROR_RATES";
    public static final String APP_MEMORY_LEAKS = "APP_MEMORY_LEAKS";
    public static final String APP_DEADLOCKS = "APP_DEADLOCKS";
    public static final String APP_INFO_EVENTS = "APP_INFO_EVENTS";
    /**
     * APP_INFO_EVENTS is a prefix of the two keys after it. APP_INFO_ also begins
     * APP_INFO_POINT_LIST, so APP_INFO_EVENTS is the narrowest prefix for these three.
     */
    public static final String APP_INFO_EVENTS_APP_SVR_RESTARTS = "APP_INFO_EVENTS_APP_SVR_RESTARTS";
    public static final String APP_INFO_EVENTS_OTHER= "APP_INFO_EVENTS_OTHER";

    public static final String APP_SYSTEM_EVENTS = "APP_SYSTEM_EVENTS";
    public static final String APP_APPLICATION_CHANGES = "APP_APPLICATION_CHANGES";

    /**
     * APP_ANALYZE is a prefix of APP_ANALYZE_HOME a few lines up, so both pass the same startsWith
     * test.
     */
    public static final String APP_ANALYZE = "APP_ANALYZE";

    /**
     * METRIC_BROWSER has no APP_ prefix despite its block, and it is the only key beginning with
     * METRIC_.
     */
    public static final String METRIC_BROWSER = "METRIC_BROWSER";

    public static final String APP_TAGGED_METRICS = "APP_TAGGED_METRICS";


    /**
     * This key writes INFOPOINT as one word, so contains("INFO_POINT"), which finds
     * APP_INFO_POINT_LIST and both EUM mobile info-point keys, misses it.
     */
    public static final String APP_INFOPOINT_DASHBOARD= "APP_INFOPOINT_DASHBOARD";

    public static final String APP_RELEASE_ANALYSIS =  "APP_RELEASE_ANALYSIS";

    // ============ CUSTOM DASHBOARDS ================ //
    public static final String APP_CUSTOM_DASH_MANAGE = "APP_CUSTOM_DASH_MANAGE";


    // ======== WAR ROOMS ======== //
    public static final String APP_WARROOM_DASH = "APP_WARROOM_DASH";
    /**
     * startsWith("APP_WARROOM_") returns the five keys of this block and none of the WARROOM_ keys
     * near the top. APP_WARROOM_DASH is a prefix of APP_WARROOM_DASH1 only.
     */
    public static final String APP_WARROOM_DASH1 = "APP_WARROOM_DASH1";
    public static final String APP_WARROOM_LIST = "APP_WARROOM_LIST";
    public static final String APP_WARROOM_LIST1 = "APP_WARROOM_LIST1";
    public static final String APP_WARROOM_TEMPLATES = "APP_WARROOM_TEMPLATES";

    // ======= BT DISCOVERY TOOLS ==========//
    public static final String APP_BT_DISCOVERY_TOOLS_HOME = "APP_BT_DISCOVERY_TOOLS_HOME";
    public static final String APP_BT_DISCOVERY_CONFIGURATOR = "APP_BT_DISCOVERY_CONFIGURATOR";
    public static final String APP_BT_DISCOVERY_CLASS_WIZARD = "APP_BT_DISCOVERY_CLASS_WIZARD";
    public static final String APP_BT_DISCOVERY_URL_LOGGER = "APP_BT_DISCOVERY_URL_LOGGER";
    public static final String APP_BT_DISCOVERY_TOOLS_CONFIG = "APP_BT_DISCOVERY_TOOLS_CONFIG";
    /**
     * APP_BT_DISCOVERY is a prefix of all five APP_BT_DISCOVERY_ keys above it.
     * APP_BT_DISCOVERY_TOOLS is a prefix of both the TOOLS_HOME and TOOLS_CONFIG keys.
     */
    public static final String APP_BT_DISCOVERY = "APP_BT_DISCOVERY";


    // ========== END USER EXPERIENCE INTEGRATION ========= //
    public static final String APP_CONFIG_BROWSER_APP_INTEGRATION = "APP_CONFIG_BROWSER_APP_INTEGRATION";
    public static final String APP_CONFIG_USER_APP_INTEGRATION = "APP_CONFIG_USER_APP_INTEGRATION";
    /**
     * contains("CORRELATION") returns this key, ANALYTICS_METRIC_CORRELATION and
     * ANALYTICS_METRIC_CORRELATION_DIALOG. The value APP_CORRELATE_METRICS does not contain that
     * word.
     */
    public static final String APP_CONFIG_BT_CORRELATION = "APP_CONFIG_BT_CORRELATION";
    public static final String APP_CONFIG_JS_AGENT_INJECTION = "APP_CONFIG_JS_AGENT_INJECTION";

    // ============= SERVICE ENDPOINTS ================ //
    public static final String APP_SERVICE_ENDPOINT_LIST = "APP_SERVICE_ENDPOINT_LIST";
    public static final String APP_SERVICE_ENDPOINT_DETAIL = "APP_SERVICE_ENDPOINT_DETAIL";
    public static final String APP_SERVICE_ENDPOINT_DASHBOARD = "APP_SERVICE_ENDPOINT_DASHBOARD";

    // ============= App server visibility ================ //
    public static final String APP_MACHINE_SNAPSHOTS = "APP_MACHINE_SNAPSHOTS";
    /**
     * endsWith("BASELINES") returns this key, SERVER_MONITORING_BASELINES and
     * EUM_WEB_CONFIG_BASELINES. endsWith("BASELINE") returns only DB_MONITORING_BASELINE.
     */
    public static final String APP_BASELINES = "APP_BASELINES";
    public static final String APP_DEVELOPMENT_LEVEL_MONITORING = "APP_DEVELOPMENT_LEVEL_MONITORING";

    // ============= EUM ================ //
    public static final String EUM_HOME = "EUM_HOME";
    /**
     * The three ALL_APPS keys differ only in their middle word. Other EUM keys, such as
     * EUM_PAGES_LIST or EUM_GEO_MAP, carry no middle word like WEB, MOBILE or IOT.
     */
    public static final String EUM_WEB_ALL_APPS = "EUM_WEB_ALL_APPS";
    public static final String EUM_MOBILE_ALL_APPS = "EUM_MOBILE_ALL_APPS";
    public static final String EUM_IOT_ALL_APPS = "EUM_IOT_ALL_APPS";
    public static final String EUM_WEB_EVENTS_LIST = "EUM_WEB_EVENTS_LIST";
    public static final String EUM_RESOURCES_OVERVIEW = "EUM_RESOURCES_OVERVIEW";
    public static final String EUM_RESOURCES_VIOLATIONS = "EUM_RESOURCES_VIOLATIONS";
    public static final String EUM_RESOURCES_VISUALIZATION = "EUM_RESOURCES_VISUALIZATION";
    public static final String EUM_MOBILE_EVENTS_LIST = "EUM_MOBILE_EVENTS_LIST";
    public static final String EUM_WEB_HEALTH_RULE_VIOLATIONS = "EUM_WEB_HEALTH_RULE_VIOLATIONS";
    public static final String EUM_MOBILE_HEALTH_RULE_VIOLATIONS = "EUM_MOBILE_HEALTH_RULE_VIOLATIONS";
    public static final String EUM_WEB_HOME = "EUM_WEB_HOME";
    /**
     * EUM_GEO_ begins only EUM_GEO_MASTER and EUM_GEO_MAP. The mobile and web geo dashboards put
     * GEO after their middle word.
     */
    public static final String EUM_GEO_MASTER = "EUM_GEO_MASTER";
    public static final String EUM_WEB_SESSION_DETAILS = "EUM_WEB_SESSION_DETAILS";
    /**
     * endsWith("_SESSION_DETAILS") returns the WEB, SYNTHETIC and MOBILE keys, three in all.
     */
    public static final String EUM_SYNTHETIC_SESSION_DETAILS="EUM_SYNTHETIC_SESSION_DETAILS";
    public static final String EUM_MOBILE_SESSION_DETAILS = "EUM_MOBILE_SESSION_DETAILS";
    public static final String EUM_WEB_MAIN_DASHBOARD = "EUM_WEB_MAIN_DASHBOARD";
    public static final String EUM_MOBILE_MAIN_DASHBOARD = "EUM_MOBILE_MAIN_DASHBOARD";
    /**
     * EUM_HOME is a prefix of no other key, since the other EUM home keys put a word between EUM_
     * and HOME.
     */
    public static final String EUM_APP_HOME = "EUM_APP_HOME";
    public static final String EUM_GEO_MAP = "EUM_GEO_MAP";
    public static final String EUM_PAGES_LIST = "EUM_PAGES_LIST";
    public static final String EUM_SYNTHETIC_PAGES_LIST="EUM_SYNTHETIC_PAGES_LIST";
    public static final String EUM_MOBILE_HOME = "EUM_MOBILE_HOME";
    public static final String EUM_PLATFORM = "EUM_PLATFORM";
    public static final String EUM_MOBILE_APPLICATION = "EUM_MOBILE_APPLICATION";
    public static final String EUM_MOBILE_GEO_DASHBOARD = "EUM_MOBILE_GEO_DASHBOARD";
    public static final String EUM_REQUESTS_EPISODES = "EUM_REQUESTS_EPISODES";
    /**
     * EUM_ANALYTICS_CRASH_DASHBOARD and EUM_CRASH_ANALYTICS hold CRASH and ANALYTICS in opposite
     * order. EUM_CRASH_ is a prefix of EUM_CRASH_ANALYTICS and EUM_CRASH_GROUP_DETAILS.
     */
    public static final String EUM_ANALYTICS_CRASH_DASHBOARD = "EUM_ANALYTICS_CRASH_DASHBOARD";
    public static final String EUM_CRASH_ANALYTICS = "EUM_CRASH_ANALYTICS";
    public static final String EUM_CRASH_GROUP_DETAILS = "EUM_CRASH_GROUP_DETAILS";
    /**
     * endsWith("GROUP_DETAILS") returns the code-issues group key and EUM_CRASH_GROUP_DETAILS.
     */
    public static final String EUM_MOBILE_CODE_ISSUES_ANALYZE = "EUM_MOBILE_CODE_ISSUES_ANALYZE";
    public static final String EUM_MOBILE_CODE_ISSUES_DASHBOARD = "EUM_MOBILE_CODE_ISSUES_DASHBOARD";
    public static final String EUM_MOBILE_CODE_ISSUES_GROUP_DETAILS = "EUM_MOBILE_CODE_ISSUES_GROUP_DETAILS";
    /**
     * EUM_REQUEST_ begins both snapshot keys and EUM_REQUEST_DASHBOARD. EUM_REQUESTS_EPISODES has
     * an S before the underscore, so startsWith("EUM_REQUEST_") leaves it out.
     */
    public static final String EUM_REQUEST_SNAPSHOT_LIST = "EUM_REQUEST_SNAPSHOT_LIST";
    public static final String EUM_REQUEST_SNAPSHOT_DETAILS = "EUM_REQUEST_SNAPSHOT_DETAILS";
    public static final String EUM_DEVICES_CARRRIERS = "EUM_DEVICES_CARRRIERS";
    public static final String EUM_REQUEST_DASHBOARD = "EUM_REQUEST_DASHBOARD";
    /**
     * EUM_MOBILE_INFO_POINT is a prefix of both this key and the next, so only equals tells them
     * apart.
     */
    public static final String EUM_MOBILE_INFO_POINT_LIST = "EUM_MOBILE_INFO_POINT_LIST";
    public static final String EUM_MOBILE_INFO_POINTS  = "EUM_MOBILE_INFO_POINTS";
    public static final String EUM_MOBILE_CUSTOM_METRIC_LIST = "EUM_MOBILE_CUSTOM_METRIC_LIST";

    // ======= EUM CONFIG ================//
    public static final String EUM_WEB_CONFIG = "EUM_WEB_CONFIG";
    /**
     * EUM_WEB_CONFIG is a prefix of all seven EUM_WEB_CONFIG_ keys, including
     * EUM_WEB_CONFIG_BASELINES after the mobile config keys. EUM_WEB_INSTRUMENTATION sits here
     * without CONFIG.
     */
    public static final String EUM_WEB_CONFIG_HOME = "EUM_WEB_CONFIG_HOME";
    public static final String EUM_WEB_CONFIG_BASE_PAGES = "EUM_WEB_CONFIG_BASE_PAGES";
    public static final String EUM_WEB_CONFIG_AJAX = "EUM_WEB_CONFIG_AJAX";
    public static final String EUM_WEB_CONFIG_VIRTUAL_PAGES = "EUM_WEB_CONFIG_VIRTUAL_PAGES";
    public static final String EUM_WEB_CONFIG_ERRORS = "EUM_WEB_CONFIG_ERRORS";
    public static final String EUM_WEB_CONFIG_SETTINGS = "EUM_WEB_CONFIG_SETTINGS";

    public static final String EUM_WEB_INSTRUMENTATION = "EUM_WEB_INSTRUMENTATION";

    // ======= EUM MOBILE CONFIG  ========//
    public static final String EUM_MOBILE_CONFIG = "EUM_MOBILE_CONFIG";
    /**
     * Swapping MOBILE for WEB maps the HOME and SETTINGS keys onto defined web keys. The
     * NETWORK_REQUESTS ending is shared with EUM_IOT_CONFIG_NETWORK_REQUESTS.
     */
    public static final String EUM_MOBILE_CONFIG_HOME = "EUM_MOBILE_CONFIG_HOME";
    public static final String EUM_MOBILE_CONFIG_APP = "EUM_MOBILE_CONFIG_APP";
    public static final String EUM_MOBILE_CONFIG_NETWORK_REQUESTS = "EUM_MOBILE_CONFIG_NETWORK_REQUESTS";
    public static final String EUM_MOBILE_CONFIG_SETTINGS = "EUM_MOBILE_CONFIG_SETTINGS";

    public static final String EUM_WEB_CONFIG_BASELINES = "EUM_WEB_CONFIG_BASELINES";
    /**
     * startsWith("EUM_RESOURCE_VIOLATIONS") returns only these four keys.
     * startsWith("EUM_RESOURCE") also returns the three EUM_RESOURCES_ keys and
     * EUM_RESOURCE_SNAPSHOT, eight in all.
     */
    public static final String EUM_RESOURCE_VIOLATIONS_CONFIG_PAGES = "EUM_RESOURCE_VIOLATIONS_CONFIG_PAGES";
    public static final String EUM_RESOURCE_VIOLATIONS_CONFIG_DOMAINS = "EUM_RESOURCE_VIOLATIONS_CONFIG_DOMAINS";
    public static final String EUM_RESOURCE_VIOLATIONS_CONFIG_RESOURCE_TYPES = "EUM_RESOURCE_VIOLATIONS_CONFIG_RESOURCE_TYPES";
    public static final String EUM_RESOURCE_VIOLATIONS_CONFIG_INDIVIDUAL_RESOURCES = "EUM_RESOURCE_VIOLATIONS_CONFIG_INDIVIDUAL_RESOURCES";

    public static final String EUM_PAGE_DASHBOARD = "EUM_PAGE_DASHBOARD";
    public static final String EUM_BROWSERS_AND_DEVICES = "EUM_BROWSERS_AND_DEVICES";
    /**
     * startsWith("EUM_BROWSER_") returns EUM_BROWSER_SNAPSHOTS and EUM_BROWSER_RECORD_DETAILS, not
     * EUM_BROWSERS_AND_DEVICES. endsWith("BROWSER_SNAPSHOTS") pairs this key with the page
     * variant.
     */
    public static final String EUM_BROWSER_SNAPSHOTS = "EUM_BROWSER_SNAPSHOTS";
    public static final String EUM_PAGE_BROWSER_SNAPSHOTS ="EUM_PAGE_BROWSER_SNAPSHOTS";
    /**
     * EUM_DASHBOARD is the only EUM key whose tail after EUM_ is just DASHBOARD. The others insert
     * a word first, as EUM_PAGE_DASHBOARD and EUM_REQUEST_DASHBOARD do.
     */
    public static final String EUM_DASHBOARD = "EUM_DASHBOARD";
    public static final String EUM_WEB_GEO_DASHBOARD = "EUM_WEB_GEO_DASHBOARD";

    public static final String EUM_UPGRADE = "EUM_UPGRADE";
    public static final String EUM_SNAPSHOT_DATA = "EUM_SNAPSHOT_DATA";

    public static final String EUM_WEB_ANALYZE = "EUM_WEB_ANALYZE";
    public static final String EUM_WEB_ANALYZE_DETAILS = "EUM_WEB_ANALYZE_DETAILS";
    public static final String EUM_BROWSER_RECORD_DETAILS = "EUM_BROWSER_RECORD_DETAILS";

    /**
     * This key writes SYNTH, so contains("SYNTHETIC") skips it while matching every EUM_SYNTHETIC_
     * key and GETTING_STARTED_SYNTHETIC.
     */
    public static final String EUM_RUM_SYNTH_PAGE_DASHBOARD_COMPARISON = "EUM_RUM_SYNTH_PAGE_DASHBOARD_COMPARISON";

    /**
     * startsWith("EUM_SYNTHETIC_") returns these seven keys plus EUM_SYNTHETIC_SESSION_DETAILS and
     * EUM_SYNTHETIC_PAGES_LIST from the earlier EUM block. EUM_SYNTHETIC_SCHEDULE is a prefix of
     * the _LIST key.
     */
    public static final String EUM_SYNTHETIC_SESSION_ANALYTICS="EUM_SYNTHETIC_SESSION_ANALYTICS";
    public static final String EUM_SYNTHETIC_LAUNCH="EUM_SYNTHETIC_LAUNCH";
    public static final String EUM_SYNTHETIC_ON_DEMAND="EUM_SYNTHETIC_ON_DEMAND";
    public static final String EUM_SYNTHETIC_SCHEDULE="EUM_SYNTHETIC_SCHEDULE";
    public static final String EUM_SYNTHETIC_SCHEDULE_LIST="EUM_SYNTHETIC_SCHEDULE_LIST";
    public static final String EUM_SYNTHETIC_PAGE_DASHBOARD="EUM_SYNTHETIC_PAGE_DASHBOARD";
    public static final String EUM_SYNTHETIC_SECURE_CREDENTIAL_VAULT="EUM_SYNTHETIC_SECURE_CREDENTIAL_VAULT";

    public static final String EUM_RESOURCE_SNAPSHOT="EUM_RESOURCE_SNAPSHOT";

    /**
     * The SESSION_ANALYTICS ending is shared by the WEB, MOBILE and SYNTHETIC keys, three in all.
     */
    public static final String EUM_WEB_SESSION_ANALYTICS = "EUM_WEB_SESSION_ANALYTICS";
    public static final String EUM_MOBILE_SESSION_ANALYTICS = "EUM_MOBILE_SESSION_ANALYTICS";

    /**
     * EUM_NETWORK_REQUEST_ANALYTICS is a prefix of its _DETAILS variant. The REQUESTS keys under
     * IOT and config start differently.
     */
    public static final String EUM_NETWORK_REQUEST_ANALYTICS = "EUM_NETWORK_REQUEST_ANALYTICS";
    public static final String EUM_NETWORK_REQUEST_ANALYTICS_DETAILS = "EUM_NETWORK_REQUEST_ANALYTICS_DETAILS";

    /**
     * This key contains ADQL like the three ANALYTICS_ADQL_ keys, but it starts with EUM_, so
     * startsWith("ANALYTICS_") groups only those three.
     */
    public static final String EUM_ADQL_BROWSER_ANALYTICS = "EUM_ADQL_BROWSER_ANALYTICS";

    // eum iot
    public static final String EUM_IOT_DEVICE_DASHBOARD = "EUM_IOT_DEVICE_DASHBOARD";
    /**
     * EUM_IOT_ begins the five keys under this comment and EUM_IOT_ALL_APPS in the main EUM block.
     * EUM_IOT_DEVICE_ is a prefix of the dashboard and details keys.
     */
    public static final String EUM_IOT_DEVICE_DETAILS = "EUM_IOT_DEVICE_DETAILS";
    public static final String EUM_IOT_CONFIG_NETWORK_REQUESTS = "EUM_IOT_CONFIG_NETWORK_REQUESTS";
    public static final String EUM_IOT_NETWORK_REQUESTS = "EUM_IOT_NETWORK_REQUESTS";
    public static final String EUM_IOT_EXCEPTIONS = "EUM_IOT_EXCEPTIONS";

    /**
     * ANALYTICS_HOME is a prefix of ANALYTICS_HOME_OLD. ANALYTICS_ also begins
     * ANALYTICS_SNAPSHOT_VIEWER in the app configuration block.
     */
    public static final String ANALYTICS_HOME= "ANALYTICS_HOME";
    public static final String ANALYTICS_HOME_OLD= "ANALYTICS_HOME_OLD";

    public static final String ANALYTICS_TRANSACTIONS= "ANALYTICS_TRANSACTIONS";
    /**
     * ANALYTICS_LOG is a prefix of ANALYTICS_LOGS and both LOG_ config keys. ANALYTICS_METRICS is
     * a prefix of ANALYTICS_METRICS_CONFIG but not of ANALYTICS_METRIC_CORRELATION.
     */
    public static final String ANALYTICS_LOGS= "ANALYTICS_LOGS";
    public static final String ANALYTICS_METRICS= "ANALYTICS_METRICS";

    /**
     * ANALYTICS_CONFIG is a prefix of the three ANALYTICS_CONFIG_ keys. The other config keys
     * here, such as ANALYTICS_SOURCE_CONFIG, put CONFIG last and fail that test.
     */
    public static final String ANALYTICS_CONFIG = "ANALYTICS_CONFIG";
    public static final String ANALYTICS_CONFIG_TXN_ANALYTICS = "ANALYTICS_CONFIG_TXN_ANALYTICS";
    public static final String ANALYTICS_CONFIG_TXN_ANALYTICS_CONFIGURATION = "ANALYTICS_CONFIG_TXN_ANALYTICS_CONFIGURATION";
    public static final String ANALYTICS_CONFIG_API_KEYS = "ANALYTICS_CONFIG_API_KEYS";
    public static final String ANALYTICS_LOG_CONFIG = "ANALYTICS_LOG_CONFIG";
    public static final String ANALYTICS_SOURCE_CONFIG = "ANALYTICS_SOURCE_CONFIG";
    public static final String ANALYTICS_AGENT_CONFIG = "ANALYTICS_AGENT_CONFIG";
    public static final String ANALYTICS_LOG_GUID_CONFIG = "ANALYTICS_LOG_GUID_CONFIG";
    public static final String ANALYTICS_USER_WEB_ACTIVITY = "ANALYTICS_USER_WEB_ACTIVITY";
    public static final String ANALYTICS_USER_MOBILE_ACTIVITY = "ANALYTICS_USER_MOBILE_ACTIVITY";
    public static final String ANALYTICS_METRICS_CONFIG = "ANALYTICS_METRICS_CONFIG";
    public static final String ANALYTICS_EXTRACTED_FIELDS_CONFIG = "ANALYTICS_EXTRACTED_FIELDS_CONFIG";

    public static final String ANALYTICS_XLM = "ANALYTICS_XLM";
    /**
     * The shorter key is a prefix of its _DIALOG variant, so a prefix match on it also fires for
     * the dialog key.
     */
    public static final String ANALYTICS_METRIC_CORRELATION = "ANALYTICS_METRIC_CORRELATION";
    public static final String ANALYTICS_METRIC_CORRELATION_DIALOG = "ANALYTICS_METRIC_CORRELATION_DIALOG";
    public static final String ANALYTICS_SEARCH_LIST = "ANALYTICS_SEARCH_LIST";

    /**
     * ANALYTICS_ADQL_ begins HOME, SEARCH and DEBUG. ANALYTICS_SEARCH_LIST, above, starts with
     * ANALYTICS_SEARCH instead.
     */
    public static final String ANALYTICS_ADQL_HOME = "ANALYTICS_ADQL_HOME";
    public static final String ANALYTICS_ADQL_SEARCH = "ANALYTICS_ADQL_SEARCH";
    public static final String ANALYTICS_ADQL_DEBUG = "ANALYTICS_ADQL_DEBUG";

    public static final String ANALYTICS_WORKSPACE = "ANALYTICS_WORKSPACE";
    public static final String ANALYTICS_BUSINESS_OUTCOMES = "ANALYTICS_BUSINESS_OUTCOMES";
    public static final String ANALYTICS_FILTER_TEST = "ANALYTICS_FILTER_TEST";

    // ============= DB MONITORING  ============== //
    public static final String DB_MONITORING_HOME= "DB_MONITORING_HOME";
    /**
     * Every key under the DB MONITORING banner starts with DB_MONITORING_, and no key outside
     * does. SETTINGS_DB_AGENTS, SECPRIVDASH_DB_MON and GETTING_STARTED_DB contain DB elsewhere.
     */
    public static final String DB_MONITORING_CONFIGURATION_HOME= "DB_MONITORING_CONFIGURATION_HOME";
    public static final String DB_MONITORING_COLLECTOR_LIST= "DB_MONITORING_COLLECTOR_LIST";
    public static final String DB_MONITORING_COLLECTOR_DETAIL= "DB_MONITORING_COLLECTOR_DETAIL";
    /**
     * DB_MONITORING_CUSTOM_METRIC further down is this value minus the final S, and so a prefix of
     * it. equals separates them; startsWith("DB_MONITORING_CUSTOM_METRIC") does not.
     */
    public static final String DB_MONITORING_CUSTOM_METRICS = "DB_MONITORING_CUSTOM_METRICS";

    public static final String DB_MONITORING_SERVER_DASHBOARD= "DB_MONITORING_SERVER_DASHBOARD";
    public static final String DB_MONITORING_SERVER_LIST= "DB_MONITORING_SERVER_LIST";
    /**
     * DB_MONITORING_SERVER_LIST is a prefix of its _ALL variant. DB_MONITORING_SERVER_ also begins
     * the dashboard key.
     */
    public static final String DB_MONITORING_SERVER_LIST_ALL= "DB_MONITORING_SERVER_LIST_ALL";

    /**
     * Among DB_MONITORING_ keys, endsWith("_LIST") returns these plus the collector, server, BT,
     * custom SQL metrics and SQL groups lists, but not SERVER_LIST_ALL.
     */
    public static final String DB_MONITORING_QUERY_LIST= "DB_MONITORING_QUERY_LIST";
    public static final String DB_MONITORING_CLIENT_LIST= "DB_MONITORING_CLIENT_LIST";
    public static final String DB_MONITORING_SESSION_LIST= "DB_MONITORING_SESSION_LIST";
    public static final String DB_MONITORING_NAMESPACE_LIST= "DB_MONITORING_NAMESPACE_LIST";
    public static final String DB_MONITORING_DATABASES_LIST= "DB_MONITORING_DATABASES_LIST";
    public static final String DB_MONITORING_SCHEMA_LIST= "DB_MONITORING_SCHEMA_LIST";
    public static final String DB_MONITORING_MODULE_LIST= "DB_MONITORING_MODULE_LIST";
    public static final String DB_MONITORING_PROGRAM_LIST= "DB_MONITORING_PROGRAM_LIST";
    public static final String DB_MONITORING_APPLICATION_LIST= "DB_MONITORING_APPLICATION_LIST";
    public static final String DB_MONITORING_USER_LIST= "DB_MONITORING_USER_LIST";
    public static final String DB_MONITORING_DATA_FILE_LIST= "DB_MONITORING_DATA_FILE_LIST";
    public static final String DB_MONITORING_SNAPSHOT_LIST= "DB_MONITORING_SNAPSHOT_LIST";
    public static final String DB_MONITORING_CLUSTER_TOPOLOGY= "DB_MONITORING_CLUSTER_TOPOLOGY";

    public static final String DB_MONITORING_BT_LIST= "DB_MONITORING_BT_LIST";

    /**
     * DB_MONITORING_QUERY_ begins the list, details, execution-plan and query-wait keys.
     * endsWith("WAIT_REPORT") returns the query-wait key and DB_MONITORING_WAIT_REPORT.
     */
    public static final String DB_MONITORING_QUERY_DETAILS= "DB_MONITORING_QUERY_DETAILS";
    public static final String DB_MONITORING_QUERY_EXECUTION_PLAN= "DB_MONITORING_QUERY_EXECUTION_PLAN";
    public static final String DB_MONITORING_BLOCKING_TREE= "DB_MONITORING_BLOCKING_TREE";
    public static final String DB_MONITORING_OBJECT_BROWSER= "DB_MONITORING_OBJECT_BROWSER";
    public static final String DB_MONITORING_CUSTOM_METRIC= "DB_MONITORING_CUSTOM_METRIC";

    /**
     * endsWith("_REPORT") returns exactly the nine report keys in this run and the next, since no
     * other key ends that way.
     */
    public static final String DB_MONITORING_WAIT_REPORT= "DB_MONITORING_WAIT_REPORT";
    public static final String DB_MONITORING_TOP_ACTIVITY_REPORT= "DB_MONITORING_TOP_ACTIVITY_REPORT";
    public static final String DB_MONITORING_LONG_TERM_REPORT= "DB_MONITORING_LONG_TERM_REPORT";
    public static final String DB_MONITORING_TOP_SQL_REPORT= "DB_MONITORING_TOP_SQL_REPORT";
    public static final String DB_MONITORING_COMPARISON_REPORT= "DB_MONITORING_COMPARISON_REPORT";

    public static final String DB_MONITORING_IO_REPORT= "DB_MONITORING_IO_REPORT";
    public static final String DB_MONITORING_QUERY_WAIT_REPORT= "DB_MONITORING_QUERY_WAIT_REPORT";
    public static final String DB_MONITORING_PARAMETER_CHANGE_REPORT= "DB_MONITORING_PARAMETER_CHANGE_REPORT";
    public static final String DB_MONITORING_BUSINESS_TRANSACTION_REPORT= "DB_MONITORING_BUSINESS_TRANSACTION_REPORT";


    public static final String DB_MONITORING_EVENTS= "DB_MONITORING_EVENTS";
    public static final String DB_MONITORING_BASELINE= "DB_MONITORING_BASELINE";

    public static final String DB_MONITORING_LIVE_VIEW= "DB_MONITORING_LIVE_VIEW";

    public static final String DB_MONITORING_WAIT_STATE_FILTERING = "DB_MONITORING_WAIT_STATE_FILTERING";
    public static final String DB_MONITORING_CUSTOM_DASHBOARD = "DB_MONITORING_CUSTOM_DASHBOARD";

    public static final String DB_MONITORING_CUSTOM_SQL_METRICS_LIST = "DB_MONITORING_CUSTOM_SQL_METRICS_LIST";
    public static final String DB_MONITORING_SQL_GROUPS_LIST = "DB_MONITORING_SQL_GROUPS_LIST";
    /**
     * DB_MONITORING_BUCKET_STATS is not a prefix of the _STAT_DETAILS key, but
     * DB_MONITORING_BUCKET_STAT matches both.
     */
    public static final String DB_MONITORING_BUCKET_STATS = "DB_MONITORING_BUCKET_STATS";
    public static final String DB_MONITORING_BUCKET_STAT_DETAILS = "DB_MONITORING_BUCKET_STAT_DETAILS";

    // ============== Server Monitoring ============== //
    public static final String SERVER_MONITORING_HOME= "SERVER_MONITORING_HOME";
    /**
     * Every key under this banner starts with SERVER_MONITORING_, and nothing else does.
     * SERVER_LIST_PAGINATED starts only with SERVER_, and TOP_LEVEL_NAV_SERVER_MONITORING contains
     * the phrase mid-string.
     */
    public static final String SERVER_MONITORING_MACHINE_LIST= "SERVER_MONITORING_MACHINE_LIST";
    public static final String SERVER_MONITORING_MACHINE_OVERVIEW= "SERVER_MONITORING_MACHINE_OVERVIEW";
    public static final String SERVER_MONITORING_MACHINE_PROCESSES = "SERVER_MONITORING_MACHINE_PROCESSES";
    public static final String SERVER_MONITORING_MACHINE_MEMORY = "SERVER_MONITORING_MACHINE_MEMORY";
    public static final String SERVER_MONITORING_MACHINE_CONTAINERS_LIST= "SERVER_MONITORING_MACHINE_CONTAINERS_LIST";
    public static final String SERVER_MONITORING_MACHINE_CPU = "SERVER_MONITORING_MACHINE_CPU";
    public static final String SERVER_MONITORING_MACHINE_DISKS = "SERVER_MONITORING_MACHINE_DISKS";
    public static final String SERVER_MONITORING_MACHINE_NETWORK = "SERVER_MONITORING_MACHINE_NETWORK";
    public static final String SERVER_MONITORING_ALERT = "SERVER_MONITORING_ALERT";
    /**
     * endsWith("CONFIGURATION_HOME") returns this key, DB_MONITORING_CONFIGURATION_HOME and
     * APP_CONFIGURATION_HOME.
     */
    public static final String SERVER_MONITORING_CONFIGURATION_HOME= "SERVER_MONITORING_CONFIGURATION_HOME";
    public static final String SERVER_MONITORING_EVENTS = "SERVER_MONITORING_EVENTS";
    public static final String SERVER_MONITORING_BASELINES = "SERVER_MONITORING_BASELINES";

    public static final String SERVER_MONITORING_SERVICE_LIST = "SERVER_MONITORING_SERVICE_LIST";
    public static final String SERVER_MONITORING_SAM_TARGET_DETAILS = "SERVER_MONITORING_SAM_TARGET_DETAILS";



    /**
     * This is the only field whose value differs from its identifier: the value adds APP_. A key
     * built from the field name, for instance via reflection with Field.getName, gives
     * CORRELATE_METRICS, which does not equal this value.
     */
    public static final String CORRELATE_METRICS = "APP_CORRELATE_METRICS";

    /**
     * Removing the 10-character _PAGINATED tail here gives SERVER_LIST, APP_SERVER_LIST and
     * APP_TIER_SERVER_LIST, none of which is a field. endsWith("SERVER_LIST_PAGINATED") matches
     * all three.
     */
    public static final String SERVER_LIST_PAGINATED = "SERVER_LIST_PAGINATED";
    public static final String APP_SERVER_LIST_PAGINATED = "APP_SERVER_LIST_PAGINATED";
    public static final String APP_TIER_SERVER_LIST_PAGINATED = "APP_TIER_SERVER_LIST_PAGINATED";

    //============== ALERTS AND RESPOND ==================================== //

    public static final String ALERT_RESPOND_HOME = "ALERT_RESPOND_HOME";
    /**
     * ALERT_RESPOND_ACTION is a prefix of ALERT_RESPOND_ACTIONS and
     * ALERT_RESPOND_ACTION_SUPPRESSION, not of the action-plan keys, which put HTTP or EMAIL
     * first.
     */
    public static final String ALERT_RESPOND_APP_HOME = "ALERT_RESPOND_APP_HOME";
    public static final String ALERT_RESPOND_POLICIES = "ALERT_RESPOND_POLICIES";
    public static final String ALERT_RESPOND_ACTIONS = "ALERT_RESPOND_ACTIONS";
    public static final String ALERT_RESPOND_ACTION_SUPPRESSION = "ALERT_RESPOND_ACTION_SUPPRESSION";
    public static final String ALERT_RESPOND_HEALTH_RULES= "ALERT_RESPOND_HEALTH_RULES";
    /**
     * ALERT_RESPOND_EMAIL_ begins this key and both email action-plan keys, so that prefix spans
     * two banners.
     */
    public static final String ALERT_RESPOND_EMAIL_DIGESTS = "ALERT_RESPOND_EMAIL_DIGESTS";
    public static final String ALERT_RESPOND_ML = "ALERT_RESPOND_ML";
    public static final String ALERT_RESPOND_VIEW_ENTITY = "ALERT_RESPOND_VIEW_ENTITY";
    //================= APP NETWORKING ==================================== //

    public static final String APP_NETWORK_DASHBOARD  = "APP_NETWORK_DASHBOARD";
    /**
     * APP_NETWORK_ begins all four keys here. Within this block endsWith("DASH") finds only
     * APP_NETWORK_NODE_DASH, since the other dashboards end in DASHBOARD.
     */
    public static final String APP_NETWORK_COMPONENT_DASHBOARD = "APP_NETWORK_COMPONENT_DASHBOARD";
    public static final String APP_NETWORK_NODE_DASH = "APP_NETWORK_NODE_DASH";

    public static final String APP_NETWORK_CONFIG = "APP_NETWORK_CONFIG";

    /**
     * SETTINGS_NETWORK_AGENTS_PAGINATED is the key above plus _PAGINATED, and both start with
     * SETTINGS_ under the networking banner.
     */
    public static final String SETTINGS_NETWORK_AGENTS = "SETTINGS_NETWORK_AGENTS";
    public static final String SETTINGS_NETWORK_AGENTS_PAGINATED = "SETTINGS_NETWORK_AGENTS_PAGINATED";

    public static final String APP_FLOWMAP_FULLSCREEN = "APP_FLOWMAP_FULLSCREEN";

    /**
     * New keys that keep the value equal to the identifier stay distinct from every other value,
     * because the compiler rejects duplicate field names.
     */
    public static final String APP_ROOT_CAUSE_ANALYSIS_MODAL = "APP_ROOT_CAUSE_ANALYSIS_MODAL";




}
