/*
 * Central table of the upper bounds used by bounded collections, one int constant per collection
 * field, plus the default policy applied when a bound is exceeded. Every member is a static final
 * initialised with a constant expression, so Java inlines the values into the classes that read
 * them. After a change, those dependent classes must be recompiled for the new value to take
 * effect.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 *This class will track all of the upper bounds we put on
 * our collections throughout the agent. The Name of the constant
 * will follows under the format [collection classname]_[name-of-field]_LIMIT
 *
 */
public class BoundedCollectionLimits
{

    /**
     * The thread dump sample bound is 200, smaller than most of the collection bounds below.
     */
    public static final int ASYNC_THREAD_DUMP_TASK_HANDLER_THREAD_DUMP_SAMPLES_LIMIT = 200;

    public static final int SNAPSHOT_QUEUE_SNAPSHOTS_LIMIT = 500;

    public static final int BT_LOGGER_DISCOVERED_BTS_LIMIT = 500;

    public static final int BT_LOGGER_EXCLUDED_BTS_LIMIT = 500;

    public static final int BT_LOGGER_DROPPED_BTS_LIMIT = 500;

    /**
     * The registry overflow bound and the blacklisted bound are separate values, 2000 and 1000, so
     * each must be changed on its own.
     */
    public static final int BUSINESS_TRANSACTION_REGISTRY_OVERFLOW_TRANSACTIONS_LIMIT = 2000;

    public static final int BUSINESS_TRANSACTION_REGISTRY_BLACKLISTED_TRANSACTIONS_LIMIT = 1000;

    public static final int ERROR_HANDLER_ERROR_OBJECTS_LIMIT = 2000;

    public static final int REMOTE_ACTOR_OBJECTS_LIMIT = 2000;

    public static final int ERROR_HANDLER_THREAD_ERROR_OBJECTS_LIMIT = 2000;

    /**
     * The NEW_ variants are distinct constants from their non-prefixed counterparts. This one is
     * 2000, while the one at TRANSACTION_DELEGATE_INTERNAL_DISABLED_TRANSACTIONS_LIMIT is 5000, so
     * changing one does not change the other.
     */
    public static final int NEW_TRANSACTION_DELEGATE_INTERNAL_DISABLED_TRANSACTIONS_LIMIT = 2000;

    public static final int NEW_TRANSACTION_ID_MANAGER_TX_IDENTIFIER_TO_CTC_LIMIT = 2000;

    public static final int NEW_TRANSACTION_WATCHMAN_MONITORED_TRANSACTIONS_LIMIT = 10000;

    public static final int TRANSACTION_ID_MANAGER_TRANSACTION_ID_TO_ORIGINATING_CTC_MAP_LIMIT = 10000;

    public static final int TRANSACTION_MONITOR_HELPER_LS_FORKED_JOB_INSTANCES_LIMIT = 10000;

    public static final int TRANSACTION_MONITOR_HELPER_LS_FORKED_INSTANCES_LIMIT = 10000;

    /**
     * The value is 1.
     */
    public static final int TRANSACTION_RESOLVER_MATCHED_NAMES_LIMIT = 1;

    public static final int BT_PERFORMANCE_DATA_HOLDER_REGISTERED_EXIT_CALL_AGGREGATORS_LIMIT = 5000;

    public static final int BT_PERFORMANCE_DATA_HOLDER_UNREGISTERED_EXIT_CALL_AGGREGATORS_LIMIT = 5000;

    public static final int TRANSACTION_DELEGATE_INTERNAL_DISABLED_TRANSACTIONS_LIMIT = 5000;

    public static final int TRANSACTION_WATCHMAN_MONITORED_TRANSACTIONS_LIMIT = 10000;

    public static final int MULTI_THREADED_TRANSACTION_CORRELATION_MAP_LIMIT = 10000;

    public static final int SLOW_AND_STALL_REQUEST_MONITOR_INFLIGHT_TRANSACTIONS_LIMIT = 2000;

    /**
     * The three error detail bounds, for ids, errors and stack traces, are each 40 and are set
     * independently.
     */
    public static final int ERROR_DETAIL_ERROR_IDS_LIMIT = 40;

    public static final int ERROR_DETAIL_ERROR_LIMIT = 40;

    public static final int ERROR_DETAIL_STACK_TRACES_LIMIT = 40;

    public static final int ENTRY_SNAPSHOT_GUIDS_LIMIT = 1000;

    public static final int CRC_AUTOPURGE_QUEUE_LIMIT = 500;

    public static final int ERROR_PROCESSOR_NON_STACK_TRACE_ERROR_LIMIT = 5000;

    public static final int TRANSACTION_REGISTRY_ALL_REGISTERED_TRANSACTIONS_LIMIT = 2500;

    public static final int TRANSACTION_REGISTRY_REMOTE_REGISTERED_TRANSACTIONS_LIMIT = 2000;

    /**
     * This is the only member that is not an int.
     */
    public static final BoundsPolicy DEFAULT_BOUNDS_POLICY = BoundsPolicy.WARN_IF_BOUND_EXCEEDED;

    public static final int TRANSIENT_BT_LIMIT = 2000;

    /**
     * These constants carry a DEFAULT suffix, unlike the hard bounds above.
     */
    public static final int TRANSIENT_URL_CAPTURE_LIMIT_DEFAULT = 1000;

    public  static final int MAX_INTROSPECTION_DATA_LIMIT_DEFAULT = 200;

    public  static final int MAX_INTROSPECTION_PROFILE_DATA_LIMIT_DEFAULT = 200;

    /**
     * This is a per-operation ceiling of 1000 introspection records, separate from the 200-record
     * defaults above it.
     */
    public static final int INTROSPECTION_RECORDS_HARD_LIMIT_PER_OPERATION = 1000;

    public static final int CROSS_APP_METRIC_REPORTER_LIMIT = 50;

    public static final int CONFIGURATION_CONTEXT_REREGISTRATION_EVENT_LIMIT = 5;

    public static final int HOTSPOT_SNAPSHOTS_LIMIT = 1000;

    public static final int ASYNC2_CONCURRENT_TRANSACTION_LIMIT = 500;

    public static final int AKKA_METRICS_AGGREGATORS_LIMIT = 2000;

}
