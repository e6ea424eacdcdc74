/*
 * Builds and recognizes the names given to an account's analytics app, tier, node and machine from
 * the account id. For example, account 42 gives "AppDynamics Analytics-42", "analytics-tier-42",
 * "analytics-node|42" and "analytics-machine|42". The app check ignores case, while the tier and
 * node checks are case-sensitive, and every check returns false for null.
 */
package com.fenvetra.ee.controller.beans.analytics;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;

public final class AnalyticsNameUtils {
    private AnalyticsNameUtils() {
    }

    public static String getAnalyticsAppNameForAccountId(long id) {
            return AnalyticsConstants.NAME_ANALYTICS_APP_NAME_PREFIX + id;
        }

    public static boolean isAnalyticsAppName(String appName) {
        // Both sides are lowercased, so "appdynamics analytics-7" also matches.
        return appName != null && appName.toLowerCase().startsWith(AnalyticsConstants.NAME_ANALYTICS_APP_NAME_PREFIX_LOWER_CASE);
    }

    public static Optional<String> getAnalyticsMetricAlertNameIfAnalyticsApp(String appName, EntityType entityType) {
        // Both conditions must hold: an analytics-named entity of any other type gets absent.
        if (EntityType.APPLICATION == entityType && AnalyticsNameUtils.isAnalyticsAppName(appName)) {
            return Optional.of(AnalyticsConstants.ANALYTICS_APP_ALERT_DISPLAY_NAME);
        }
        return Optional.absent();
    }

    public static String getAnalyticsTierNameForAccountId(long id) {
        return "analytics-tier-" + id;
    }

    public static boolean isAnalyticsTierName(String name) {
        return name != null && name.startsWith("analytics-tier-");
    }

    public static String getAnalyticsNodeNameForAccountId(long id) {
        return "analytics-node|" + id;
    }

    public static boolean isAnalyticsNodeName(String name) {
        return name != null && name.startsWith("analytics-node|");
    }

    public static String getAnalyticsMachineNameForAccountId(long id) {
        return "analytics-machine|" + id;
    }
}
