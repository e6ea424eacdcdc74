/*
 * Declares storage, lookup, status, statistics and execution operations for scheduled queries,
 * keyed by account name and query name. The constants define the placeholder tokens that mark time
 * bounds inside a stored query string.
 */
package com.appdynamics.analytics.scheduledquery;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface AnalyticsScheduledQueryManager {

    static final String SCH_QUERIES_SEPARATOR = "±";
    /**
     * Each placeholder is its name wrapped in the separator, giving "±START_TIME±" here and
     * "±END_TIME±" below. The marker character makes collisions with ordinary query text unlikely.
     */
    static final String START_TIME_PLACEHOLDER = SCH_QUERIES_SEPARATOR + "START_TIME" + SCH_QUERIES_SEPARATOR;
    static final String END_TIME_PLACEHOLDER =  SCH_QUERIES_SEPARATOR + "END_TIME" + SCH_QUERIES_SEPARATOR;

    void register(AnalyticsScheduledQuery query);

    AnalyticsScheduledQuery getQueryByName(String accountName, String queryName);

    List<AnalyticsScheduledQuery> getAllEnabledQueries();

    List<AnalyticsScheduledQuery> getAllQueriesForAccount(String accountName);

    AnalyticsScheduledQuery updateDescriptionAndQueryStatus(String accountName, String queryName, String description, boolean isActive);

    void deleteQueryByName(String accountName, String queryName);

    void deleteAllQueriesForAccount(String accountName);

    QueryExecutionStatistics getStatsByName(String accountName, String queryName);

    List<QueryExecutionStatistics> getAllStatsForAccount(String accountName);

    void enableSystemDisabledQueries();

    void deleteExecutionDetails();

    /**
     * Takes two separate lists of account credentials and a time window, and returns observations
     * keyed by a Long id.
     */
    Map<Long, MetricObservation> executeQueries(List<AccountAuthInfo> queryAuthInfos,
                                                List<AccountAuthInfo> eventAuthInfos,
                                                DateTime startTime,
                                                DateTime endTime);
}
