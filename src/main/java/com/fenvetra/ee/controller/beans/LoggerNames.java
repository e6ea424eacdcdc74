/*
 * Holds string constants for logger names, grouped by area under short comments. Nearly every
 * value is a dotted path that begins with the SINGULARTIY value. A value equal to another plus a
 * dot and more segments is therefore a child name of it. The class has no state or methods, and
 * callers read the constants directly.
 */
package com.fenvetra.ee.controller.beans;

public final class LoggerNames {
    // Category loggers
    public static final String SINGULARTIY = "com.appdynamics";
    // UI logger
    public static final String AUDIT_LOGGING = "com.appdynamics.AUDIT.LOGGING";
    // Metric Store stuff
    public static final String METRICS_WRITE = "com.appdynamics.METRICS.WRITE";
    /**
     * METRICS_READ and METRICS_WRITE share the METRICS segment, so both sit under a METRICS parent
     * name that has no constant of its own here.
     */
    public static final String METRICS_READ = "com.appdynamics.METRICS.READ";
    public static final String SNAPSHOTS_WRITE = "com.appdynamics.SNAPSHOTS.WRITE";
    public static final String SNAPSHOTS_READ = "com.appdynamics.SNAPSHOTS.READ";
    /**
     * The process snapshot names sit under a PROCESS segment rather than SNAPSHOTS, so they are
     * not children of the SNAPSHOTS read and write names.
     */
    public static final String PROCESS_SNAPSHOTS_WRITE = "com.appdynamics.PROCESS.SNAPSHOTS.WRITE";
    public static final String PROCESS_SNAPSHOTS_READ = "com.appdynamics.PROCESS.SNAPSHOTS.READ";
    public static final String EVENTS_WRITE = "com.appdynamics.EVENTS.WRITE";
    /**
     * Although placed among the events constants, this value lives under JMX and shares no parent
     * with them below the root.
     */
    public static final String JMX_CONFIG = "com.appdynamics.JMX.CONFIG";
    public static final String EVENTS_READ = "com.appdynamics.EVENTS.READ";
    /**
     * The DIS names add a segment after EVENTS, so they share the EVENTS parent path with
     * EVENTS_READ and EVENTS_WRITE.
     */
    public static final String EVENTS_DIS_READ = "com.appdynamics.EVENTS.DIS.READ";
    public static final String EVENTS_DIS_WRITE = "com.appdynamics.EVENTS.DIS.WRITE";      
    public static final String SNAPSHOTS_DIS_READ = "com.appdynamics.SNAPSHOTS.DIS.READ";
    public static final String SNAPSHOTS_DIS_WRITE = "com.appdynamics.SNAPSHOTS.DIS.WRITE";
    public static final String INCIDENTS_WRITE = "com.appdynamics.INCIDENTS.WRITE";
    public static final String RULE_PROCESSING = "com.appdynamics.RULES.PROCESSING";
    public static final String EVENT_PROCESSING = "com.appdynamics.EVENTS.PROCESSING";
    public static final String SNOOZES = "com.appdynamics.SNOOZE.PROCESSING";
    /**
     * The AGENT value is the parent path of the agent loggers listed further down, apart from
     * EVENTS_FILE_MANAGER.
     */
    public static final String AGENT = "com.appdynamics.AGENT";
    public static final String APPLICATION = "com.appdynamics.APPLICATION";
    public static final String BUSINESS_TRANSACTIONS = "com.appdynamics.BTS";
    public static final String INFO_POINTS = "com.appdynamics.IPS";
    public static final String ORCHESTRATION_ENGINE = "com.appdynamics.ORCHESTRATION.ENGINE";
    public static final String ORCHESTRATION_AGENT_CONTROL = "com.appdynamics.ORCHESTRATION.AGENTCONTROL";
    /**
     * The top summary read and write names nest under TOP.SUMMARY.STATS, while
     * TOP_SUMMARY_STATS_UPLOAD sits under the AGENT path instead.
     */
    public static final String TOP_SUMMARY_STATS_WRITE = "com.appdynamics.TOP.SUMMARY.STATS.WRITE";
    public static final String TOP_SUMMARY_STATS_READ = "com.appdynamics.TOP.SUMMARY.STATS.READ";
    public static final String AUTOMATION_SERVICE = "com.appdynamics.AUTOMATION";

    // Agent loggers
    public static final String METRICS_REGISTRATION = "com.appdynamics.AGENT.METRICS_REGISTRATION";
    /**
     * Agent names use underscores inside the last segment, so for example METRICS_REGISTRATION is
     * one level below AGENT, not two.
     */
    public static final String BASELINE_CACHE = "com.appdynamics.AGENT.BASELINE_CACHE";
    public static final String METRICS_UPLOAD = "com.appdynamics.AGENT.METRICS_UPLOAD";
    public static final String BT_REGISTRATION = "com.appdynamics.AGENT.BT_REGISTRATION";
    public static final String EVENTS_UPLOAD = "com.appdynamics.AGENT.EVENTS_UPLOAD";
    public static final String SNAPSHOTS_UPLOAD = "com.appdynamics.AGENT.SNAPSHOTS_UPLOAD";
    public static final String TOP_SUMMARY_STATS_UPLOAD = "com.appdynamics.AGENT.TOP_SUMMARY_STATS_UPLOAD";
    public static final String AGENT_CONFIGURATION = "com.appdynamics.AGENT.AGENT_CONFIGURATION";
    public static final String AGENT_POLLING = "com.appdynamics.AGENT.AGENT_POLLING";
    public static final String BACKEND_RESOLUTION_CONFIGURATION = "com.appdynamics.AGENT.BACKEND_CONFIGURATION";
    /**
     * Despite following the agent group, this value is under EVENTS rather than AGENT.
     */
    public static final String EVENTS_FILE_MANAGER = "com.appdynamics.EVENTS.FILE.MANAGER";

