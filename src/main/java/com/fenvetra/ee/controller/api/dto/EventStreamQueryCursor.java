/*
 * Carries paging state for a query over three separate streams: event summaries, policy event
 * summaries and requests. Each stream has its own pair of starting and ending ids, its own
 * ServerCursor and its own flag for further rows. One time range and one overall more flag are
 * held for the query as a whole. The class only stores these values: it checks none of them and
 * derives no field from another, so callers keep the per-stream flags and the overall flag
 * consistent themselves.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import java.io.Serializable;

public class EventStreamQueryCursor implements Serializable
{
    /**
     * Changing this value makes cursors serialized under the old value fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long endingEventSummaryId;
    private long endingPolicyEventSummaryId;
    private long endingRequestId;
    /**
     * Unlike requestCursor, the full constructor never sets this, so after that constructor it is
     * null until setEventCursor is called.
     */
    private ServerCursor eventCursor;
    /**
     * Overall flag, separate from the three per-stream flags below; nothing here computes it from
     * them, and the full constructor leaves it false.
     */
    private boolean more;
    private boolean moreEvents;
    private boolean morePolicyEvents;
    private boolean moreRequests;
    private ServerCursor policyEventCursor;
    private ServerCursor requestCursor;
    private long startingEventSummaryId;
    private long startingPolicyEventSummaryId;
    private long startingRequestId;
    /**
     * A single time range held for all three streams together, not one per stream.
     */
    private TimeRangeSpecifier timeRange;

    public EventStreamQueryCursor()
    {
    }

    /**
     * Fills the six ids, the time range, the request cursor and the three per-stream flags through
     * the setters. eventCursor and policyEventCursor stay null and more stays false, so code that
     * needs them has to call their setters after construction.
     */
    public EventStreamQueryCursor(long startingEventSummaryId, long endingEventSummaryId, long startingPolicyEventSummaryId, long endingPolicyEventSummaryId, long startingRequestId, long endingRequestId, TimeRangeSpecifier timeRange, ServerCursor requestCursor, boolean moreEvents, boolean morePolicyEvents, boolean moreRequests)
    {
        setStartingEventSummaryId(startingEventSummaryId);
        setEndingEventSummaryId(endingEventSummaryId);
        setStartingPolicyEventSummaryId(startingPolicyEventSummaryId);
        setEndingPolicyEventSummaryId(endingPolicyEventSummaryId);
        setStartingRequestId(startingRequestId);
        setEndingRequestId(endingRequestId);
        setTimeRange(timeRange);
        setRequestCursor(requestCursor);
        setMoreEvents(moreEvents);
        setMorePolicyEvents(morePolicyEvents);
        setMoreRequests(moreRequests);
    }

    public long getEndingEventSummaryId()
    {
        return endingEventSummaryId;
    }

    public void setEndingEventSummaryId(long endingEventSummaryId)
    {
        this.endingEventSummaryId = endingEventSummaryId;
    }

    public long getEndingPolicyEventSummaryId()
    {
        return endingPolicyEventSummaryId;
    }

    public void setEndingPolicyEventSummaryId(long endingPolicyEventSummaryId)
    {
        this.endingPolicyEventSummaryId = endingPolicyEventSummaryId;
    }

    public long getEndingRequestId()
    {
        return endingRequestId;
    }

    public void setEndingRequestId(long endingRequestId)
    {
        this.endingRequestId = endingRequestId;
    }

    public ServerCursor getEventCursor()
    {
        return eventCursor;
    }

    public void setEventCursor(ServerCursor eventCursor)
    {
        this.eventCursor = eventCursor;
    }

    public boolean isMore()
    {
        return more;
    }

    public void setMore(boolean more)
    {
        this.more = more;
    }

    public boolean isMoreEvents()
    {
        return moreEvents;
    }

    public void setMoreEvents(boolean moreEvents)
    {
        this.moreEvents = moreEvents;
    }

    public boolean isMorePolicyEvents()
    {
        return morePolicyEvents;
    }

    public void setMorePolicyEvents(boolean morePolicyEvents)
    {
        this.morePolicyEvents = morePolicyEvents;
    }

    public boolean isMoreRequests()
    {
        return moreRequests;
    }

    public void setMoreRequests(boolean moreRequests)
    {
        this.moreRequests = moreRequests;
    }

    public ServerCursor getPolicyEventCursor()
    {
        return policyEventCursor;
    }

    public void setPolicyEventCursor(ServerCursor policyEventCursor)
    {
        this.policyEventCursor = policyEventCursor;
    }

    public ServerCursor getRequestCursor()
    {
        return requestCursor;
    }

    public void setRequestCursor(ServerCursor requestCursor)
    {
        this.requestCursor = requestCursor;
    }

    public long getStartingEventSummaryId()
    {
        return startingEventSummaryId;
    }

    public void setStartingEventSummaryId(long startingEventSummaryId)
    {
        this.startingEventSummaryId = startingEventSummaryId;
    }

    public long getStartingPolicyEventSummaryId()
    {
        return startingPolicyEventSummaryId;
    }

    public void setStartingPolicyEventSummaryId(long startingPolicyEventSummaryId)
    {
        this.startingPolicyEventSummaryId = startingPolicyEventSummaryId;
    }

    public long getStartingRequestId()
    {
        return startingRequestId;
    }

    public void setStartingRequestId(long startingRequestId)
    {
        this.startingRequestId = startingRequestId;
    }

    public TimeRangeSpecifier getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRangeSpecifier timeRange)
    {
        this.timeRange = timeRange;
    }
}
