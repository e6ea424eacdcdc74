/*
 * Turns one set of averaged end-user timing metrics into a waterfall chart model. The model is an
 * ordered list of labelled row groups, each row holding bars or overlays on a shared time axis,
 * plus a list of vertical markers. The metrics constructor picks one of three layouts from the
 * diagnostic type string (Ajax request, virtual page or full page) and derives each bar's start
 * from other metrics, clamping where averages would overlap. A private helper summarises page
 * components into blocking and non-blocking Ajax and iframe text that feeds the request rows. The
 * other constructor and the setters only replace the two lists.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRequestData;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WaterfallChartData implements Serializable {
    /**
     * Vertical lines drawn across the whole chart, each built with createMarker. They are appended
     * in a fixed sequence per layout and are not sorted.
     */
    private List<WaterfallChartEvent> markers;
    /**
     * Row groups in display order. A group object is shared with this list, so rows added to it
     * after it was appended still show in the chart.
     */
    private List<WaterfallChartGroup> groups;

    /**
     * Stores the given lists as they are, with no copy and no null check. The setters accept only
     * ArrayList, although the getters return List.
     */
    public WaterfallChartData(List<WaterfallChartEvent> markers, ArrayList<WaterfallChartGroup> groups) {
        this.markers = markers;
        this.groups = groups;
    }

    public List<WaterfallChartEvent> getMarkers() {
        return markers;
    }

    public void setMarkers(ArrayList<WaterfallChartEvent> markers) {
        this.markers = markers;
    }

    public List<WaterfallChartGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<WaterfallChartGroup> groups) {
        this.groups = groups;
    }


    /**
     * Builds the chart from averaged metrics. A null metrics object gives empty markers and
     * groups, and so do metrics whose page render, server connection and response time values are
     * all zero or below. pageCompDataHashMap may be null. totalNumBts and numBtsWithLoad only feed
     * the business transaction overlay of the full page layout.
     */
    public WaterfallChartData(EUMPerformanceDataAveraged eumPerformanceDataAveraged,
                              Map<Long, EUMPageRequestData> pageCompDataHashMap,
                              long totalNumBts, long numBtsWithLoad, String addType) {
        // Both lists start empty so that every early exit below still yields a usable, empty
        // chart.
        this.markers = new ArrayList<WaterfallChartEvent>();
        this.groups = new ArrayList<WaterfallChartGroup>();

        if (eumPerformanceDataAveraged != null) {
            // A metric id above zero is read as the metric existing. The server connection flag
            // gates the ServerConnection group, the document download and processing rows and the
            // last byte marker. The response time flag chooses between measured and derived values
            // for onload, the Overall rows and the navigation start marker.
            boolean navTimeDataAvailable = eumPerformanceDataAveraged.getServerConnectionTime().getMetricId() > 0;
            boolean cookieDataAvailable = eumPerformanceDataAveraged.getResponseTime().getMetricId() > 0;
            // Only the values, not the metric ids, decide whether anything is drawn at all.
            boolean anyDataAvailable = (eumPerformanceDataAveraged.getPageRenderTime().getValue() > 0 ||
                                        eumPerformanceDataAveraged.getServerConnectionTime().getValue() > 0 ||
                                        eumPerformanceDataAveraged.getResponseTime().getValue() > 0);

            // Synthetic data hides the page complete and visually complete rows and markers in
            // Overall, and instead adds a Synthetic group in the full page layout.
            boolean isSynthetic = eumPerformanceDataAveraged.getIdentifier() != null &&
                 "SUBTYPE_SYNTHETIC".equals(eumPerformanceDataAveraged.getIdentifier().getSubType()) ;

            // addType must name an ApplicationDiagnosticDataType constant. valueOf throws
            // IllegalArgumentException for any other name and NullPointerException for null, and
            // it runs here even when no data is available.
            boolean isVirtualPage = ApplicationDiagnosticDataType.valueOf(addType).equals(ApplicationDiagnosticDataType.VIRTUAL_PAGE);
            // The helper runs once over all components and once over only those with load. Index 0
            // is the blocking text and index 1 the non-blocking text, and the with-load pair
            // supplies the second text argument of each request event.
            String[] blockingAndNonBlockingStrings = getBlockingAndNonBlockingText(pageCompDataHashMap, false);
            String blockingString = blockingAndNonBlockingStrings[0];
            String nonBlockingString = blockingAndNonBlockingStrings[1];

            String[] blockingAndNonBlockingStringsWithLoad = getBlockingAndNonBlockingText(pageCompDataHashMap, true);
            String blockingWithLoadString = blockingAndNonBlockingStringsWithLoad[0];
            String nonBlockingWithLoadString = blockingAndNonBlockingStringsWithLoad[1];


            if (anyDataAvailable) {
                // Ajax layout: two groups, five rows and four markers, drawn whether or not each
                // metric has a value.
                if (ApplicationDiagnosticDataType.valueOf(addType).equals(ApplicationDiagnosticDataType.AJAX_REQUEST)) {

                    PerformanceValue downloadTime = eumPerformanceDataAveraged.getAjaxResponseDownloadTime();


                    // The download starts at first byte, and callback processing starts right
                    // after it. For example, first byte 200 and download 50 put the callbacks at
                    // 250.
                    float pageDownloadStartTime = eumPerformanceDataAveraged.getFirstByteTime().getValue();
                    float documentProcessingStartTime = pageDownloadStartTime + downloadTime.getValue();
                    // The app server bar is centred on first byte, then pulled earlier if it would
                    // end after the download ends. With first byte 200, download 50 and app server
                    // 100 it spans 150 to 250 unchanged. With app server 200 it would end at 300,
                    // so it is moved to start at 50.
                    float halfOfApplicationServerTimeLength =
                            eumPerformanceDataAveraged.getApplicationServerTime().getValue() / 2;
                    float serverApplicationTimeStartTime = eumPerformanceDataAveraged.getFirstByteTime().getValue()
                            - halfOfApplicationServerTimeLength;
                    if (serverApplicationTimeStartTime + eumPerformanceDataAveraged.getApplicationServerTime().getValue() > documentProcessingStartTime) {
                        serverApplicationTimeStartTime = documentProcessingStartTime - eumPerformanceDataAveraged.getApplicationServerTime().getValue();
                    }

                    WaterfallChartGroup overall = new WaterfallChartGroup("AjaxOverall");
                    this.groups.add(overall);

                    WaterfallChartGroup serverConnection = new WaterfallChartGroup("AjaxServerTime");
                    this.groups.add(serverConnection);

                    // Summary rows begin at zero and span the whole metric value.
                    WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_PAGE_LOAD_TIME", eumPerformanceDataAveraged.getResponseTime(),
                            "ms_RUM_PAGE_LOAD_TIME_ms_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getResponseTime()));
                    overall.addRow(currentRow);

                    currentRow = new WaterfallChartRow("ms_RUM_FIRST_BYTE_TIME", eumPerformanceDataAveraged.getFirstByteTime(),
                            "ms_RUM_FIRST_BYTE_TIME_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getFirstByteTime()));
                    overall.addRow(currentRow);

                    currentRow = new WaterfallChartRow("ms_RUM_APPLICATION_SERVER_TIME", eumPerformanceDataAveraged.getApplicationServerTime(),
                            "ms_RUM_APPLICATION_SERVER_TIME_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createEvent(serverApplicationTimeStartTime,
                            eumPerformanceDataAveraged.getApplicationServerTime()));
                    serverConnection.addRow(currentRow);

                    currentRow = new WaterfallChartRow("ms_RUM_AJAX_RESPONSE_DOWNLOAD_TIME", downloadTime,
                            "ms_RUM_AJAX_RESPONSE_DOWNLOAD_TIME_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createEvent(pageDownloadStartTime, downloadTime));
                    serverConnection.addRow(currentRow);

                    currentRow = new WaterfallChartRow("ms_RUM_AJAX_CALLBACK_EXECUTION_TIME", eumPerformanceDataAveraged.getAjaxCallbackExecutionTime(),
                            "ms_RUM_AJAX_CALLBACK_EXECUTION_TIME_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createEvent(documentProcessingStartTime, eumPerformanceDataAveraged.getAjaxCallbackExecutionTime()));
                    serverConnection.addRow(currentRow);

                    // The last byte marker reuses the callback start, and the callbacks completed
                    // marker sits at the response time.
                    markers.add(WaterfallChartEvent.createMarker("requestStart", 0.f, "ms_RUM_REQUEST_START"));
                    markers.add(WaterfallChartEvent.createMarker("firstByte", eumPerformanceDataAveraged.getFirstByteTime().getValue(), "ms_RUM_FIRST_BYTE_RECEIVED"));
                    markers.add(WaterfallChartEvent.createMarker("lastByte", documentProcessingStartTime, "ms_RUM_LAST_BYTE_RECEIVED"));
                    markers.add(WaterfallChartEvent.createMarker("callbacksCompleted", eumPerformanceDataAveraged.getResponseTime().getValue(), "ms_RUM_CALLBACKS_COMPLETED"));

                } else if (isVirtualPage) {
                    // Virtual page layout. Each row is gated on its own value being zero or more,
                    // so a negative value drops that row, and groups left without rows are not
                    // added.
                    float pageDoneTime = eumPerformanceDataAveraged.getPageReadyTime().getValue();
                    float documentReadyTime = eumPerformanceDataAveraged.getDocumentReadyTime().getValue();
                    float contentDownloadTime = eumPerformanceDataAveraged.getPageDownloadTime().getValue();
                    float digestCycles = eumPerformanceDataAveraged.getVirtualPageDigestCycles().getValue();

                    WaterfallChartGroup overall = new WaterfallChartGroup("Overall");
                    WaterfallChartGroup serverTime = new WaterfallChartGroup("ServerTime");
                    WaterfallChartGroup pageComp = new WaterfallChartGroup("PageComp");


                    if (pageDoneTime >= 0) {

                        WaterfallChartRow currentRow = new WaterfallChartRow(Long.toString(eumPerformanceDataAveraged.getPageReadyTime().getMetricId()),
                                                                             pageDoneTime,
                                                                             "ms_RUM_PAGE_READY_TIME",
                                                                             "ms_domReadyTimeDescriptionForVirtualPages");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(Long.toString(eumPerformanceDataAveraged.getPageReadyTime().getMetricId()),
                                                                                   0.f,
                                                                                   pageDoneTime));
                        overall.addRow(currentRow);
                    }

                    if (contentDownloadTime >= 0) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_CONTENT_DOWNLOAD_TIME", eumPerformanceDataAveraged.getPageDownloadTime(),
                                "ms_RUM_CONTENT_DOWNLOAD_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(0.f, eumPerformanceDataAveraged.getPageDownloadTime()));
                        serverTime.addRow(currentRow);

                    }

                    if (documentReadyTime >= 0 && contentDownloadTime >= 0) {
                        // Content render fills the gap from the end of the download to document
                        // ready. For example, download 120 and document ready 300 give a bar from
                        // 120 of length 180.
                        float contentRenderTime = documentReadyTime - contentDownloadTime;
                        WaterfallChartRow currentRow = new WaterfallChartRow(null, contentRenderTime,
                                "ms_RUM_CONTENT_RENDER_TIME", "ms_RUM_CONTENT_RENDER_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(null, contentDownloadTime, contentRenderTime));
                        serverTime.addRow(currentRow);
                    }

                    if (pageDoneTime >= 0) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("postPageLoad", -1, "ms_RUM_POST_PAGE_LOAD", "ms_RUM_POST_PAGE_LOAD_DESCRIPTION");
                        // The post page load fade starts where the view becomes ready.
                        currentRow.addEvent(WaterfallChartEvent.createFadeout("postPageLoad", pageDoneTime));
                        pageComp.addRow(currentRow);
                    }

                    if (pageDoneTime >= 0 && digestCycles >= 0) {
                        // Exactly 1 reads "1 Digest". Any other count is rounded, so 2.6 becomes
                        // "3 Digests" and 0 becomes "0 Digests". The same text is passed for both
                        // the plain and the with-load labels.
                        String digestCyclesString = (digestCycles == 1) ? "1 Digest" : Math.round(digestCycles) + " Digests";
                        WaterfallChartRow currentRow = 
                            new WaterfallChartRow(Long.toString(eumPerformanceDataAveraged.getVirtualPageDigestCycles().getMetricId()), 
                                    -1, 
                                    "ms_RUM_DIGEST_CYCLES_LONG", 
                                    "ms_RUM_DIGEST_CYCLES_LONG_DESCRIPTION",
                                    false, 
                                    true);
                        // The digest bar spans from zero to page ready.
                        currentRow.addEvent(WaterfallChartEvent.createAjaxEvent(
                                Long.toString(eumPerformanceDataAveraged.getVirtualPageDigestCycles().getMetricId()),
                                0, 
                                pageDoneTime, 
                                digestCyclesString, digestCyclesString));
                        pageComp.addRow(currentRow);
                    }

                    // Blocking requests span zero to page ready, and non-blocking ones fade out
                    // from page ready. An empty text from the helper means no such components, so
                    // that row is skipped.
                    if (pageDoneTime >= 0 && blockingString.length() > 0) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("blockingReqs", -1, "ms_RUM_REQUESTS_DURING_PAGE_LOAD", "ms_RUM_REQUESTS_DURING_PAGE_LOAD_DESCRIPTION", false, true);
                        currentRow.addEvent(WaterfallChartEvent.createAjaxEvent("blockingReqs", 0, pageDoneTime, blockingString, blockingWithLoadString));
                        pageComp.addRow(currentRow);
                    }
                    if (pageDoneTime >= 0 && nonBlockingString.length() > 0) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("nonBlockingReqs", -1, "ms_RUM_REQUESTS_POST_PAGE_LOAD", "ms_RUM_REQUESTS_POST_PAGE_LOAD_DESCRIPTION", false, true);
                        currentRow.addEvent(WaterfallChartEvent.createAjaxFadeoutEvent("nonBlockingReqs", pageDoneTime, nonBlockingString, nonBlockingWithLoadString));
                        pageComp.addRow(currentRow);
                    }

                    // add groups to graph, if the group is not empty
                    if (!overall.getRows().isEmpty()) { this.groups.add(overall); }
                    if (!serverTime.getRows().isEmpty()) { this.groups.add(serverTime); }
                    if (!pageComp.getRows().isEmpty()) { this.groups.add(pageComp); }

                    // add markers
                    if (pageDoneTime >= 0) {
                        // Without a page ready value, this layout draws no markers at all.
                        markers.add(WaterfallChartEvent.createMarker("navStart", 0.f, "ms_RUM_NAVIGATION_START"));
                        markers.add(WaterfallChartEvent.createMarker("pageDoneTimeMarker", pageDoneTime, "ms_RUM_VIEW_READY"));

                    }

                } else {
                    // Full page layout. The server connection time is taken as the moment the
                    // response becomes available: it starts the response available bar and is the
                    // point from which the TCP and SSL starts are counted back.
                    float responseAvailableStartTime = eumPerformanceDataAveraged.getServerConnectionTime().getValue();
                    // Values of -1 or below count as zero here, so a missing first byte or
                    // download still gives a usable point on the axis. First byte 200 and download
                    // 50 put document processing at 250.
                    float firstByteTime = eumPerformanceDataAveraged.getFirstByteTime().getValue() > -1
                            ? eumPerformanceDataAveraged.getFirstByteTime().getValue() : 0;
                    float documentProcessingStartTime = firstByteTime + (eumPerformanceDataAveraged.getPageDownloadTime().getValue() > -1
                            ? eumPerformanceDataAveraged.getPageDownloadTime().getValue() : 0);

                    float documentReadyTime;
                    // With response time data and a page ready value, page ready is used directly.
                    // Otherwise document ready is shifted by first byte, e.g. document ready 400
                    // after first byte 200 gives 600.
                    if (cookieDataAvailable && eumPerformanceDataAveraged.getPageReadyTime().getMetricValue() != null) {
                        documentReadyTime = eumPerformanceDataAveraged.getPageReadyTime().getValue();
                    } else {
                        documentReadyTime = eumPerformanceDataAveraged.getDocumentReadyTime().getValue()
                                + (eumPerformanceDataAveraged.getFirstByteTime().getValue() > -1
                                          ? eumPerformanceDataAveraged.getFirstByteTime().getValue() : 0);
                    }

                    float onloadTime = eumPerformanceDataAveraged.getResponseTime().getValue();
                    // Without response time data, onload is rebuilt as document ready plus page
                    // render, e.g. 600 plus 150 gives 750.
                    if (!cookieDataAvailable) {
                        onloadTime = documentReadyTime + eumPerformanceDataAveraged.getPageRenderTime().getValue();
                    }


                    float visuallyCompleteTime = eumPerformanceDataAveraged.getVisuallyCompleteTime().getValue();
                    float pageCompleteTime = eumPerformanceDataAveraged.getPageCompleteTime().getValue();


                    // The app server bar is centred on first byte. It is then clamped to start no
                    // earlier than server connection, then pulled back so it ends by document
                    // processing, and the second clamp wins. With connection 80, first byte 200,
                    // document processing 250 and app server 300, the start of 50 is raised to 80;
                    // 80 plus 300 then passes 250, so the start becomes -50.
                    float halfOfApplicationServerTimeLength = eumPerformanceDataAveraged.getApplicationServerTime().getValue() / 2;
                    float serverApplicationTimeStartTime = firstByteTime - halfOfApplicationServerTimeLength;


                    if (serverApplicationTimeStartTime < eumPerformanceDataAveraged.getServerConnectionTime().getValue()) {
                        serverApplicationTimeStartTime = eumPerformanceDataAveraged.getServerConnectionTime().getValue();
                    }
                    if (serverApplicationTimeStartTime + eumPerformanceDataAveraged.getApplicationServerTime().getValue() > documentProcessingStartTime) {
                        serverApplicationTimeStartTime = documentProcessingStartTime - eumPerformanceDataAveraged.getApplicationServerTime().getValue();
                    }

                    // Overall, ServerTime and PageComp are always added, and ServerConnection only
                    // with navigation timing. Groups are appended before their rows are filled,
                    // which works because the list holds the same group objects.
                    WaterfallChartGroup overall = new WaterfallChartGroup("Overall");
                    this.groups.add(overall);

                    WaterfallChartGroup serverConnection = new WaterfallChartGroup("ServerConnection");
                    if (navTimeDataAvailable) {
                        this.groups.add(serverConnection);
                    }

                    WaterfallChartGroup serverTime = new WaterfallChartGroup("ServerTime");
                    this.groups.add(serverTime);

                    WaterfallChartGroup pageComp = new WaterfallChartGroup("PageComp");
                    this.groups.add(pageComp);


                    // Response time data gives page load, page complete, visually complete, page
                    // ready and first byte summaries. Without it, a single front end bar starts at
                    // first byte.
                    if (cookieDataAvailable) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_PAGE_LOAD_TIME", eumPerformanceDataAveraged.getResponseTime(), "ms_RUM_PAGE_LOAD_TIME_ms_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getResponseTime()));
                        overall.addRow(currentRow);

                        // Synthetic runs leave these two rows out here; the Synthetic group below
                        // shows visually complete instead.
                        if (pageCompleteTime >= 0 && !isSynthetic) {
                            currentRow = new WaterfallChartRow(Long.toString(eumPerformanceDataAveraged.getPageCompleteTime().getMetricId()),
                                                               pageCompleteTime,
                                                               "ms_RUM_PAGE_COMPLETE_TIME",
                                                               "ms_RUM_PAGE_COMPLETE_TIME_DESCRIPTION");
                            currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(Long.toString(eumPerformanceDataAveraged.getPageCompleteTime().getMetricId()),
                                                               0.f,
                                                               pageCompleteTime));
                            overall.addRow(currentRow);
                        }
                        if (visuallyCompleteTime >= 0 && !isSynthetic) {
                            currentRow = new WaterfallChartRow(Long.toString(eumPerformanceDataAveraged.getVisuallyCompleteTime().getMetricId()),
                                                               visuallyCompleteTime,
                                                               "ms_RUM_VISUALLY_COMPLETE_TIME",
                                                               "ms_RUM_VISUALLY_COMPLETE_TIME_DESCRIPTION");
                            currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(Long.toString(eumPerformanceDataAveraged.getVisuallyCompleteTime().getMetricId()),
                                                               0.f,
                                                               visuallyCompleteTime));
                            overall.addRow(currentRow);
                        }


                        // The row value is the derived documentReadyTime from above, not the raw
                        // page ready metric.
                        currentRow = new WaterfallChartRow(Long.toString(eumPerformanceDataAveraged.getPageReadyTime().getMetricId()),
                                                           documentReadyTime,
                                                           "ms_RUM_PAGE_READY_TIME",
                                                           "ms_RUM_PAGE_READY_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(Long.toString(eumPerformanceDataAveraged.getPageReadyTime().getMetricId()),
                                                           0.f,
                                                           documentReadyTime));
                        overall.addRow(currentRow);

                         currentRow = new WaterfallChartRow("ms_RUM_FIRST_BYTE_TIME",
                                                           eumPerformanceDataAveraged.getFirstByteTime(),
                                                           "ms_RUM_FIRST_BYTE_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getFirstByteTime()));
                        overall.addRow(currentRow);
                    } else {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_FRONT_END_TIME", eumPerformanceDataAveraged.getFrontEndTime(), "ms_RUM_FRONT_END_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(firstByteTime, eumPerformanceDataAveraged.getFrontEndTime()));
                        overall.addRow(currentRow);
                    }

                    if (navTimeDataAvailable) {
                        // The granular connection rows are only added when at least one of the
                        // TCP, SSL or DNS timings is present
                        boolean hasTcpTime = (eumPerformanceDataAveraged.getTcpConnectionTime().getMetricId() != -1 &&
                                eumPerformanceDataAveraged.getTcpConnectionTime().getValue() > 0);
                        // A timing counts as present only if its metric id is not -1 and its value
                        // is above zero.
                        boolean hasSslTime = (eumPerformanceDataAveraged.getSslHandshakeTime().getMetricId() != -1 &&
                                eumPerformanceDataAveraged.getSslHandshakeTime().getValue() > 0);
                        boolean hasDnsTime = (eumPerformanceDataAveraged.getDomainLookupTime().getMetricId() != -1 &&
                                eumPerformanceDataAveraged.getDomainLookupTime().getValue() > 0);

                        // The connection summary row is drawn even when none of the three timings
                        // is present.
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_SERVER_CONNECTION_TIME", eumPerformanceDataAveraged.getServerConnectionTime(),
                                "ms_RUM_SERVER_CONNECTION_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getServerConnectionTime()));
                        serverConnection.addRow(currentRow);

                        if (hasDnsTime || hasSslTime || hasTcpTime) {
                            // Starts are counted back from the response available point. With
                            // connection 100, TCP 30, SSL 20 and DNS 10, TCP starts at 70, SSL at
                            // 80 and DNS at 60, just before TCP. When the TCP value is -1, DNS is
                            // instead centred on half the connection time.
                            float tcpStartTime = responseAvailableStartTime - eumPerformanceDataAveraged.getTcpConnectionTime().getValue();
                            float sslStartTime = responseAvailableStartTime - eumPerformanceDataAveraged.getSslHandshakeTime().getValue();
                            float dnsStartTime = eumPerformanceDataAveraged.getTcpConnectionTime().getValue() != -1
                                    ? tcpStartTime - eumPerformanceDataAveraged.getDomainLookupTime().getValue()
                                    : responseAvailableStartTime / 2 - eumPerformanceDataAveraged.getDomainLookupTime().getValue() / 2;
                            // Whatever comes before the earlier of the DNS and TCP starts is drawn
                            // from zero as redirect or idle time. In the example that is 0 to 60;
                            // a result of exactly 0 skips the row.
                            float redirectTime = Math.min(dnsStartTime, tcpStartTime);

                            if (redirectTime != 0) {
                                currentRow = new WaterfallChartRow("ms_RUM_REDIRECT_IDLE", redirectTime, "ms_RUM_REDIRECT_IDLE", "ms_RUM_REDIRECT_IDLE_DESCRIPTION", true, false);
                                currentRow.addEvent(WaterfallChartEvent.createEvent("RUM_REDIRECT_IDLE", 0, redirectTime));
                                serverConnection.addRow(currentRow);
                            }

                            // Each granular row needs a metric id and a value other than -1. This
                            // is looser than the presence flags, so a zero value still draws its
                            // row once any of the timings is present.
                            if (eumPerformanceDataAveraged.getDomainLookupTime().getMetricId() != -1 && eumPerformanceDataAveraged.getDomainLookupTime().getValue() != -1) {
                                currentRow = new WaterfallChartRow("ms_RUM_DNS_TIME", eumPerformanceDataAveraged.getDomainLookupTime(),
                                        "ms_RUM_DNS_TIME_DESCRIPTION", true, false);
                                currentRow.addEvent(WaterfallChartEvent.createEvent(dnsStartTime, eumPerformanceDataAveraged.getDomainLookupTime()));
                                serverConnection.addRow(currentRow);
                            }

                            if (eumPerformanceDataAveraged.getTcpConnectionTime().getMetricId() != -1 && eumPerformanceDataAveraged.getTcpConnectionTime().getValue() != -1) {
                                currentRow = new WaterfallChartRow("ms_RUM_TCP_CONNECTION_TIME", eumPerformanceDataAveraged.getTcpConnectionTime(),
                                        "ms_RUM_TCP_CONNECTION_TIME_DESCRIPTION", true, false);
                                currentRow.addEvent(WaterfallChartEvent.createEvent(tcpStartTime, eumPerformanceDataAveraged.getTcpConnectionTime()));
                                serverConnection.addRow(currentRow);
                            }

                            if (eumPerformanceDataAveraged.getSslHandshakeTime().getMetricId() != -1 && eumPerformanceDataAveraged.getSslHandshakeTime().getValue() != -1) {
                                currentRow = new WaterfallChartRow("ms_RUM_SSL_TLS_TIME", eumPerformanceDataAveraged.getSslHandshakeTime(),
                                        "ms_RUM_SSL_TLS_TIME_DESCRIPTION", true, false);
                                currentRow.addEvent(WaterfallChartEvent.createEvent(sslStartTime, eumPerformanceDataAveraged.getSslHandshakeTime()));
                                serverConnection.addRow(currentRow);
                            }

                        }

                        currentRow = new WaterfallChartRow("ms_RUM_RESPONSE_AVAILABLE_TIME",
                                eumPerformanceDataAveraged.getResponseAvailableTime(),
                                "ms_RUM_RESPONSE_AVAILABLE_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(responseAvailableStartTime, eumPerformanceDataAveraged.getResponseAvailableTime()));
                        serverConnection.addRow(currentRow);
                    }

                    // The app server row needs only a metric id other than -1. Its business
                    // transaction overlay is added only when the transaction count is above zero.
                    if (eumPerformanceDataAveraged.getApplicationServerTime().getMetricId() != -1) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_APPLICATION_SERVER_TIME",
                                eumPerformanceDataAveraged.getApplicationServerTime(),
                                "ms_RUM_APPLICATION_SERVER_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(serverApplicationTimeStartTime, eumPerformanceDataAveraged.getApplicationServerTime()));

                        if (totalNumBts > 0) {
                            // The singular form is used only for exactly 1, e.g. 3 gives "3
                            // Business Transactions".
                            String btString = totalNumBts
                                    + (totalNumBts > 1 ? " Business Transactions" : " Business Transaction");
                            String btStringWithLoad = numBtsWithLoad
                                    + (numBtsWithLoad > 1 ? " Business Transactions" : " Business Transaction");

                            // An app server bar pushed before zero has its overlay cut to start at
                            // zero. A start of -50 with app server 300 gives an overlay from 0 of
                            // length 250.
                            if (serverApplicationTimeStartTime < 0 && eumPerformanceDataAveraged.getApplicationServerTime().getValue() > 0) {
                                currentRow.addEvent(WaterfallChartEvent.createOverlayEvent(
                                        Long.toString(eumPerformanceDataAveraged.getApplicationServerTime().getMetricId()),
                                        0,
                                        eumPerformanceDataAveraged.getApplicationServerTime().getValue() + serverApplicationTimeStartTime,
                                        btString, btStringWithLoad));
                            } else {
                                currentRow.addEvent(WaterfallChartEvent.createOverlayEvent(
                                        Long.toString(eumPerformanceDataAveraged.getApplicationServerTime().getMetricId()),
                                        serverApplicationTimeStartTime, eumPerformanceDataAveraged.getApplicationServerTime().getValue(), btString,
                                        btStringWithLoad));
                            }
                        }
                        serverTime.addRow(currentRow);
                    }

                    // With navigation timing, the server time group shows the document download
                    // from first byte. Without it, the document ready time from first byte stands
                    // in.
                    if (navTimeDataAvailable) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_DOCUMENT_DOWNLOAD_TIME", eumPerformanceDataAveraged.getPageDownloadTime(), "ms_RUM_DOCUMENT_DOWNLOAD_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(firstByteTime, eumPerformanceDataAveraged.getPageDownloadTime()));
                        serverTime.addRow(currentRow);
                    } else {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_DOCUMENT_READY_TIME", eumPerformanceDataAveraged.getDocumentReadyTime(), "ms_RUM_DOCUMENT_READY_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(firstByteTime, eumPerformanceDataAveraged.getDocumentReadyTime()));
                        serverTime.addRow(currentRow);
                    }

                    if (navTimeDataAvailable) {
                        WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_DOCUMENT_PROCESSING_TIME",
                                eumPerformanceDataAveraged.getDocumentProcessingTime(),
                                "ms_RUM_DOCUMENT_PROCESSING_TIME_DESCRIPTION");
                        currentRow.addEvent(WaterfallChartEvent.createEvent(documentProcessingStartTime, eumPerformanceDataAveraged.getDocumentProcessingTime()));
                        pageComp.addRow(currentRow);
                    }

                    // Page render starts at the derived document ready time. Onload is drawn as a
                    // floating block, followed by a fade, both at the derived onload time.
                    WaterfallChartRow currentRow = new WaterfallChartRow("ms_RUM_PAGE_RENDER_TIME", eumPerformanceDataAveraged.getPageRenderTime(), "ms_RUM_PAGE_RENDER_TIME_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createEvent(documentReadyTime, eumPerformanceDataAveraged.getPageRenderTime()));
                    pageComp.addRow(currentRow);

                    currentRow = new WaterfallChartRow("onload", -1, "ms_RUM_ONLOAD", "ms_RUM_ONLOAD_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createFloatingBlock("onload", onloadTime));
                    pageComp.addRow(currentRow);

                    currentRow = new WaterfallChartRow("postPageLoad", -1, "ms_RUM_POST_PAGE_LOAD", "ms_RUM_POST_PAGE_LOAD_DESCRIPTION");
                    currentRow.addEvent(WaterfallChartEvent.createFadeout("postPageLoad", onloadTime));
                    pageComp.addRow(currentRow);

                    // Blocking requests stretch from the start of document processing to onload,
                    // e.g. 250 to 750 gives length 500. Non-blocking ones fade out from onload.
                    if (blockingString.length() > 0) {
                        currentRow = new WaterfallChartRow("blockingReqs", -1, "ms_RUM_REQUESTS_DURING_PAGE_LOAD", "ms_RUM_REQUESTS_DURING_PAGE_LOAD_DESCRIPTION", false, true);
                        currentRow.addEvent(WaterfallChartEvent.createAjaxEvent("blockingReqs", documentProcessingStartTime, onloadTime - documentProcessingStartTime, blockingString, blockingWithLoadString));
                        pageComp.addRow(currentRow);
                    }
                    if (nonBlockingString.length() > 0) {
                        currentRow = new WaterfallChartRow("nonBlockingReqs", -1, "ms_RUM_REQUESTS_POST_PAGE_LOAD", "ms_RUM_REQUESTS_POST_PAGE_LOAD_DESCRIPTION", false, true);
                        currentRow.addEvent(WaterfallChartEvent.createAjaxFadeoutEvent("nonBlockingReqs", onloadTime, nonBlockingString, nonBlockingWithLoadString));
                        pageComp.addRow(currentRow);
                    }

                    // Synthetic rows need a metric id above zero rather than a value. The group is
                    // added last, and only if it has a row.
                    if (isSynthetic) {
                        WaterfallChartGroup synthetic = new WaterfallChartGroup("Synthetic");
                        if (eumPerformanceDataAveraged.getStartPageRenderTime().getMetricId() > 0) {
                            currentRow = new WaterfallChartRow("ms_RUM_START_RENDER_TIME", eumPerformanceDataAveraged.getStartPageRenderTime(), "ms_RUM_START_RENDER_TIME_DESCRIPTION");
                            currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getStartPageRenderTime()));
                            synthetic.addRow(currentRow);
                        }
                        if (eumPerformanceDataAveraged.getVisuallyCompleteTime().getMetricId() > 0) {
                            currentRow = new WaterfallChartRow("ms_RUM_VISUALLY_COMPLETE_TIME", eumPerformanceDataAveraged.getVisuallyCompleteTime(), "ms_RUM_VISUALLY_COMPLETE_TIME_DESCRIPTION");
                            currentRow.addEvent(WaterfallChartEvent.createSummaryEvent(0.f, eumPerformanceDataAveraged.getVisuallyCompleteTime()));
                            synthetic.addRow(currentRow);
                        }
                        if (synthetic.getRows().size() > 0) {
                            this.groups.add(synthetic);
                        }
                    }


                    // Without response time data there is no navigation start marker and the first
                    // byte marker sits at zero. With it, the marker uses the raw first byte value,
                    // not the clamped firstByteTime.
                    float firstByteTimeMarkerLocation = 0;
                    if (cookieDataAvailable) {
                        markers.add(WaterfallChartEvent.createMarker("navStart", 0.f, "ms_RUM_NAVIGATION_START"));
                        firstByteTimeMarkerLocation = eumPerformanceDataAveraged.getFirstByteTime().getValue();
                        if (pageCompleteTime >= 0 && !isSynthetic) {
                            markers.add(WaterfallChartEvent.createMarker("pageCompleteTimeMarker", pageCompleteTime, "ms_RUM_PAGE_COMPLETE_TIME"));
                        }
                        if (visuallyCompleteTime >= 0 && !isSynthetic) {
                            markers.add(WaterfallChartEvent.createMarker("visuallyCompleteTimeMarker", visuallyCompleteTime, "ms_RUM_VISUALLY_COMPLETE_TIME"));
                        }
                    }
                    markers.add(WaterfallChartEvent.createMarker("firstByteTimeMarker", firstByteTimeMarkerLocation, "ms_RUM_FIRST_BYTE_RECEIVED"));

                    if (navTimeDataAvailable) {
                        markers.add(WaterfallChartEvent.createMarker("lastByteTimeMarker", documentProcessingStartTime, "ms_RUM_HTML_DOWNLOADED"));
                    }

                    // The DOM interactive marker needs a derived document ready above zero. The
                    // onload marker is always added.
                    if (documentReadyTime > 0) {
                        markers.add(WaterfallChartEvent.createMarker("domInTMarker", documentReadyTime, "ms_RUM_DOM_INTERACTIVE"));
                    }

                    markers.add(WaterfallChartEvent.createMarker("onloadMarker", onloadTime, "ms_RUM_ONLOAD"));
                }
            }
        }
    }

    /**
     * Counts page components by kind and phase and builds two display strings, blocking at index 0
     * and non-blocking at index 1, using &nbsp; and <br/> markup. With showOnlyWithLoad set,
     * components without load are left out. A null map gives two empty strings.
     */
    private String[] getBlockingAndNonBlockingText(Map<Long, EUMPageRequestData> pageCompDataHashMap, boolean showOnlyWithLoad){
        long numBlockingAjax = 0;
        long blockingAjaxReqPerMin = 0;
        long numNonBlockingAjax = 0;
        long nonBlockingAjaxReqPerMin = 0;
        long numBlockingIFrames = 0;
        long blockingIFramesReqPerMin = 0;
        long numNonBlockingIFrames = 0;
        long nonBlockingIFramesReqPerMin = 0;

        if(pageCompDataHashMap != null) {
            for (Long l : pageCompDataHashMap.keySet()) {
                long id = l;
                // Each key is looked up again to fetch its component. Components whose phases map
                // is null are skipped entirely.
                EUMPageRequestData pageCompData = pageCompDataHashMap.get(id);

                if (pageCompData.getPhases() != null && (!showOnlyWithLoad || (showOnlyWithLoad && pageCompData.getHasLoad()))) {


                    // A phase other than after onload, at onload or non-blocking marks the
                    // component blocking; any of those three marks it non-blocking. A component
                    // with both kinds of phase is counted in both totals, and one with an empty
                    // phases map in neither.
                    boolean isBlocking = false;
                    boolean isNonBlocking = false;
                    for (String phase : pageCompData.getPhases().keySet()) {
                        if (!EUMPageRequestData.PagePhases.AFTER_ONLOAD.toString().equals(phase) &&
                                !EUMPageRequestData.PagePhases.AT_ONLOAD.toString().equals(phase) &&
                                !EUMPageRequestData.PagePhases.NON_BLOCKING.toString().equals(phase)) {
                            isBlocking = true;
                        } else {
                            isNonBlocking = true;
                        }
                    }

                    // Only Ajax requests and iframes are counted, and other types are ignored.
                    // Requests per minute are summed only when present and above -1.
                    if(pageCompData.getAddType() == ApplicationDiagnosticDataType.AJAX_REQUEST) {
                        if(isBlocking) {
                            numBlockingAjax++;
                            if (pageCompData.getRequestsPerMinute() != null && pageCompData.getRequestsPerMinute().getValue() > -1) {
                                blockingAjaxReqPerMin += pageCompData.getRequestsPerMinute().getValue();
                            }
                        }
                        if(isNonBlocking){
                            numNonBlockingAjax++;
                            if (pageCompData.getRequestsPerMinute() != null && pageCompData.getRequestsPerMinute().getValue() > -1) {
                                nonBlockingAjaxReqPerMin += pageCompData.getRequestsPerMinute().getValue();
                            }
                        }
                    }else if(pageCompData.getAddType() == ApplicationDiagnosticDataType.IFRAME) {
                        if(isBlocking) {
                            numBlockingIFrames++;
                            if (pageCompData.getRequestsPerMinute() != null && pageCompData.getRequestsPerMinute().getValue() > -1) {
                                blockingIFramesReqPerMin += pageCompData.getRequestsPerMinute().getValue();
                            }
                        }

                        if(isNonBlocking){
                            numNonBlockingIFrames++;
                            if (pageCompData.getRequestsPerMinute() != null && pageCompData.getRequestsPerMinute().getValue() > -1) {
                                nonBlockingIFramesReqPerMin += pageCompData.getRequestsPerMinute().getValue();
                            }
                        }
                    }
                }
            }
        }

        // Example: 3 blocking Ajax components at 12 req/min and 1 iframe at 4 give
        // "3&nbsp;Unique&nbsp;Ajax, 12&nbsp;Req/Min, 1&nbsp;IFrames, 4&nbsp;Req/Min". An empty
        // result tells the caller to draw no row for that kind.
        String blockingString = "";
        // Ajax text comes first, and a comma joins it to the iframe text only when both exist.
        if(numBlockingAjax > 0) {
            blockingString += numBlockingAjax + "&nbsp;Unique&nbsp;Ajax";
            blockingString += ", " + blockingAjaxReqPerMin + "&nbsp;Req/Min";
            if(numBlockingIFrames > 0){
                blockingString += ", ";
            }
        }
        if(numBlockingIFrames > 0){
            blockingString += numBlockingIFrames + "&nbsp;IFrames";
            blockingString += ", " + blockingIFramesReqPerMin + "&nbsp;Req/Min";
        }

        String nonBlockingString = "";
        if(numNonBlockingAjax > 0) {
            nonBlockingString += numNonBlockingAjax + "&nbsp;Unique&nbsp;Ajax";
            nonBlockingString += ", " + nonBlockingAjaxReqPerMin + "&nbsp;Req/Min";
            if(numNonBlockingIFrames > 0){
                // Non-blocking parts are split over two lines with <br/> rather than joined with a
                // comma and a space.
                nonBlockingString += ",<br/>";
            }
        }
        if(numNonBlockingIFrames > 0){
            nonBlockingString += numNonBlockingIFrames + "&nbsp;IFrames";
            nonBlockingString += ", " + nonBlockingIFramesReqPerMin + "&nbsp;Req/Min";
        }

        String[] blockingAndNonBlockingText = {blockingString, nonBlockingString};
        return blockingAndNonBlockingText;
    }
}
