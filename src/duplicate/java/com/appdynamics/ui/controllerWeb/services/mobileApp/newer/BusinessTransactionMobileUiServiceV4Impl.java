/*
 * Builds mobile-app views of business transactions: id and name records, batch summaries with
 * performance stats, and the detail of a single transaction. For summaries, the requested ids are
 * loaded as transaction objects and passed to getBusinessTransactionSummaries. That helper builds
 * one summary per object, fills its stats from a single batch performance query, and then appends
 * objects the query returned nothing for. For detail, the public V4 method hands off to a private
 * helper. The helper scans the application's performance summaries for the requested id and only
 * then fetches the baseline, graph, event and request data.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.BusinessTransactionMobileUiServiceV4;
import com.appdynamics.mobileapp.dto.v1.BusinessTransactionDetailV1;
import com.appdynamics.mobileapp.dto.v1.BusinessTransactionSummaryV1;
import com.appdynamics.mobileapp.dto.v1.DashboardGraphDataV1;
import com.appdynamics.mobileapp.dto.v1.EventCountsV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceRequestStatsV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.ui.api.platform.BaselineUiService;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.apm.impl.util.PerformanceMetricUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Declares no fields of its own, and each method looks up the services it needs through
 * getUIServiceLocator on every call.
 */
@TSCodeGen(
    exclude = true
)
public class BusinessTransactionMobileUiServiceV4Impl extends AUiService implements BusinessTransactionMobileUiServiceV4 {

  /**
   * Collects summaries in a map keyed by transaction id, so that performance rows can be matched
   * back to them. The result lists summaries that had stats first, in the order the performance
   * service returned them. Summaries without any performance row come after, in HashMap iteration
   * order.
   */
  private BusinessTransactionSummaryV1[] getBusinessTransactionSummaries(ABusinessTransactionObject[] bts, long applicationId, TimeRangeSpecifier timeRange) throws ServerException {

    HashMap<Long, BusinessTransactionSummaryV1> btSummaryMap = new HashMap<>();
    BusinessTransactionUiServiceImpl btUiService = getUIServiceLocator().getBusinessTransactionUiServiceImpl();

    for (ABusinessTransactionObject aBTO : bts) {
      BusinessTransactionSummaryV1 btSummary = new BusinessTransactionSummaryV1();
      btSummary.setId(aBTO.getId());
      btSummary.setName(aBTO.getName());
      if (aBTO instanceof BusinessTransaction) {
        BusinessTransaction bt = (BusinessTransaction) aBTO;

        // The component is looked up once per transaction, and its name serves both the overflow
        // name and the component-name field.
        ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(bt.getComponentId());

        btSummary.setComponentId(bt.getComponentId());
        // Overflow transactions get "-" as their entry point type and take their display name from
        // getOverflowBTName rather than from the object.
        if (btUiService.isOverflowBT(bt)) {
          btSummary.setOverflowBT(true);
          btSummary.setEntryPointType("-");
          btSummary.setName(btUiService.getOverflowBTName(bt, applicationComponent.getName()));
        } else {
          btSummary.setOverflowBT(false);
          btSummary.setEntryPointType(bt.getEntryPointTypeString());
        }

        btSummary.setApplicationComponentName(applicationComponent.getName());
      }

      // Groups are not BusinessTransaction instances, so their component id, component name, entry
      // point type and overflow flag are never set here.
      if (aBTO instanceof BusinessTransactionGroup) {
        btSummary.setGroup(true);
      } else {
        btSummary.setGroup(false);
      }
      // If the input holds the same id twice, the later summary replaces the earlier one, so only
      // one is returned.
      btSummaryMap.put(aBTO.getId(), btSummary);
    }

    // The id array is taken from the same input, so the batch query covers every transaction in
    // the map.
    long[] btIds = APersistentObject.getIds(bts);

    ArrayList<AllBusinessTransactionsFields> resultColumns = new ArrayList<>();
    resultColumns.add(AllBusinessTransactionsFields.NAME);
    resultColumns.add(AllBusinessTransactionsFields.CALL_PER_MIN);
    resultColumns.add(AllBusinessTransactionsFields.AVERAGE_RESPONSE_TIME);
    resultColumns.add(AllBusinessTransactionsFields.ERRORS_PER_MIN);
    resultColumns.add(AllBusinessTransactionsFields.TOTAL_ERRORS);
    resultColumns.add(AllBusinessTransactionsFields.CALLS);
    resultColumns.add(AllBusinessTransactionsFields.BT_HEALTH);

    // One batch call returns performance rows for all requested ids, limited to the columns listed
    // above.
    BusinessTransactionObjectPerformanceSummary[] summaries = getUIServiceLocator().getBTPerformanceService()
        .getBtPerformanceSummariesForBtIdsAndColumns(applicationId, btIds, timeRange, resultColumns, false);


    List<BusinessTransactionSummaryV1> btSummaries = new ArrayList<>();

    for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
      // A row whose id is in the map but whose stats are null is skipped here. Its id is also
      // removed from the leftover set below, so that transaction does not appear in the result at
      // all.
      if (btSummaryMap.containsKey(summary.getBusinessTransactionObjectId()) && summary.getStats() != null) {
        BusinessTransactionSummaryV1 btSummary = btSummaryMap.get(summary.getBusinessTransactionObjectId());
        btSummary.setCallsPerMinute(summary.getStats().getCallsPerMinute().getValue());
        btSummary.setAverageResponseTime(summary.getStats().getAverageResponseTime().getValue());
        btSummary.setErrorsPerMinute(summary.getStats().getErrorsPerMinute().getValue());
        // The error percentage is derived from the whole stats object by PerformanceMetricUtil,
        // not read from a single metric.
        btSummary.setErrorPercentage(PerformanceMetricUtil.getErrorPercentage(summary.getStats()));
        btSummary.setNumberOfCalls(summary.getStats().getNumberOfCalls().getValue());
        btSummary.setNumberOfErrors(summary.getStats().getNumberOfErrors().getValue());
        btSummary.setPerformanceState(summary.getOverallPerformanceState().name());

        btSummaries.add(btSummary);
      }
    }

