package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import java.util.List;

public interface BtPerformanceService {

    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long arg, TimeRangeSpecifier timeRangeSpecifier, List<AllBusinessTransactionsFields> list);

    ApplicationPerformanceSummary[] getAllApplicationsPerformanceSummaries(TimeRangeSpecifier timeRangeSpecifier, ApplicationPerformanceSummaryView applicationPerformanceSummaryView);

    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIds(long applicationId, long[] relatedBtIdsArray, TimeRangeSpecifier timeRangeSpecifier);

    ApplicationCompnentNodePerformanceRequestStats[] getAllNodesPerformanceRequestStatsForBt(long businessTransactionId, TimeRangeSpecifier rangeSpecifier);

    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummaries(long applicationId, TimeRangeSpecifier range);

    BusinessTransactionObjectPerformanceSummary[] getBtPerformanceSummariesForBtIdsAndColumns(long applicationId, long[] arg, TimeRangeSpecifier timeRangeSpecifier, List<AllBusinessTransactionsFields> list, boolean arg4);

    ApplicationPerformanceSummary[] computeApplicationPerformanceSummariesInBatch(long[] appIds, TimeRangeSpecifier range, ApplicationPerformanceSummaryView filter);

    PerformanceRequestStats getPerformanceRequestStatsForBt(long businessTransactionId, TimeRangeSpecifier rangeSpecifier, EntityDefinition entityDefinition);
}
