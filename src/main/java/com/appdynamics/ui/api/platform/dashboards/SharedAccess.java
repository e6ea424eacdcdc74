/*
 * Access details that WidgetDataQuery attaches to a widget data request: a token, a dashboard id
 * and a warRoomKey, each null until set.
 */
package com.appdynamics.ui.api.platform.dashboards;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SharedAccess {
    private String token;
    /**
     * Boxed, so an unset id stays null here, whereas WidgetDataQuery's own dashboardId is a
     * primitive that reads 0.
     */
    private Long dashboardId;
    private String warRoomKey;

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
