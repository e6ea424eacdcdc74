package com.fenvetra.ee.controller.beans;

/**
 * Metric path prefixes for mobile internal metrics, with and without the
 * trailing separator.
 */
public class MobileInternalMetricConstants {

    /**
     * Root of the mobile internal metric paths, without the trailing separator.
     */
    public static final String MOBILE_INTERNAL_METRICS_PREFIX_TRIMMED = "MOBILE";

    /**
     * Root of the mobile internal metric paths, with the trailing separator.
     */
    public static final String MOBILE_INTERNAL_METRICS_PREFIX = MOBILE_INTERNAL_METRICS_PREFIX_TRIMMED + "|";

    /**
     * Path segment for global mobile internal metrics.
     */
    public static final String GLOBAL = "Global";

    /**
     * Path segment for per-application mobile internal metrics.
     */

    public static final String APPS = "Apps";

    /**
     * Prefix of global mobile internal metric paths.
     */

    public static final String GLOBAL_PREFIX_TRIMMED = MOBILE_INTERNAL_METRICS_PREFIX_TRIMMED
                                                       + "|"
                                                       + GLOBAL;
    /**
     * Example: GLOBAL_PREFIX is "MOBILE|Global|" and GLOBAL_PREFIX_TRIMMED is "MOBILE|Global".
     */
    public static final String GLOBAL_PREFIX = GLOBAL_PREFIX_TRIMMED + "|";

    /**
     * Prefix of per-application mobile internal metric paths.
     */

    public static final String APPS_PREFIX_TRIMMED = MOBILE_INTERNAL_METRICS_PREFIX_TRIMMED
                                                       + "|"
                                                       + APPS;
    /**
     * APPS_PREFIX is "MOBILE|Apps|". Prefix checks with the trailing separator do not match a
     * sibling path such as "MOBILE|AppsX".
     */
    public static final String APPS_PREFIX = APPS_PREFIX_TRIMMED + "|";
}
