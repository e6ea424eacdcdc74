package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Query for the dashboard of one event group (e.g. a crash group), identified by eventId.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventGroupDashboardQuery extends EUMMobileAppVersionCommonQuery {

    private String eventId;

    public EUMEventGroupDashboardQuery() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
