package com.appdynamics.analytics.shared.rest.dto.bizoutcome.util;

import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;

import java.io.Serializable;
import java.util.Locale;

public class Definitions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return the event type the event service stores the events of the named event type under,
     * such as biz_txn_v1 for transactions; a name without a mapping is returned lower-cased, and
     * null or empty gives null
     */
    public static String findMatchingBackendEventType(String eventType) {
        if (eventType == null || eventType.trim().isEmpty()) {
            return null;
        }
        String normalized = eventType.trim().toLowerCase(Locale.ROOT);
        return SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.getOrDefault(normalized, normalized);
    }
}
