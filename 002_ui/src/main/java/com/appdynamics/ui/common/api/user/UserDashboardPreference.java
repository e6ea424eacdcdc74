package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The dashboard a user chose as home dashboard.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UserDashboardPreference {

    private long dashboardId;
    private String dashboardType;

    public UserDashboardPreference() {
    }

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getDashboardType() {
        return dashboardType;
    }

    public void setDashboardType(String dashboardType) {
        this.dashboardType = dashboardType;
    }
}
