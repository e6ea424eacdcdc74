package com.appdynamics.dbmon.api.es;

/**
 * Field names for the Event Service Explain Plan Details event type
 */
public interface ExplainPlanField {
    String QUERY_ID = "query-id";
    String SERVER_ID = "server-id";
    String PLAN_HASH = "plan-hash";
    String TIMESTAMP = "eventTimestamp";
    /**
     * The stored key is execution-count, which differs from the constant's name.
     */
    String NUMBER_OF_EXECUTIONS = "execution-count";
    String ELAPSED_TIME = "elapsed-time";
}