    // check if there are any BTs we looked up, but the performance service didn't return anything for
    if (summaries.length < btSummaryMap.size()) {
      // The removal works on a copy, but the values are the same summary objects held in
      // btSummaryMap.
      HashMap<Long, BusinessTransactionSummaryV1> btSummaryMapCopy = new HashMap<>(btSummaryMap);

      for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
        btSummaryMapCopy.remove(summary.getBusinessTransactionObjectId());
      }

      // these BTs don't have perf summaries and are returned with a null summary - leave stats as zero
      for (BusinessTransactionSummaryV1 summaryV1 : btSummaryMapCopy.values()) {
        // append the application component name to overflow BT names
        if (summaryV1.getOverflowBT()) {
          // For example, an overflow name "Overflow" with component "web" becomes "Overflow -
          // web".
          summaryV1.setName(summaryV1.getName() + " - " + summaryV1.getApplicationComponentName());
        }
        btSummaries.add(summaryV1);
      }
    }

    // The array is sized to the list, so it holds exactly the collected summaries and no trailing
    // nulls.
    return btSummaries.toArray(new BusinessTransactionSummaryV1[btSummaries.size()]);
  }

  /**
   * Returns null when no performance summary matches the id, or when the matching one has null
   * stats. Every summary for the application is fetched and searched linearly for the one id.
   */
  private BusinessTransactionDetailV1 getBusinessTransactionDetailV1(long applicationId, long businessTransactionId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
    // The parsed range drives the performance and graph queries. The raw string is still passed on
    // to the event count and request stats lookups.
    TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

    BusinessTransactionDetailV1 btDetail = null;

    BusinessTransactionObjectPerformanceSummary[] summaries = getUIServiceLocator().getBTPerformanceService()
        .getBtPerformanceSummaries(applicationId, timeRange);

    for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
      if (summary.getBusinessTransactionObjectId() == businessTransactionId &&
          summary.getStats() != null) {
        btDetail = new BusinessTransactionDetailV1();
        btDetail.setId(businessTransactionId);

        BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
        // If the application has no default baseline, the detail's baseline id is left as it was.
        MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(applicationId);
        if (metricBaseline != null) {
          btDetail.setBaselineId(metricBaseline.getId());
        }

        // This call reads btDetail.getBaselineId(), so it must run after the baseline lookup
        // above.
        DashboardGraphData dashboardGraphData = getUIServiceLocator().getBTDashboardGraphService()
            .getBtDashboardGraphData(businessTransactionId, timeRange, btDetail.getBaselineId(), includeBaseline, maxDataPoints);

        // *** Be sure to fix the timeslices on any dashboard graph data ***
        MetricDataTimesliceUtil.fixDashboardGraphData(dashboardGraphData);

        // Graph data is wrapped into the V1 type only when the service returned something, and
        // otherwise stays unset.
        if (dashboardGraphData != null) {
          btDetail.setDashboardGraphData(new DashboardGraphDataV1(dashboardGraphData));
        }
        EventsUiService eventsUiService = getUIServiceLocator().getEventsUiService();
        // Event counts are scoped to this single transaction entity, using the original time range
        // string.
        EventCounts eventCounts = eventsUiService.getEventCounts(applicationId, EntityType.BUSINESS_TRANSACTION, businessTransactionId, timeRangeString);

        if (eventCounts != null) {
          btDetail.setEventCounts(new EventCountsV1(eventCounts));
        }
        BusinessTransactionUiServiceImpl btUiService = getUIServiceLocator().getBusinessTransactionUiServiceImpl();
        PerformanceRequestStats performanceRequestStats = btUiService.getPerformanceRequestStats(applicationId, EntityType.BUSINESS_TRANSACTION, businessTransactionId, timeRangeString);
        if (performanceRequestStats != null) {
          btDetail.setPerformanceRequestStats(new PerformanceRequestStatsV1(performanceRequestStats));
        }

        // Stops at the first matching summary, so any later summaries with the same id are
        // ignored.
        break;
      }
    }
    return btDetail;
  }

  /**
   * This method gets a list of BT Names and Ids
   *
   * @param applicationId the applicationId to look up BTs for
   * @return a list of RecordV4 objects
   */
  @Override
  public RecordV4[] getBTNamesByAppIdV4(long applicationId) throws ServerException {
    // Returns one record per transaction object, in the service's order, carrying only id and
    // name. An application with no transactions yields an empty array.
    ABusinessTransactionObject[] bts = getUIServiceLocator().getBtService().getBusinessTransactionObjects(applicationId);

    RecordV4[] btObjects = new RecordV4[bts.length];

    int i = 0;
    for (ABusinessTransactionObject bt : bts) {
      RecordV4 recordV4 = new RecordV4();
      recordV4.setId(bt.getId());
      recordV4.setName(bt.getName());
      btObjects[i++] = recordV4;
    }
    return btObjects;
  }


  /**
   * This method is a batch call that gets BTSummary objects
   *
   * @param applicationId   the applicationId to look up the BTs above
   * @param timeRangeString the time range string to filter the query
   * @param btIdsList       any BT Ids to filter the query
   * @return an array of BusinessTransactionSummaryV1 records
   */
  @Override
  public BusinessTransactionSummaryV1[] getBTSummariesByIdsV4(long applicationId, String timeRangeString, Long[] btIdsList) throws ServerException {

    TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
    // ArrayUtils.toPrimitive converts the boxed ids to a long array, returns null for a null
    // array, and throws on a null element. The application id is not used to load the objects,
    // only for the performance query inside the helper.
    ABusinessTransactionObject[] bts = getUIServiceLocator().getBtService().getBusinessTransactionObjectSummaries(ArrayUtils.toPrimitive(btIdsList));
    BusinessTransactionSummaryV1[] summaries = getBusinessTransactionSummaries(bts, applicationId, timeRange);

    return summaries;
  }

  @Override
  public BusinessTransactionDetailV1 getBusinessTransactionDetailV4(long applicationId, long businessTransactionId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
    // Passes every argument through unchanged, so the V4 detail has exactly the same shape as the
    // V1 result.
    return getBusinessTransactionDetailV1(applicationId, businessTransactionId, includeBaseline, timeRangeString, maxDataPoints);
  }
}
