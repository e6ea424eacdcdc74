/*
 * Holds constant metric paths for cache statistics, as pipe-separated hierarchy segments under one
 * JVM cache root.
 */
package com.fenvetra.ee.controller.beans;

public interface BeanCacheSizesMetricNames {
    /**
     * Each name below writes this root out in full instead of concatenating the constant, so
     * editing the prefix alone does not rename the other metrics.
     */
    public static final String METRIC_NAME_PREFIX = "JVM|Caches|";

    public static final String METRIC_NAME_AGENT_CACHE_SIZE = "JVM|Caches|Agent Configurations|Cache Size";
    public static final String METRIC_NAME_AGENT_CACHE_NUM_PROPERTIES = "JVM|Caches|Agent Configurations|Num Properties";

    public static final String METRIC_NAME_BACKEND_CACHE_SIZE = "JVM|Caches|Backends|Cache Size";
    /**
     * The constant name is used as spelled, and its value matches the other Backends entry.
     */
    public static final String METRIC_NAME_BACKNED_CACHE_NUM_PROPERTIES = "JVM|Caches|Backends|Num Properties";

    public static final String METRIC_NAME_ADD_USED_TIME_CACHE_SIZE = "JVM|Caches|ADD Used Times|Cache Size";
    /**
     * Pairs with the size metric above under the same ADD Used Times node.
     */
    public static final String METRIC_NAME_ADD_USED_TIME_CACHE_OVERFLOW = "JVM|Caches|ADD Used Times|Cache Overflow";

    /**
     * These four share the Agent Configurations node with the two agent metrics above, so they
     * report in the same metric-tree folder.
     */
    public static final String METRIC_NAME_AGENT_BACKEND_RESOLUTION_CONFIGURATION_CACHE_SIZE = "JVM|Caches|Agent Configurations|Backend Resolution Cache Size";
    public static final String METRIC_NAME_AGENT_BUSINESS_TRANSACTION_CONFIGURATION_CACHE_SIZE = "JVM|Caches|Agent Configurations|Business Transaction Cache Size";
    public static final String METRIC_NAME_AGENT_MATCH_POINT_CONFIGURATION_CACHE_SIZE = "JVM|Caches|Agent Configurations|Match Point Cache Size";
    public static final String METRIC_NAME_AGENT_NON_ORIGINATING_BUSINESS_TRANSACTION_CONFIG_CACHE_SIZE = "JVM|Caches|Agent Configurations|Non Originating Business Transaction Cache Size";

}
