/*
 * Holds one entry of an event stream, carrying either an event summary or request segment data.
 * Each one-argument constructor fills only its own field and leaves the other null, and the
 * no-argument constructor leaves both null. The setters are independent, so both fields can be set
 * at once.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import java.io.Serializable;

public class EventStreamItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EventSummary eventSummary;
    private RequestSegmentData requestSegmentData;

    public EventStreamItem()
    {
    }

    public EventStreamItem(EventSummary eventSummary)
    {
        setEventSummary(eventSummary);
    }

    public EventStreamItem(RequestSegmentData requestSegmentData)
    {
        setRequestSegmentData(requestSegmentData);
    }

    public EventSummary getEventSummary()
    {
        return eventSummary;
    }

    public void setEventSummary(EventSummary eventSummary)
    {
        this.eventSummary = eventSummary;
    }

    public RequestSegmentData getRequestSegmentData()
    {
        return requestSegmentData;
    }

    public void setRequestSegmentData(RequestSegmentData requestSegmentData)
    {
        this.requestSegmentData = requestSegmentData;
    }
}
