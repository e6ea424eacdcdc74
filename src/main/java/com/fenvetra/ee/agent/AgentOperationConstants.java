/*
 * Collects the string keys and names used for agent operation actions: identifiers, thread dump
 * and local script parameters, environment variable names, JMX action keys and message formats.
 * Fields in an interface are implicitly public, static and final, so entries written with only
 * "final" or with no modifier are constants just like the rest.
 */
package com.fenvetra.ee.agent;

public interface AgentOperationConstants {
    public final String APP_AGENT_OPERATION_ACTION = "app_agent_operation";
    public static final String EVENT_GUID = "event-guid";
    public static final String RSD_GUID = "rsd-guid";
    public static final String ACTION_GUID = "action-guid";
    public static final String NODE_ID = "node-id";
    public static final String POLICY_ID = "policy-id";

    public static final String OPERATION_THREAD_DUMP = "OPERATION_THREAD_DUMP";
    public static final String NUMBER_OF_THREAD_DUMP_SAMPLES = "number-of-thread-dump-samples";
    public static final String THREAD_DUMP_SAMPLING_INTERVAL_IN_MILLIS = "thread-dump-sampling-interval-in-millis";
    public static final String SCRIPT_PATH_KEY = "script-path";
    public static final String SCRIPT_ARGS_KEY = "script-args";
    public static final String TIMEOUT_IN_MINUTES_KEY = "timeout-in-minutes";
    public static final String LOG_PATHS_TO_CAPTURE_KEY = "log-paths-to-capture";
    public static final String OPERATION_LOCAL_SCRIPT = "run-local-script";

    /**
     * Prefix for the environment variable names below; for example APP_ID becomes "ENV_APP_ID" and
     * EN_TIME becomes "ENV_EVENT_TIME".
     */
    public static final String ENV_VAR_PREFIX = "ENV_";
    final String APP_ID = ENV_VAR_PREFIX + "APP_ID";
    final String APP_NAME = ENV_VAR_PREFIX + "APP_NAME";
    final String EN_TIME = ENV_VAR_PREFIX + "EVENT_TIME";
    final String PRIORITY = ENV_VAR_PREFIX + "PRIORITY";
    final String SEVERITY = ENV_VAR_PREFIX + "SEVERITY";
    final String EN_ID = ENV_VAR_PREFIX + "EVENT_ID";
    final String EN_TYPE = ENV_VAR_PREFIX + "EVENT_TYPE";
    final String ENVIRONMENT = ENV_VAR_PREFIX + "ENVIRONMENT";
    final String SYSTEM_PROPERTIES = ENV_VAR_PREFIX + "SYSTEM_PROPERTIES";
    final String STARTUP_OPTIONS = ENV_VAR_PREFIX + "STARTUP_OPTIONS";
    final String METAINFO = ENV_VAR_PREFIX + "METAINFO";
    final String AFFECTED_ENTITY = ENV_VAR_PREFIX + "AFFECTED_ENTITY";
    public static final String CAPTURE_SCRIPT_OUTPUT_KEY = "capture-script-output";
    /**
     * Literal placeholder text, kept with its braces and dollar sign exactly as written.
     */
    public static final String MACHINE_AGENT_MARKER = "${machine.agent.directory}";
    public static final String EXIT_CODE = "exit-code";
    /**
     * Holds the same string as OPERATION_LOCAL_SCRIPT, so either constant matches
     * "run-local-script".
     */
    public static final String ACTION_NAME = "run-local-script";
    public static final String LOG_PATHS_NOT_FOUND_KEY = "log-paths-not-found";
    public static final String SCRIPT_OUTPUT_HEADER = "script-output-header";
    public static final String OPERATION_ID = "operation-id";
    public static final String MACHINE_AGENT_JAIL = "local-scripts";
    /**
     * The five JMX keys that follow are implicit public constants although they carry only
     * "final".
     */
    final String MBEAN = "jmx-action-mbean-name";
    final String ATTRIBUTE = "jmx-action-attribute-name";
    final String JMX_OPERATION_NAME = "jmx-action-operation";
    final String JMX_OPERATION_VALUE = "jmx-action-operation-value";
    final String JMX_OPERATION_RESULT = "jmx-operation-result";
    public static final String FILE_UPLOAD_REQUEST_NAME = "File Upload Request";
    /**
     * Same value as OPERATION_ID; both resolve to "operation-id".
     */
    public static final String PARAM_OPERATION_ID = "operation-id";
    public static final String PARAM_ACTION = "action";
    public static final String ACTION_STATUS = "execute-action-status";
    /**
     * Ends with a period, so a name appended to it forms a dotted name under this prefix.
     */
    public static final String RUNBOOK_LOG_CONTEXT = "com.fenvetra.ops.runbook.";
    /**
     * Format string with two %s slots, filled in order with the config name and then its value.
     */
    public static final String CONFIG_ERROR_MSG_name_value = "Invalid action config [name,value]=[%s,%s]";
}
