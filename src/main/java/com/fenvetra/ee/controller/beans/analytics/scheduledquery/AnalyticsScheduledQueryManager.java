/*
 * The contract for registering, reading, updating, deleting and executing scheduled analytics
 * queries per account, and for reading their execution statistics. Query text can carry the two
 * time placeholders defined here for the execution window.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.scheduledquery.AccountAuthInfo;
import com.appdynamics.analytics.scheduledquery.MetricObservation;
import com.appdynamics.analytics.scheduledquery.QueryExecutionStatistics;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface AnalyticsScheduledQueryManager {

    /**
     * START_TIME_PLACEHOLDER therefore reads "APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_START_TIME",
     * and END_TIME_PLACEHOLDER ends in "END_TIME" in the same way.
     */
    String SCH_QUERIES_FIELD_PLACEHOLDER_PREFIX = "APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_";
    String START_TIME_PLACEHOLDER = SCH_QUERIES_FIELD_PLACEHOLDER_PREFIX + "START_TIME";
    String END_TIME_PLACEHOLDER = SCH_QUERIES_FIELD_PLACEHOLDER_PREFIX + "END_TIME";

    void register(AnalyticsScheduledQuery scheduledQuery, String accessKey);

    AnalyticsScheduledQuery getQueryByName(String accountName, String queryName);

    List<AnalyticsScheduledQuery> getQueriesByNamePrefix(String accountName, String queryNamePrefix);

    List<AnalyticsScheduledQuery> getAllEnabledQueries();

    List<AnalyticsScheduledQuery> getAllQueriesForAccount(String accountName);

    AnalyticsScheduledQuery updateDescriptionAndQueryStatus(String accountName, String accessKey, String queryName, String description, boolean enabled);

    AnalyticsScheduledQuery updateCreatedBy(String accountName, String queryName, String userName);

    /**
     * The map is keyed by account name, and each value lists query names in that account. All of
     * them are set to the same enabled flag.
     */
    List<AnalyticsScheduledQuery> updateQueryStatus(Map<String, List<String>> queryNamesByAccount, boolean enabled);

    /**
     * This is the only update method declared to throw the checked ServerException.
     */
    AnalyticsScheduledQuery updateHiddenQuery(String accountName, String queryName, String updatedDescription, boolean isEnabled, String updatedQueryName, String updatedADQLString, Integer updatedStallDurationInSeconds) throws ServerException;

    void deleteQueryByName(String accountName, String accessKey, String queryName);

    void deleteAllQueriesForAccount(String accountName, String accessKey);

    QueryExecutionStatistics getStatsByName(String accountName, String queryName);

    List<QueryExecutionStatistics> getAllStatsForAccount(String accountName);

    void enableSystemDisabledQueries();

    void deleteExecutionDetails();

    /**
     * Runs queries for the given accounts over the window from startTime to endTime and returns
     * observations keyed by a Long id.
     */
    Map<Long, MetricObservation> executeQueries(List<AccountAuthInfo> accountAuthInfos, DateTime startTime, DateTime endTime);

}
