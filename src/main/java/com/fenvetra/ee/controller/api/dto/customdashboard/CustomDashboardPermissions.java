/*
 * Holds the current user's edit, delete and view rights on one dashboard as three booleans keyed
 * by the dashboard id. Each flag is independent, so a user could be marked deletable but not
 * viewable, and nothing here rejects that.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * What the current user may do with one dashboard.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomDashboardPermissions implements Serializable {
    private static final long serialVersionUID = 1L;

    private long dashboardId;
    private boolean editable;
    private boolean deletable;
    private boolean viewable;

    /**
     * Leaves every flag false, so an instance built this way grants nothing until its setters run,
     * and the id stays 0.
     */
    public CustomDashboardPermissions() {
    }

    /**
     * The three booleans come in the order editable, deletable, viewable, and swapping two of them
     * at a call site still compiles.
     */
    public CustomDashboardPermissions(long dashboardId, boolean editable, boolean deletable, boolean viewable) {
        this.dashboardId = dashboardId;
        this.editable = editable;
        this.deletable = deletable;
        this.viewable = viewable;
    }

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isViewable() {
        return viewable;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }
}
