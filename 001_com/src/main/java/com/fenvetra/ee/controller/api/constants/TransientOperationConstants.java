package com.fenvetra.ee.controller.api.constants;

/**
 * Names of transient (live) sessions and of the operations sent to agents in them.
 */
public final class TransientOperationConstants
{
    private TransientOperationConstants()
    {
    }

    public enum SESSION_TYPE
    {
        BT_DISCOVERY,
        LIVE_MODE,
        LOGS,
        METRIC_STREAM
    }

    public enum OPERATIONS
    {
        START_SESSION,
        END_SESSION,
        OPERATION_GET_DISCOVERED_TRANSACTIONS,
        OPERATION_GET_TRANSACTION_SNAPSHOT_DATA,
        OPERATION_GET_UNINSTRUMENTED_TRAFFIC,
        LOGS_TAIL_LOG,
        METRIC_STREAM
    }
}
