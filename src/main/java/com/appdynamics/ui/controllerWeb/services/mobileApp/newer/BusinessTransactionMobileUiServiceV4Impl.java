/*
 * Implements the V4 mobile business transaction API: a list of names, summaries for chosen ids,
 * and the detail of one transaction. Summaries are built in two passes. First, one summary per
 * transaction object is created, keyed by id, with name, component and overflow and group flags.
 * Then performance summaries are fetched for a fixed set of columns and their stats are merged
 * into the matching entries. Detail scans the application's performance summaries for the
 * requested id, then gathers graph data, event counts and request stats for it. The public methods
 * parse the time range string with the inherited getTimeRangeFromUrlParam and delegate to the
 * private helpers.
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
 * @see BusinessTransactionMobileUiServiceV4
 */
@TSCodeGen(exclude = true)
public class BusinessTransactionMobileUiServiceV4Impl extends AUiService 
	implements BusinessTransactionMobileUiServiceV4 
{	
	/**
	 * Returns one summary per input object that has stats, plus name-only entries for objects
	 * missing from the performance results. The order is performance-result order first, then the
	 * leftovers.
	 */
	private BusinessTransactionSummaryV1[] getBusinessTransactionSummaries(ABusinessTransactionObject[] bts,
                                                                           long applicationId,
                                                                           TimeRangeSpecifier timeRange) throws ServerException {

	    // The map is keyed by object id. If the input repeats an id, the later object replaces the
	    // earlier entry.
	    HashMap<Long, BusinessTransactionSummaryV1> btSummaryMap = new HashMap<Long, BusinessTransactionSummaryV1>();
	    
	    BusinessTransactionUiServiceImpl btUiService =
            getUIServiceLocator().getBusinessTransactionUiServiceImpl();
	    
		for (ABusinessTransactionObject aBTO : bts) {
			BusinessTransactionSummaryV1 btSummary = new BusinessTransactionSummaryV1();
			btSummary.setId(aBTO.getId());
			btSummary.setName(aBTO.getName());
            // Only plain transactions get component id, component name and entry point type.
            // Groups keep just id, name and the group flag.
            if (aBTO instanceof BusinessTransaction) {
                BusinessTransaction bt = (BusinessTransaction) aBTO;

                ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager()
                        .getApplicationComponentById(bt.getComponentId());

                btSummary.setComponentId(bt.getComponentId());

                // check if it is an overflow BT
                if(btUiService.isOverflowBT(bt)) {
                    // Overflow transactions get "-" as their entry point type. Their name is
                    // replaced by the one built from the transaction and its component's name.
                    btSummary.setOverflowBT(true);
                    // it is an overflow BT
                    // no entrypoint type
                    btSummary.setEntryPointType("-");
                    btSummary.setName(btUiService.getOverflowBTName(bt, applicationComponent.getName()));
                }
                else {
                    btSummary.setOverflowBT(false);
                    btSummary.setEntryPointType(bt.getEntryPointTypeString());
                }

                btSummary.setApplicationComponentName(applicationComponent.getName());
            }
            // Group is decided independently of the check above, so every object gets an explicit
            // true or false.
            if (aBTO instanceof BusinessTransactionGroup) {
                btSummary.setGroup(true);
			}
            else {
                btSummary.setGroup(false);
            }
			
			btSummaryMap.put(aBTO.getId(), btSummary);
		}
		
		// Ids are taken from all input objects, so the performance query covers each one,
		// including groups.
		long[] btIds = APersistentObject.getIds(bts);
		
	    // These columns select which statistics the performance service fills in. The stats read
	    // below come from them.
	    List<AllBusinessTransactionsFields> resultColumns = new ArrayList<AllBusinessTransactionsFields>();
		resultColumns.add(AllBusinessTransactionsFields.NAME);
		resultColumns.add(AllBusinessTransactionsFields.CALL_PER_MIN);
		resultColumns.add(AllBusinessTransactionsFields.AVERAGE_RESPONSE_TIME);
		resultColumns.add(AllBusinessTransactionsFields.ERRORS_PER_MIN);
        resultColumns.add(AllBusinessTransactionsFields.TOTAL_ERRORS);
        resultColumns.add(AllBusinessTransactionsFields.CALLS);
		resultColumns.add(AllBusinessTransactionsFields.BT_HEALTH);
		
		BusinessTransactionObjectPerformanceSummary[] summaries = getUIServiceLocator()
				.getBTPerformanceService().getBtPerformanceSummariesForBtIdsAndColumns(
						applicationId, btIds, timeRange, resultColumns, false);


		List<BusinessTransactionSummaryV1> btSummaries = new ArrayList<BusinessTransactionSummaryV1>();
		// A performance summary is used only if its id was in the input and it has stats. Results
		// for unknown ids are ignored.
		for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
			if (btSummaryMap.containsKey(summary.getBusinessTransactionObjectId()) &&
            summary.getStats() != null) {
				BusinessTransactionSummaryV1 btSummary = btSummaryMap.get(summary
						.getBusinessTransactionObjectId());

				btSummary.setCallsPerMinute(summary.getStats().getCallsPerMinute().getValue());
				btSummary.setAverageResponseTime(summary.getStats().getAverageResponseTime().getValue());
				btSummary.setErrorsPerMinute(summary.getStats().getErrorsPerMinute().getValue());
				// The error percentage is computed from the whole stats object rather than read
				// from a single column.
				btSummary.setErrorPercentage(PerformanceMetricUtil.getErrorPercentage(summary
						.getStats()));
                btSummary.setNumberOfCalls(summary.getStats().getNumberOfCalls().getValue());
                btSummary.setNumberOfErrors(summary.getStats().getNumberOfErrors().getValue());


				// The overall performance state is sent as its enum name string.
				btSummary.setPerformanceState(summary.getOverallPerformanceState().name());

				btSummaries.add(btSummary);
			}
		}

        // BTs without a performance summary are added with their names only
        if (summaries.length < btSummaryMap.size()) {
            // The fallback runs only when there are fewer performance summaries than distinct
            // input objects. It works on a copy, so btSummaryMap itself is left unchanged.
            // Example: three objects and two summaries leave one entry, which is appended. An
            // object whose summary existed but had null stats is removed from the copy and so
            // appears in neither list.
            HashMap<Long, BusinessTransactionSummaryV1> btSummaryMapCopy = new HashMap<Long, BusinessTransactionSummaryV1>(btSummaryMap);

            for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
                btSummaryMapCopy.remove(summary.getBusinessTransactionObjectId());
            }

            for (BusinessTransactionSummaryV1 summaryV1 : btSummaryMapCopy.values()) {
                // For a name-only overflow entry, the component name is appended. Name "X" with
                // component "Tier1" becomes "X - Tier1".
                if(summaryV1.getOverflowBT()) {
                    summaryV1.setName(summaryV1.getName() + " - " + summaryV1.getApplicationComponentName());
                }
                btSummaries.add(summaryV1);
            }
        }
        
		// The leftovers come from HashMap iteration, so their order among themselves is not
		// defined.
		return btSummaries.toArray(new BusinessTransactionSummaryV1[btSummaries.size()]);
		
	}
	
	/**
	 * Returns null when no performance summary for the application has this id with non-null
	 * stats.
	 */
	private BusinessTransactionDetailV1 getBusinessTransactionDetailV1(long applicationId, long businessTransactionId,
                                                                       boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
		
		TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
		
		BusinessTransactionDetailV1 btDetail = null;
		
		BusinessTransactionObjectPerformanceSummary[] summaries = getUIServiceLocator().getBTPerformanceService()
				.getBtPerformanceSummaries(applicationId, timeRange);
		
		// All summaries for the whole application are fetched and scanned linearly for the one id.
		for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
			if (summary.getBusinessTransactionObjectId() == businessTransactionId &&
            summary.getStats() != null) {
				btDetail = new BusinessTransactionDetailV1();
				btDetail.setId(businessTransactionId);
				
				BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
				// The baseline id is set only when the application has a default baseline. The
				// graph call below reads whatever btDetail then holds.
				MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(applicationId);
				
				if (metricBaseline != null) {
					btDetail.setBaselineId(metricBaseline.getId());
				}
				
				DashboardGraphData dashboardGraphData = getUIServiceLocator()
						.getBTDashboardGraphService().getBtDashboardGraphData(businessTransactionId, timeRange, 
								btDetail.getBaselineId(), includeBaseline, maxDataPoints);

                // Normalize the graph data timeslices
                MetricDataTimesliceUtil.fixDashboardGraphData(dashboardGraphData);

				// A null graph result leaves the detail without graph data instead of failing.
				if (dashboardGraphData != null) {

					btDetail.setDashboardGraphData(new DashboardGraphDataV1(dashboardGraphData));
				}
				
				EventsUiService eventsUiService = getUIServiceLocator().getEventsUiService();
				
				// Event counts and request stats are queried with the raw time range string, not
				// the parsed TimeRangeSpecifier used above.
				EventCounts eventCounts = eventsUiService
					.getEventCounts(applicationId, EntityType.BUSINESS_TRANSACTION, businessTransactionId, timeRangeString);
				
				if (eventCounts != null) {
					btDetail.setEventCounts(new EventCountsV1(eventCounts));
				}
				
				BusinessTransactionUiServiceImpl btUiService = 
					getUIServiceLocator().getBusinessTransactionUiServiceImpl();
				
				PerformanceRequestStats performanceRequestStats = 
					btUiService.getPerformanceRequestStats(applicationId,EntityType.BUSINESS_TRANSACTION, businessTransactionId, timeRangeString);
				
				if (performanceRequestStats != null) {
					btDetail.setPerformanceRequestStats(new PerformanceRequestStatsV1(performanceRequestStats));
				}
				// The first matching summary wins, and any later summaries with the same id are
				// not examined.
				break;
			}
		}
		return btDetail;
	}


	/**
	 * The result array is sized to the object count and filled in the same order. An application
	 * with no transactions yields an empty array.
	 */
	public RecordV4[] getBTNamesByAppIdV4(long applicationId) throws ServerException {
        ABusinessTransactionObject[] bts =  getUIServiceLocator()
                .getBtService().getBusinessTransactionObjects(applicationId);
        RecordV4[] btObjects = new RecordV4[bts.length];
        int i = 0;
        for (ABusinessTransactionObject bt: bts) {
            // convert bt to RecordV4
            RecordV4 recordV4 = new RecordV4();
            recordV4.setId(bt.getId());
            recordV4.setName(bt.getName());

            //add to btObjects
            btObjects[i++] = recordV4;
        }

        return btObjects;
    }

    /**
     * Ids are unboxed with ArrayUtils.toPrimitive, so a null element in btIdsList throws
     * NullPointerException. The objects loaded for those ids drive which summaries are returned.
     */
    public BusinessTransactionSummaryV1[] getBTSummariesByIdsV4(long applicationId, String timeRangeString,
                                                                Long[] btIdsList) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        ABusinessTransactionObject[] bts = getUIServiceLocator().getBtService()
                .getBusinessTransactionObjectSummaries(ArrayUtils.toPrimitive(btIdsList));
        return getBusinessTransactionSummaries(bts, applicationId, timeRange);

    }

    /**
     * A pass-through to the private V1 builder, so V4 callers get the same detail, including null
     * when the id has no stats.
     */
    public BusinessTransactionDetailV1 getBusinessTransactionDetailV4(long applicationId, long businessTransactionId,
                                                                      boolean includeBaseline, String timeRangeString,
                                                                      int maxDataPoints) throws ServerException {
        return getBusinessTransactionDetailV1(applicationId, businessTransactionId, includeBaseline, timeRangeString,
                maxDataPoints);
    }

}
