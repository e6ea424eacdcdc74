/*
 * Builds the data for the browser snapshot details view from a snapshot list item, its full
 * snapshot data, resource-timing data and related business transactions and snapshots. The full
 * constructor derives the page name and type, matches business transactions to their event
 * durations, and widens the timing summary. It then turns each timed resource into a waterfall row
 * and adds three page-timing markers. The helper methods read the `snapshotData` field, so they
 * depend on the constructor setting it first.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventCustomUserData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventError;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeResource;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSummary;
import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming.ResourceTimingData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart.WaterfallChartData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart.WaterfallChartEvent;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains the data for the browser snapshot details view.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserSnapshotDetailsViewData extends AAppViewData {
    /**
     * This is the diagnostic data's name when it is given, and otherwise the list item's page
     * name.
     */
    private String pageName;
    /**
     * Stored as the name of an `ApplicationDiagnosticDataType` constant.
     */
    private String pageType;
    /**
     * This is the list item, not the full `EUMSnapshotData`; the marker and time-range helpers
     * read their times from it.
     */
    private EUMSnapshotListItem snapshotData;
    private ResourceTimingData resourceTimingData;
    /**
     * One row per resource, in resource order: [queue event, resource event] when queue time is
     * positive, otherwise [resource event].
     */
    private WaterfallChartEvent[][] resourceWaterfallData;
    private WaterfallChartEvent[] resourceMarkerData;
    private WaterfallChartData pageLoadWaterfallData;
    private EumBusinessTransaction[] relatedBts;
    private RequestSegmentDataListItem[] relatedBTRSDs;
    private EUMSnapshotListItem[] relatedSnapshots;
    private EUMCloudEventError[] errorEventData;
    private EUMCloudEventCustomUserData[] customUserData;
    private String sessionGuid;

    /**
     * Sets only the application; every other field stays null.
     */
    public EUMBrowserSnapshotDetailsViewData(Application application) {
        setApplication(application);
    }

    /**
     * `snapshotListItem` and the resource-timing snapshot are dereferenced without null checks.
     * `snapshotData` must be assigned before `updateEarliestStartTimeAndLastEndTime` and
     * `generateMarkerData`, because both read it.
     */
    public EUMBrowserSnapshotDetailsViewData(Application application, ApplicationDiagnosticData add,
                                             EUMSnapshotData snapshotData,
                                             EUMSnapshotListItem snapshotListItem,
                                             EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot,
                                             ABusinessTransactionObject[] relevantBTs,
                                             RequestSegmentDataListItem[] rsds,
                                             EUMSnapshotData[] relatedSnapshots) {

        setApplication(application);
        this.snapshotData = snapshotListItem;
        // The default type is derived from the list item's page type; a non-null `add` replaces
        // both this type and the page name.
        ApplicationDiagnosticDataType addType = ADDConvertHelper.convert(EUMCloudManagerADDHelper
                .getBrowserADDTypeOfMetricSubPrefix(snapshotListItem.getPageType()));
        this.pageName = snapshotListItem.getPageName();
        if (add != null) {
            this.pageName = add.getName();
            addType = add.getDiagnosticType();
        }
        this.pageType = addType.name();
        this.relatedBTRSDs = rsds;
        this.relatedBts = getBTItems(snapshotData, relevantBTs);
        // Child snapshots are resolved from `relatedSnapshots` using the full snapshot data and
        // the application id.
        this.relatedSnapshots = snapshotListItem.getChildSnapshotsAndPopulateParents(relatedSnapshots, snapshotData, application.getId());
        this.errorEventData = snapshotData.getErrorEventData();

        this.pageLoadWaterfallData = snapshotData != null ? new WaterfallChartData(snapshotData.getEumPerformanceDataAveraged(),
                null, 0, 0, addType.name()) : null;

        // Widens the summary before the resource-timing data and waterfall rows are built from the
        // same snapshot.
        updateEarliestStartTimeAndLastEndTime(eumCloudEventResTimeSnapshot.getSummary());

        this.resourceTimingData = new ResourceTimingData(eumCloudEventResTimeSnapshot);
        this.resourceWaterfallData = parseSnapshotToWaterfallData(eumCloudEventResTimeSnapshot);
        this.resourceMarkerData = generateMarkerData();
        this.customUserData = snapshotData.getCustomUserData();
    }

    /**
     * The result has the same length and order as `relevantBTs`. A transaction gets a duration
     * only when its id matches a BT event id, and those ids are parsed as longs, so a non-numeric
     * id throws `NumberFormatException`. If two events share an id, the later one wins. Each
     * element is cast to `BusinessTransaction`.
     */
    private EumBusinessTransaction[] getBTItems(EUMSnapshotData snapshotData, ABusinessTransactionObject[] relevantBTs) {
        EumBusinessTransaction[] btItems = new EumBusinessTransaction[relevantBTs.length];
        HashMap<Long, EUMCloudEventBTData> btMap = new HashMap<Long, EUMCloudEventBTData>();

        if (snapshotData.getBtEventData() != null) {
            for (EUMCloudEventBTData eventBTData : snapshotData.getBtEventData()) {
                btMap.put(Long.parseLong(eventBTData.getBtId()), eventBTData);
            }
        }

        for (int i=0; i <relevantBTs.length; i++) {
            ABusinessTransactionObject businessTransaction = relevantBTs[i];
            EUMCloudEventBTData eventBTData = btMap.get(businessTransaction.getId());
            if (eventBTData != null) {
                btItems[i] = new EumBusinessTransaction((BusinessTransaction) businessTransaction,
                        eventBTData.getRealOrEstimatedDuration());
            } else {
                btItems[i] = new EumBusinessTransaction((BusinessTransaction) businessTransaction);
            }
        }

        return btItems;
    }

    /**
     * Changes the given summary in place. For example, an earliest start of 120 with a first byte
     * time of 80 becomes 80, and a last end of 900 with an end user time of 1200 becomes 1200.
     */
    private void updateEarliestStartTimeAndLastEndTime(EUMCloudEventResTimeSummary summary) {
        // Widen the summary's time range to cover the snapshot's first byte and end user times
        summary.setEarliestStartTime(Math.min(summary.getEarliestStartTime(), snapshotData.getFirstByteTime()));
        summary.setLastEndTime(Math.max(summary.getLastEndTime(), snapshotData.getEndUserTime()));
    }

    /**
     * Queue time is the sum of four gaps between timing marks. Each gap counts only when its
     * earlier mark is above -1. For example, with redirectEnd -1, fetchStart 10, domainLookupStart
     * 15, domainLookupEnd 15, connectStart 15, connectEnd 40 and requestStart 42, queue time is
     * 0+5+0+2 = 7.
     */
    private WaterfallChartEvent[][] parseSnapshotToWaterfallData(EUMCloudEventResTimeSnapshot snapshot) {
        List<WaterfallChartEvent[]> waterfallData = new ArrayList<WaterfallChartEvent[]>();
        EUMCloudEventResTimeResource[] resources = snapshot.getResources();
        for (EUMCloudEventResTimeResource resource : resources) {
            long queueTime = 0;
            queueTime += resource.getRedirectEnd() > -1 ? resource.getFetchStart() - resource.getRedirectEnd() : 0;
            queueTime += resource.getFetchStart() > -1 ? resource.getDomainLookupStart() - resource.getFetchStart() : 0;
            queueTime += resource.getDomainLookupEnd() > -1 ? resource.getConnectStart() - resource.getDomainLookupEnd() : 0;
            queueTime += resource.getConnectEnd() > -1 ? resource.getRequestStart() - resource.getConnectEnd() : 0;

            // Continuing the example with offsetBase 100 and duration 50: the queue event starts
            // at 100 and lasts 7, and the resource event starts at 107 and lasts 43.
            long startTime = resource.getOffsetBase();
            WaterfallChartEvent browserQueueTime = WaterfallChartEvent.createSummaryEvent(
                    "waterfall", startTime, queueTime);
            WaterfallChartEvent resourceTime = WaterfallChartEvent.createEvent("waterfall",
                    startTime + queueTime, resource.getDuration() - queueTime);

            // A zero queue segment is left out, so the row holds only the resource event.
            if (queueTime > 0) {
                waterfallData.add(new WaterfallChartEvent[] {
                        browserQueueTime,
                        resourceTime
                });
            } else {
                waterfallData.add(new WaterfallChartEvent[] {
                        resourceTime
                });
            }
        }

        return waterfallData.toArray(new WaterfallChartEvent[waterfallData.size()][]);
    }

    /**
     * Always three markers in a fixed order: first byte, page ready and onload, each taken from
     * the snapshot list item's times.
     */
    private WaterfallChartEvent[] generateMarkerData() {
        List<WaterfallChartEvent> markerData = new ArrayList<WaterfallChartEvent>();

        markerData.add(WaterfallChartEvent.createMarker("firstByteTimeMarker", snapshotData.getFirstByteTime(),
                "ms_RUM_FIRST_BYTE_TIME"));
        markerData.add(WaterfallChartEvent.createMarker("pageReadyTimeMarker", snapshotData.getPageReadyTime(),
                "ms_RUM_PAGE_READY_TIME"));
        markerData.add(WaterfallChartEvent.createMarker("onloadMarker", snapshotData.getEndUserTime(),
                "ms_RUM_ONLOAD"));

        return markerData.toArray(new WaterfallChartEvent[markerData.size()]);
    }

    /**
     * Getters and setters return and store the given objects and arrays by reference, without
     * copying.
     */
    public ResourceTimingData getResourceTimingData() {
        return resourceTimingData;
    }

    public void setResourceTimingData(ResourceTimingData resourceTimingData) {
        this.resourceTimingData = resourceTimingData;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public WaterfallChartEvent[][] getResourceWaterfallData() {
        return resourceWaterfallData;
    }

    public void setResourceWaterfallData(WaterfallChartEvent[][] resourceWaterfallData) {
        this.resourceWaterfallData = resourceWaterfallData;
    }

    public WaterfallChartEvent[] getResourceMarkerData() {
        return resourceMarkerData;
    }

    public void setResourceMarkerData(WaterfallChartEvent[] resourceMarkerData) {
        this.resourceMarkerData = resourceMarkerData;
    }

    public WaterfallChartData getPageLoadWaterfallData() {
        return pageLoadWaterfallData;
    }

    public void setPageLoadWaterfallData(WaterfallChartData pageLoadWaterfallData) {
        this.pageLoadWaterfallData = pageLoadWaterfallData;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public EumBusinessTransaction[] getRelatedBts() {
        return relatedBts;
    }

    public void setRelatedBts(EumBusinessTransaction[] relatedBts) {
        this.relatedBts = relatedBts;
    }

    public RequestSegmentDataListItem[] getRelatedBTRSDs() {
        return relatedBTRSDs;
    }

    public void setRelatedBTRSDs(RequestSegmentDataListItem[] relatedBTRSDs) {
        this.relatedBTRSDs = relatedBTRSDs;
    }

    public EUMSnapshotListItem getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(EUMSnapshotListItem snapshotData) {
        this.snapshotData = snapshotData;
    }

    public EUMSnapshotListItem[] getRelatedSnapshots() {
        return relatedSnapshots;
    }

    public void setRelatedSnapshots(EUMSnapshotListItem[] relatedSnapshots) {
        this.relatedSnapshots = relatedSnapshots;
    }

    public EUMCloudEventError[] getErrorEventData() {
        return errorEventData;
    }

    public void setErrorEventData(EUMCloudEventError[] errorEventData) {
        this.errorEventData = errorEventData;
    }

    public EUMCloudEventCustomUserData[] getCustomUserData() {
        return customUserData;
    }

    public void setCustomUserData(EUMCloudEventCustomUserData[] customUserData) {
        this.customUserData = customUserData;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

}
