/*
 * Treats an event type as custom when its lowercased name is not in the internal schema name set;
 * a null eventType throws NullPointerException.
 */
package com.fenvetra.ee.controller.beans.analytics;

import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;

public final class AnalyticsSchemaUtils {
    private AnalyticsSchemaUtils() {
    }

    public static boolean isCustomEventType(String eventType){
        String normalizedSchemaName = eventType.toLowerCase();
        return !SchemaNameConstants.INTERNAL_EVENT_SCHEMA_NAMES.contains(normalizedSchemaName);
    }


}
