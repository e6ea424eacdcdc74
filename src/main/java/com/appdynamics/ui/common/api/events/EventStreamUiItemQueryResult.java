/*
 * Holds one batch of event stream items plus a query cursor, on top of the list view fields of its
 * base class. The constructor starts with an empty array, so a fresh result can be iterated
 * without a null check. A setter can still put null back.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.EntityBasedListViewData;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventStreamUiItemQueryResult extends EntityBasedListViewData {
    private EventStreamUiItem[] eventStreamUiItems;

    private EventStreamQueryCursor queryCursor;

    public EventStreamUiItemQueryResult() {
        eventStreamUiItems = new EventStreamUiItem[0];
        queryCursor = null;
    }

    public EventStreamUiItem[] getEventStreamUiItems() {
        return eventStreamUiItems;
    }

    public void setEventStreamUiItems(EventStreamUiItem[] eventStreamUiItems) {
        this.eventStreamUiItems = eventStreamUiItems;
    }

    public EventStreamQueryCursor getQueryCursor() {
        return queryCursor;
    }

    public void setQueryCursor(EventStreamQueryCursor queryCursor) {
        this.queryCursor = queryCursor;
    }

}
