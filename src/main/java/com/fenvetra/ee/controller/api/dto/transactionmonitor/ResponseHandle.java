/*
 * Bundles one result page: the cursor for the next read, plus request segments and event summaries
 * as two arrays that stay null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSummary;

import java.io.Serializable;

/**
 * A page of query results with the cursor to read the next page.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResponseHandle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as a fresh cursor with scrollId 0 and null ids, so getServerCursor returns non-null
     * unless null is set explicitly; a filter given this cursor reports isRsdScrollIdSet false.
     */
    private ServerCursor serverCursor = new ServerCursor();
    private RequestSegmentData[] requestSegmentData;
    private EventSummary[] eventSummaries;

    public ServerCursor getServerCursor() {
        return serverCursor;
    }

    public void setServerCursor(ServerCursor serverCursor) {
        this.serverCursor = serverCursor;
    }

    public RequestSegmentData[] getRequestSegmentData() {
        return requestSegmentData;
    }

    public void setRequestSegmentData(RequestSegmentData[] requestSegmentData) {
        this.requestSegmentData = requestSegmentData;
    }

    public EventSummary[] getEventSummaries() {
        return eventSummaries;
    }

    public void setEventSummaries(EventSummary[] eventSummaries) {
        this.eventSummaries = eventSummaries;
    }

}
