/*
 * Pairs an array of EventStreamItem entries with an EventStreamQueryCursor holding the paging
 * state returned alongside them. Both are stored and returned by reference, so the items array is
 * shared with whoever set it, and either field may be null.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class EventStreamQueryResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EventStreamQueryCursor cursor;
    private EventStreamItem[] items;

    public EventStreamQueryResult()
    {
    }

    public EventStreamQueryResult(EventStreamItem[] items, EventStreamQueryCursor cursor)
    {
        setItems(items);
        setCursor(cursor);
    }

    public EventStreamQueryCursor getCursor()
    {
        return cursor;
    }

    public void setCursor(EventStreamQueryCursor cursor)
    {
        this.cursor = cursor;
    }

    public EventStreamItem[] getItems()
    {
        return items;
    }

    public void setItems(EventStreamItem[] items)
    {
        this.items = items;
    }
}
