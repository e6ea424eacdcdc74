/*
 * Holds string keys for app agent config requests and adds them to the keys it inherits, so code
 * can reach both sets through this one class name. Many data keys come paired with a matching
 * "-timestamp" key, for example "data-gatherer-config" with "data-gatherer-config-timestamp".
 * Senders and readers must use the exact strings, since most keys are lower-case and hyphenated
 * but several are not.
 */
package com.fenvetra.ee.rest.controller.request.spi;

/** Additional request keys used for app agent config requests. */
public class AppAgentConfigRequestConstants extends AppAgentRequestConstants {
    
    /**
     * Operation status and info keys; the info key has its own timestamp key.
     */
    public static final String APP_AGENT_OPERATION_STATUS_PROP               = "app-agent-operation-status";
    public static final String APP_AGENT_OPERATION_INFO_PROP                 = "app-agent-operation-info";
    public static final String APP_AGENT_OPERATION_INFO_TIMESTAMP_PROP       = "app-agent-operation-info-timestamp";
    /**
     * The diagnostic, memory and cache info keys below each pair with a "-timestamp" partner.
     */
    public static final String APPLICATION_DIAGNOSTIC_DATA_INFO_TIMESTAMP_PROP = "application-diagnostic-data-info-timestamp";
    public static final String APPLICATION_DIAGNOSTIC_DATA_INFO_PROP         = "application-diagnostic-data-info";
    public static final String MEMORY_CONFIGURATION_INFO_PROP                = "memory-configuration-info";
    public static final String CACHE_CONFIGURATION_INFO_PROP                = "cache-configuration-info";
    public static final String MEMORY_CONFIGURATION_INFO_TIMESTAMP_PROP      = "memory-configuration-info-timestamp";
    public static final String CACHE_CONFIGURATION_INFO_TIMESTAMP_PROP      = "cache-configuration-info-timestamp";
    /**
     * The custom exit point definitions have two variants, global and tier-scoped, each with its
     * own data key and timestamp key.
     */
    public static final String CUSTOM_EXIT_POINT_DEFINITION_TIMESTAMP_PROP   = "custom-exit-point-definition-timestamp";
    public static final String TIER_VS_CUSTOM_EXIT_POINT_DEFINITION_TIMESTAMP_PROP   = "tier-vs-custom-exit-point-definition-timestamp";
    public static final String CUSTOM_EXIT_POINT_DEFINITIONS				 = "custom-exit-point-definitions";
    public static final String TIER_VS_CUSTOM_EXIT_POINT_DEFINITIONS		 = "tier-vs-custom-exit-point-definitions";

    /**
     * The constant name and the string value can differ; NODE_UNIQUE_ID, for example, holds
     * "node-unique-local-id".
     */
    public static final String PIGGYBACK_OBJECT                              = "piggyback-object";
    public static final String MOVE_NODE_TICKET                              = "move-node-ticket";
    public static final String NODE_UNIQUE_ID                              = "node-unique-local-id";
    public static final String INITIAL_AGENT_REGISTRATION_ATTEMPT 			 = "initial-agent-registration-attempt";
    public static final String NUMBER_OF_LICENSE_UNITS 						 = "number-of-license-units";

    /**
     * A single key with no timestamp partner in this class.
     */
    public static final String BT_RULE_SNAPSHOT_INFO                                = "bt-rule-snapshot-info";

    /**
     * Three gatherer configs, each with a config key and a matching timestamp key.
     */
    public static final String DATA_GATHERER_CONFIG							= "data-gatherer-config";
    public static final String DATA_GATHERER_CONFIG_TIMESTAMP				= "data-gatherer-config-timestamp";
    public static final String ANALYTICS_DATA_GATHERER_CONFIG							= "analytics-data-gatherer-config";
    public static final String ANALYTICS_DATA_GATHERER_CONFIG_TIMESTAMP				= "analytics-data-gatherer-config-timestamp";
    public static final String INFO_POINT_GATHERER_CONFIG					= "info-point-gatherer-config";
    public static final String INFO_POINT_GATHERER_CONFIG_TIMESTAMP				= "info-point-gatherer-config-timestamp";
    
    /**
     * Timestamp partner for BACKGROUND_TRANSACTIONS, which is declared further down.
     */
    public static final String BACKGROUND_TRANSACTIONS_TIMESTAMP				= "background-transactions-timestamp";

    /**
     * Upper-case with an underscore, unlike the hyphenated keys around it, so it must be matched
     * exactly as written.
     */
    public static final String NODE_PROPERTIES = "NODE_PROPERTIES";
    public static final String FORCE_AGENT_REGISTRATION = "force-agent-registration";
    
    /**
     * Application, component and component node names, each under a separate key.
     */
    public static final String APPLICATION_NAME                  = "application-name";
    public static final String APPLICATION_COMPONENT_NAME        = "application-component-name";
    public static final String APPLICATION_COMPONENT_NODE_NAME   = "application-component-node-name";

    /**
     * Agent and process environment keys.
     */
    public static final String AGENT_VERSION = "agent-version";
    public static final String VM_STARTUP_OPTIONS = "vm-startup-options";
    public static final String VM_SYSTEM_PROPERTIES = "vm-system-properties";
    public static final String ENVIRONMENT_VARIABLES = "environment-variables";
    public static final String NODE_META_INFO = "node-meta-info";
    public static final String BACKGROUND_TRANSACTIONS = "background-transactions";
    public static final String DELETED_ENTITIES = "deleted-entities";

    /**
     * Mixed-case value, so a lower-case hyphenated form of this key would not match.
     */
    public static final String PROCESS_ID = "ProcessID";

    /**
     * A dotted key, not a hyphenated one.
     */
    public static final String IPADDRESSES = "appdynamics.ip.addresses";
    
    public static final String PROCESS_SNAPSHOT_REQUESTS = "process-snapshot-requests";
    
    /**
     * A camel-case value.
     */
    public static final String SUPPORTS_DEV_MODE = "supportsDevMode";
    
    /**
     * The analytics and log GUID injection keys each have a timestamp key below, but the names of
     * the two timestamp keys follow different patterns.
     */
    public static final String ANALYTICS_ENABLED_TRANSACTIONS = "analytics-enabled-transactions";
    public static final String LOG_GUID_INJECTION_ENABLED_TRANSACTIONS = "log-guid-injection-enabled-transactions";
    public static final String ANALYTICS_ENABLED_TRANSACTIONS_TIMESTAMP	= "analytics-enabled-transactions-timestamp";
    public static final String LOG_GUID_INJECTION_TIMESTAMP	= "log-guid-injection-timestamp";
    
    public static final String CROSS_APP_RESOLUTION_ENABLED = "cross-app-resolution-enabled";
    /**
     * An alias holding the same string as CROSS_APP_RESOLUTION_ENABLED, so either name reads and
     * writes the same entry.
     */
    public static final String FEDERATED_APP_RESOLUTION_ENABLED = CROSS_APP_RESOLUTION_ENABLED;
    
    /**
     * Flag-style keys declared last in the class.
     */
    public static final String FORCE_MARK_NODE_HISTORICAL = "force-mark-node-historical"; 
    
    public static final String AGENT_DISABLED = "agent-disabled";
}
