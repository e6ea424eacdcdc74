/*
 * Assembles the data for one browser snapshot's detail view from a page snapshot, its list item,
 * its resource-timing snapshot, related business transactions, request segments and related
 * snapshots. The main constructor picks the page name and type, attaches per-transaction durations
 * from the snapshot's BT events, and widens the resource-timing summary's start and end bounds to
 * cover the page's first-byte and end-user times. It then turns each timed resource into waterfall
 * bars and adds three fixed page markers. The list item must be stored in the snapshotData field
 * first, because the bound widening and the marker step both read that field.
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
 * The application is held by the inherited view data and set through setApplication in both
 * constructors; every other value here is a field of this class.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserSnapshotDetailsViewData extends AAppViewData {

    private String pageName;
    private String pageType;
    /**
     * The list item for the snapshot; it is not the constructor's EUMSnapshotData parameter of the
     * same name, which is used only while building and is not kept.
     */
    private EUMSnapshotListItem snapshotData;
    private ResourceTimingData resourceTimingData;
    /**
     * One row per timed resource, in resource order, each row holding one or two events.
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
     * Sets only the application and leaves every other field null.
     */
    public EUMBrowserSnapshotDetailsViewData(Application application) {
        this.setApplication(application);
    }

    public EUMBrowserSnapshotDetailsViewData(Application application, ApplicationDiagnosticData add,
                                             EUMSnapshotData snapshotData, EUMSnapshotListItem snapshotListItem,
                                             EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot,
                                             ABusinessTransactionObject[] relevantBTs,
                                             RequestSegmentDataListItem[] rsds,
                                             EUMSnapshotData[] relatedSnapshots) {
        this.setApplication(application);
        this.snapshotData = snapshotListItem;
        // Default page type, taken from the list item's page type through its browser metric
        // sub-prefix; replaced below when diagnostic data is given.
        ApplicationDiagnosticDataType addType = ADDConvertHelper.convert(
                EUMCloudManagerADDHelper.getBrowserADDTypeOfMetricSubPrefix(snapshotListItem.getPageType()));
        pageName = snapshotListItem.getPageName();
        // When diagnostic data is present, its name and type win over the values taken from the
        // list item.
        if (add != null) {
            pageName = add.getName();
            addType = add.getDiagnosticType();
        }
        // Stored as the enum constant's name, and the same name is passed to the page-load
        // waterfall.
        this.pageType = addType.name();
        this.relatedBTRSDs = rsds;
        this.relatedBts = getBTItems(snapshotData, relevantBTs);
        // Built by the list item from the related snapshot data, the current page snapshot and the
        // application id.
        this.relatedSnapshots = snapshotListItem.getChildSnapshotsAndPopulateParents(relatedSnapshots, snapshotData,
                application.getId());
        this.errorEventData = (EUMCloudEventError[]) snapshotData.getErrorEventData();

        // The page-load waterfall uses the averaged performance data, no second data set and zero
        // for both numeric arguments.
        this.pageLoadWaterfallData = snapshotData != null ?
                new WaterfallChartData(snapshotData.getEumPerformanceDataAveraged(), null, 0L, 0L,
                        addType.name()) : null;

        //unify data from pages snapshot and resource snapshot
        updateEarliestStartTimeAndLastEndTime(eumCloudEventResTimeSnapshot.getSummary());

        this.resourceTimingData = new ResourceTimingData(eumCloudEventResTimeSnapshot);
        this.resourceWaterfallData = parseSnapshotToWaterfallData(eumCloudEventResTimeSnapshot);
        // Reads first-byte, page-ready and end-user times from the list item stored in the field
        // above.
        this.resourceMarkerData = generateMarkerData();

        this.customUserData = (EUMCloudEventCustomUserData[]) snapshotData.getCustomUserData();
    }

    /**
     * Returns an array with the same length and order as relevantBTs. The snapshot's BT events are
     * indexed by BT id parsed from a string, so a non-numeric id throws NumberFormatException, and
     * on duplicate ids the later event wins. Each relevant transaction gets the matching event's
     * real-or-estimated duration, or no duration when no event matches. Each element is cast to
     * BusinessTransaction, so any other subtype throws ClassCastException.
     */
    private EumBusinessTransaction[] getBTItems(EUMSnapshotData snapshotData,
                                                ABusinessTransactionObject[] relevantBTs) {
        EumBusinessTransaction[] btItems = new EumBusinessTransaction[relevantBTs.length];
        HashMap<Long, EUMCloudEventBTData> btMap = new HashMap<>();

        if(snapshotData.getBtEventData() != null) {
            for (EUMCloudEventBTData eventBTData : (EUMCloudEventBTData[]) snapshotData.getBtEventData()) {
                btMap.put(Long.parseLong(eventBTData.getBtId()), eventBTData);
            }
        }
        for (int i = 0; i < relevantBTs.length; i++) {
            ABusinessTransactionObject businessTransaction = relevantBTs[i];
            EUMCloudEventBTData eventBTData = btMap.get(businessTransaction.getId());
            if(eventBTData != null) {
                btItems[i] = new EumBusinessTransaction((BusinessTransaction) businessTransaction, eventBTData.getRealOrEstimatedDuration());
            } else {
                btItems[i] = new EumBusinessTransaction((BusinessTransaction) businessTransaction);
            }
        }
        return btItems;
    }

    /**
     * Widens the bounds in place: with earliest start 120 and first byte 80 the start becomes 80;
     * with last end 900 and end-user time 1050 the end becomes 1050.
     */
    private void updateEarliestStartTimeAndLastEndTime(EUMCloudEventResTimeSummary summary) {
        summary.setEarliestStartTime(Math.min(summary.getEarliestStartTime(), this.snapshotData.getFirstByteTime()));
        summary.setLastEndTime(Math.max(summary.getLastEndTime(), this.snapshotData.getEndUserTime()));
    }

    /**
     * For each resource, queue time is the sum of four gaps (redirect end to fetch start, fetch
     * start to DNS start, DNS end to connect start, connect end to request start). A gap counts
     * only when its earlier timestamp is above -1. Example: redirectEnd -1 adds 0; fetchStart 10
     * with DNS start 15 adds 5; DNS end 20 with connect start 20 adds 0; connect end 40 with
     * request start 42 adds 2, giving 7. With offsetBase 100 and duration 50, the summary bar
     * starts at 100 and lasts 7, and the resource bar starts at 107 and lasts 43.
     */
    private WaterfallChartEvent[][] parseSnapshotToWaterfallData(EUMCloudEventResTimeSnapshot snapshot) {
        List<WaterfallChartEvent[]> waterfallData = new ArrayList<>();
        EUMCloudEventResTimeResource[] resources = snapshot.getResources();
        for (EUMCloudEventResTimeResource resource : resources) {
            long queueTime = 0L;
            queueTime += (resource.getRedirectEnd() > -1) ? resource.getFetchStart() - resource.getRedirectEnd() : 0;
            queueTime += (resource.getFetchStart() > -1) ? resource.getDomainLookupStart() - resource.getFetchStart() : 0;
            queueTime += (resource.getDomainLookupEnd() > -1) ? resource.getConnectStart() - resource.getDomainLookupEnd() : 0;
            queueTime += (resource.getConnectEnd() > -1) ? resource.getRequestStart() - resource.getConnectEnd() : 0;
            long startTime = resource.getOffsetBase();

            WaterfallChartEvent browserQueueTime = WaterfallChartEvent.createSummaryEvent("waterfall", startTime, queueTime);
            WaterfallChartEvent resourceTime = WaterfallChartEvent.createEvent("waterfall", startTime + queueTime, resource.getDuration() - queueTime);

            // The queue bar is added only when queue time is positive; otherwise the row holds the
            // resource bar alone.
            if (queueTime > 0)  {
                waterfallData.add(new WaterfallChartEvent[]{browserQueueTime, resourceTime});
            } else {
                waterfallData.add(new WaterfallChartEvent[]{resourceTime});
            }
        }
        return waterfallData.toArray(new WaterfallChartEvent[waterfallData.size()][]);
    }

    /**
     * Always three markers in fixed order: first byte, page ready and onload, the last placed at
     * the end-user time. Each carries a message key as its label.
     */
    private WaterfallChartEvent[] generateMarkerData() {
        List<WaterfallChartEvent> markerData = new ArrayList<>();
        markerData.add(WaterfallChartEvent.createMarker("firstByteTimeMarker", snapshotData.getFirstByteTime(), "ms_RUM_FIRST_BYTE_TIME"));
        markerData.add(WaterfallChartEvent.createMarker("pageReadyTimeMarker", snapshotData.getPageReadyTime(), "ms_RUM_PAGE_READY_TIME"));
        markerData.add(WaterfallChartEvent.createMarker("onloadMarker", snapshotData.getEndUserTime(), "ms_RUM_ONLOAD"));
        return markerData.toArray(new WaterfallChartEvent[markerData.size()]);
    }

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

    /**
     * Assigning a new list item does not rebuild the markers, the waterfall or the widened timing
     * bounds that were derived from the old one.
     */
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

    /**
     * Neither constructor sets this, so it stays null until this setter is called.
     */
    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

}
