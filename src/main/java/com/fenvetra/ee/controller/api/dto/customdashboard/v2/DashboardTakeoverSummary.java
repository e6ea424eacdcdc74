/*
 * Reports, for one dashboard id, whether a takeover succeeded and an optional error message. It
 * has value equality, so summaries can be compared or kept in hash sets. The two-argument
 * constructor delegates to the three-argument one with a null message. The no-argument constructor
 * leaves the id at 0, success at false and the message at null.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Objects;

/**
 * Outcome of taking over one dashboard. The error message is null when the takeover succeeded.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DashboardTakeoverSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive id, so it is never null and defaults to 0.
     */
    private long dashboardId;
    private boolean success;
    private String errorMessage;

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public DashboardTakeoverSummary() {
    }

    public DashboardTakeoverSummary(long dashboardId, boolean success) {
        // Delegates so that all field assignment happens in one constructor.
        this(dashboardId, success, null);
    }

    public DashboardTakeoverSummary(long dashboardId, boolean success, String errorMessage) {
        this.dashboardId = dashboardId;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // base instance, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DashboardTakeoverSummary that = (DashboardTakeoverSummary) o;
        // Objects.equals treats two null messages as equal, so two successes for the same id match
        // each other.
        return dashboardId == that.dashboardId && success == that.success && Objects.equals(errorMessage, that.errorMessage);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal summaries always share a
        // hash code.
        return Objects.hash(dashboardId, success, errorMessage);
    }
}