    /**
     * BLITZ_PLUGIN joins with an underscore and BLITZ_REGISTRATION with a dot, so the plugin name
     * is not a parent of the registration name.
     */
    public static final String BLITZ_PLUGIN = "com.appdynamics.BLITZ_PLUGIN";
    public static final String BLITZ_REGISTRATION = "com.appdynamics.BLITZ.REGISTRATION";
    
    // Machine Agent stuff
    public static final String MACHINE_SNAPSHOTS_READ = "com.appdynamics.MACHINE.SNAPSHOTS.READ";
    /**
     * The machine snapshot names nest under MACHINE.SNAPSHOTS, separate from the other snapshot
     * paths.
     */
    public static final String MACHINE_SNAPSHOTS_WRITE = "com.appdynamics.MACHINE.SNAPSHOTS.WRITE";
    public static final String MACHINE_SNAPSHOTS_UPLOAD = "com.appdynamics.MACHINE.SNAPSHOTS.UPLOAD";
    
    // Eventsvc
    public static final String EVENTSVC_API = "com.appdynamics.EVENTSVC.API";
    
    // DB Agent stuff
    public static final String DB_AGENT                       = "com.appdynamics.DB_AGENT";
    /**
     * Each of these extends the DB_AGENT value with a dot, making DB_AGENT their common parent
     * name.
     */
    public static final String DB_AGENT_ENTITY_REGISTRATION   = "com.appdynamics.DB_AGENT.ENTITY_REGISTRATION";
    public static final String DB_AGENT_UPLOAD_WAIT_TIMES     = "com.appdynamics.DB_AGENT.UPLOAD_WAIT_TIMES";
    public static final String DB_AGENT_UPLOAD_QUERY_STATS    = "com.appdynamics.DB_AGENT.UPLOAD_QUERY_STATS";
    public static final String DB_AGENT_UPLOAD_BLOCK_STATES   = "com.appdynamics.DB_AGENT.UPLOAD_BLOCK_STATES";
    public static final String DB_AGENT_UPLOAD_BUCKET_STATS   = "com.appdynamics.DB_AGENT.UPLOAD_BUCKET_STATS";
    public static final String DB_AGENT_REQUEST_CONFIGS       = "com.appdynamics.DB_AGENT.REQUEST_CONFIGS";
    
 // Deployer stuff
    public static final String DEPLOYER                                               = "com.appdynamics.DEPLOYER";
    /**
     * DEPLOYER_ENV is the only child of DEPLOYER; the constants after it are direct children of
     * the root despite sharing this group.
     */
    public static final String DEPLOYER_ENV                                           = "com.appdynamics.DEPLOYER.ENV";
    public static final String APPLICATION_COMPONENT_MANAGER_BEAN                     = "com.appdynamics.APPLICATION_COMPONENT_MANAGER_BEAN";
    public static final String BACKEND_METRIC_RESOLUTION_SERVICE                      = "com.appdynamics.BACKEND_METRIC_RESOLUTION_SERVICE";
    public static final String APPLICATION_BUSINESS_TRANSACTION_CONFIGURATION_MANAGER_BEAN = "com.appdynamics.APPLICATION_BUSINESS_TRANSACTION_CONFIGURATION_MANAGER_BEAN";
    public static final String BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN                = "com.appdynamics.BACKEND_MATCH_POINT_CONFIG_MANAGER_BEAN";
    public static final String TASK_MANAGER_BEAN ="com.appdynamics.TASK_MANAGER_BEAN";
    public static final String NODE_DELETE_SERVICE="com.appdynamics.NODE_DELETE_SERVICE";
    public static final String BACKEND_SERVICE = "com.appdynamics.BACKEND_SERVICE";
    // Product specific loggers
    public static final String APM = "com.appdynamics.APM";
    /**
     * The product names are single segments directly under the root, so they are siblings of the
     * area names above, not parents.
     */
    public static final String SIM = "com.appdynamics.SIM";
    public static final String RCA = "com.appdynamics.RCA";
    public static final String UA = "com.appdynamics.UA";
    public static final String NETVIZ = "com.appdynamics.NETVIZ";
 // Action stuff
    public static final String ACTION_EXECUTION = ".ACTION.EXECUTION";
    /**
     * This is a full root-prefixed name, a direct child of the root, even though it follows the
     * action comment.
     */
    public static final String APP_FLOWMAP_QUERY_SCAFFOLD = "com.appdynamics.APP_FLOWMAP_QUERY_SCAFFOLD";

}
