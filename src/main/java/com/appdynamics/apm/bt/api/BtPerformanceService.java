/*
 * Contract for performance summaries over a time range: for the business transactions of an
 * application, chosen by id or for all of them, with optional result columns, and for all
 * applications or a batch of them through a summary view. It also gives request statistics for a
 * transaction, either per node or for a given entity definition.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.List;

public interface BtPerformanceService {

    /**
     * Takes the list of result columns to fill in.
     */
    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier, List<AllBusinessTransactionsFields> resultColumns) throws ServerException;

    ApplicationPerformanceSummary[] getAllApplicationsPerformanceSummaries(TimeRangeSpecifier timeRangeSpecifier, ApplicationPerformanceSummaryView applicationPerformanceSummaryView) throws ServerException;

    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIds(long applicationId, long[] relatedBtIdsArray, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    ApplicationCompnentNodePerformanceRequestStats[] getAllNodesPerformanceRequestStatsForBt(long businessTransactionId, TimeRangeSpecifier rangeSpecifier) throws ServerException;

    /**
     * Shorter overload with only the application id and the range.
     */
    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long applicationId, TimeRangeSpecifier range) throws ServerException;

    /**
     * Takes ids and columns together; excludeBtsWithNoCalls drops transactions that had no calls.
     */
    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIdsAndColumns(long applicationId, long[] btIds, TimeRangeSpecifier timeRangeSpecifier, List<AllBusinessTransactionsFields> resultColumns, boolean excludeBtsWithNoCalls) throws ServerException;

    /**
     * Takes an array of application ids and a summary view as the filter.
     */
    ApplicationPerformanceSummary[] computeApplicationPerformanceSummariesInBatch(long[] appIds, TimeRangeSpecifier range, ApplicationPerformanceSummaryView filter) throws ServerException;

    PerformanceRequestStats getPerformanceRequestStatsForBt(long businessTransactionId, TimeRangeSpecifier rangeSpecifier, EntityDefinition entityDefinition) throws ServerException;
}
