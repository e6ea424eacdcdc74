/*
 * Carries the inputs of one event stream query: a filter, a cursor of the same type that the query
 * result returns, and optional token, dashboard id and war room key values. Every field may be
 * null, since nothing here sets defaults.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventStreamUiItemQuery {

    private EventStreamItemFilter eventStreamItemFilter;

    private EventStreamQueryCursor queryCursor;

    private String token;

    /**
     * Boxed Long, so an absent dashboard id is null rather than 0.
     */
    private Long dashboardId;

    private String warRoomKey;

    public EventStreamQueryCursor getQueryCursor() {
        return queryCursor;
    }

    public void setQueryCursor(EventStreamQueryCursor queryCursor) {
        this.queryCursor = queryCursor;
    }

    public EventStreamItemFilter getEventStreamItemFilter() {
        return eventStreamItemFilter;
    }

    public void setEventStreamItemFilter(EventStreamItemFilter eventStreamItemFilter) {
        this.eventStreamItemFilter = eventStreamItemFilter;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(Long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getWarRoomKey() {
        return warRoomKey;
    }

    public void setWarRoomKey(String warRoomKey) {
        this.warRoomKey = warRoomKey;
    }
}
