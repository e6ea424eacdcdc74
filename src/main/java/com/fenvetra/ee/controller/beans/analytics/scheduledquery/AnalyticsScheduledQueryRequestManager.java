/*
 * Request-level operations on scheduled analytics queries: create, single and batch update,
 * delete, reports, executing the scheduled queries, creating an analytics application for an
 * account, and redacting a deleted user. registerScheduledQueryInternal takes the query manager as
 * an argument, and installQueryManagerFactory lets tests replace the factory.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.controller.dto.scheduledquery.AnalyticsScheduledQueryReport;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.List;

public interface AnalyticsScheduledQueryRequestManager {

    void create(AnalyticsScheduledQueryRequest request) throws ServerException;

    void registerScheduledQueryInternal(AnalyticsScheduledQueryManager queryManager, AnalyticsScheduledQuery qe);

    List<AnalyticsScheduledQuery> getQueriesByNamePrefix(String accountName, String queryNamePrefix);

    AnalyticsScheduledQueryReport update(AnalyticsScheduledQueryRequest request) throws ServerException;

    /**
     * The batch form takes a list of requests and returns a list of reports.
     */
    List<AnalyticsScheduledQueryReport> update(List<AnalyticsScheduledQueryRequest> request) throws ServerException;

    /**
     * Both an account name and eumAccountName are passed; keep the argument order, since both are
     * Strings.
     */
    void deleteQueryByName(String accountName, String eumAccountName, String queryName) throws ServerException;

    void deleteAllQueriesForAccount(String accountName, String user) throws ServerException;

    AnalyticsScheduledQueryReport getReportForQuery(String accountName, String queryName);

    void executeScheduledQueries();

    void createAnalyticsApplication(AccountEntity account) throws ServerException;

    /**
     * Takes the local and the global account name and the numeric account id.
     */
    List<AnalyticsScheduledQueryReport> getScheduledQueriesReportForAccount(String account, String globalAccountName, long accountId) throws ServerException;

    /**
     * Takes the deleted user's name and id and the global name of the user's account. Swapping the
     * two String arguments still compiles.
     */
    void redactDeletedUser(String username, long userId, String accountName);

    /**
     * VisibleForTesting marks the method as public so tests can reach it, not as part of normal
     * use.
     */
    @VisibleForTesting
    void installQueryManagerFactory(ScheduledQueryManagerFactory factory);
}
