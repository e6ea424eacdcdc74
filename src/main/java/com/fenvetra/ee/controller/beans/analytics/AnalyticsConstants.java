/*
 * Shared analytics values: client timeout property names with their defaults, app name prefixes,
 * license unit sizes, and the event-type regex patterns for each license module. Interface fields
 * are implicitly public static final, including the string arrays, whose elements can still be
 * changed.
 */
package com.fenvetra.ee.controller.beans.analytics;

import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import org.apache.commons.lang.StringUtils;

public interface AnalyticsConstants {

    public static final char separator = '|';

    // properties
    public static final String PROP_ANALYTICS_CLIENT_SOCKET_TIMEOUT = "com.appdynamics.analytics.client.socketTimeoutMillis";
    public static final int DEFAULT_ANALYTICS_CLIENT_SOCKET_TIMEOUT = 600000; // 10 minutes
    public static final String PROP_ANALYTICS_CLIENT_CONNECT_TIMEOUT = "com.appdynamics.analytics.client.connectionTimeoutMillis";
    public static final int DEFAULT_ANALYTICS_CLIENT_CONNECT_TIMEOUT = 30000; // 30 seconds

    public static final String NAME_ANALYTICS_APP_NAME_PREFIX = "AppDynamics Analytics-";
    /**
     * Lowercased once with the default locale, so name checks can lowercase their input the same
     * way and compare prefixes case-insensitively.
     */
    public static final String NAME_ANALYTICS_APP_NAME_PREFIX_LOWER_CASE = NAME_ANALYTICS_APP_NAME_PREFIX.toLowerCase();

    public static final String ANALYTICS_APP_ALERT_DISPLAY_NAME = "Analytics Metrics";

    public static final String TRANSACTION_EVENT_TYPE_REGEX = "biz_txn_v.*", CUSTOM_EVENT_TYPE_REGEX = "custom_.*";

    /**
     * These arrays are read by the joins below while the interface is being initialized, so they
     * must stay declared above them.
     */
    static String[] transactionEvents = {TRANSACTION_EVENT_TYPE_REGEX, CUSTOM_EVENT_TYPE_REGEX};

    static String[] mobileEvents = {"MobileSnapshot", "MobileCrashReport", "MobileSessionRecord", "MobileNonFatalIssueRecord"};

    static String[] browserEvents = {"BrowserRecord", "SessionRecord"};

    // list of events associated with license module
    public static final String LOG_ANALYTICS_EVENTS = "log_v.*";


    /**
     * Joins the patterns into one alternation, giving "biz_txn_v.*|custom_.*", which matches
     * either kind of event type.
     */
    public static final String TRANSACTION_ANALYTICS_EVENTS = StringUtils.join(transactionEvents, '|');
    /**
     * Gives "MobileSnapshot|MobileCrashReport|MobileSessionRecord|MobileNonFatalIssueRecord".
     */
    public static final String MOBILE_ANALYTICS_EVENTS = StringUtils.join(mobileEvents, '|');
    public static final String BROWSER_ANALYTICS_EVENTS = StringUtils.join(browserEvents, '|');
    /**
     * ImmutableBiMap requires both keys and values to be unique, so two modules with the same
     * pattern string would fail at class initialization; the inverse view maps a pattern back to
     * its module.
     */
    public static final BiMap<LicenseModuleType, String> LICENSE_SPECIFIC_EVENTS = ImmutableBiMap.
            of(
                    LicenseModuleType.LOG_ANALYTICS, LOG_ANALYTICS_EVENTS
                    , LicenseModuleType.TRANSACTION_ANALYTICS, TRANSACTION_ANALYTICS_EVENTS
                    , LicenseModuleType.BROWSER_ANALYTICS, BROWSER_ANALYTICS_EVENTS
                    , LicenseModuleType.MOBILE_ANALYTICS, MOBILE_ANALYTICS_EVENTS
            );

    public static final long DEFAULT_DATA_RETENTION_PERIOD_DAYS = 90;

    // license unit constants
    public static final long DEFAULT_BYTES_PER_LOG_UNIT = 5368709120L; // 5 gig log units by default
    public static final String PROP_ANALYTICS_BYTES_PER_LOG_UNIT = "appdynamics.analytics.license.log.bytesperunit";

    public static final long DEFAULT_DOCS_PER_DOCUMENT_UNIT = 1000000L; // 1 million docs per document unit
    public static final String PROP_ANALYTICS_DOCS_PER_DOCUMENT_UNIT = "appdynamics.analytics.license.document.docsperunit";

    public static final String DISABLE_ALL_LOCAL_LOG_SOURCE_COLLECTION_CONFIGURATION_KEY = "DISABLE_ALL_LOCAL_LOG_SOURCES";

}
