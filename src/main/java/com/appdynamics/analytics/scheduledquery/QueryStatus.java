package com.appdynamics.analytics.scheduledquery;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum that represents the various states of a query. A query can be enabled/disabled either by user or system.
 * 0 is the initial state, user can disable query with 1 and system can disable query with 2.
 *
 */
public enum QueryStatus {
    /**
     * Codes must stay unique, or the lookup map keeps only the last constant put for a code.
     */
    ENABLED(0), USER_DISABLED(1), SYSTEM_DISABLED(2);

    private final int queryStatusCode;

    /**
     * Filled in the static block because enum constructors cannot use the enum's static fields.
     */
    public static final Map<Integer, QueryStatus> CODE_TO_QUERY_STATUS_MAPPING;

    static {
        Map<Integer, QueryStatus> codeToStatusMap = new HashMap<>();
        for(QueryStatus queryStatus : QueryStatus.values()) {
            codeToStatusMap.put(queryStatus.queryStatusCode, queryStatus);
        }
        CODE_TO_QUERY_STATUS_MAPPING = Collections.unmodifiableMap(codeToStatusMap);
    };

    QueryStatus(int queryStatusCode) {

        this.queryStatusCode = queryStatusCode;
    }

    /**
     * An unknown or null code falls back to ENABLED instead of failing, so code 7 yields ENABLED.
     */
    public static QueryStatus getQueryStatusFromCode (Integer queryStatusCode) {
        QueryStatus queryStatus = CODE_TO_QUERY_STATUS_MAPPING.get(queryStatusCode);
        return queryStatus != null ? queryStatus : ENABLED;
    }

    public int getQueryStatusCode() {
        return queryStatusCode;
    }

}
