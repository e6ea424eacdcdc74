/*
 * Records one dashboard that failed to migrate, by its id, its name and an error message. It can
 * be built empty and filled through setters, or built in one call.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A dashboard that could not be migrated, and why.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomDashboardMigrationFailure implements Serializable {
    private static final long serialVersionUID = 1L;

    private long dashboardId;
    private String dashboardName;
    private String errorMessage;

    /**
     * Leaves dashboardId at 0 and both strings null until the setters run.
     */
    public CustomDashboardMigrationFailure() {
    }

    /**
     * Sets all three fields in one call; any of the strings may be null, since nothing checks
     * them.
     */
    public CustomDashboardMigrationFailure(long dashboardId, String dashboardName, String errorMessage) {
        this.dashboardId = dashboardId;
        this.dashboardName = dashboardName;
        this.errorMessage = errorMessage;
    }

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getDashboardName() {
        return dashboardName;
    }

    public void setDashboardName(String dashboardName) {
        this.dashboardName = dashboardName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
