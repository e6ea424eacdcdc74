/*
 * Tallies one custom dashboard migration run: the total number of dashboards, the number of legacy
 * ones, successes, failures, and a list of failure records. Counts can be set outright or raised
 * one at a time with the increment methods. addMigrationFailure appends a record built from a
 * dashboard id, name and error message. The failure count and the failure list are updated
 * separately, so they match only when callers do both.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomDashboardMigrationStatus {

    private int total;
    private int totalLegacy;
    private int migrationSuccessCount;
    private int migrationFailureCount;
    /**
     * Starts as an empty list, so addMigrationFailure works on a fresh instance. After
     * setMigrationFailures(null), later adds throw NullPointerException.
     */
    private List<CustomDashboardMigrationFailure> migrationFailures = new ArrayList<CustomDashboardMigrationFailure>();

    public int getTotal() {
        return total;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * A plain int increment with no bounds check.
     */
    public void incrementTotal() {
        total++;
    }

    public int getTotalLegacy() {
        return totalLegacy;
    }

    public void setTotalLegacy(final int totalLegacy) {
        this.totalLegacy = totalLegacy;
    }

    public void incrementTotalLegacy() {
        totalLegacy++;
    }

    public int getMigrationSuccessCount() {
        return migrationSuccessCount;
    }

    public void setMigrationSuccessCount(int migrationSuccessCount) {
        this.migrationSuccessCount = migrationSuccessCount;
    }

    public void incrementMigrationSuccessCount() {
        migrationSuccessCount++;
    }

    public int getMigrationFailureCount() {
        return migrationFailureCount;
    }

    public void setMigrationFailureCount(int migrationFailureCount) {
        this.migrationFailureCount = migrationFailureCount;
    }

    public void incrementMigrationFailureCount() {
        migrationFailureCount++;
    }

    public List<CustomDashboardMigrationFailure> getMigrationFailures() {
        return migrationFailures;
    }

    public void setMigrationFailures(List<CustomDashboardMigrationFailure> migrationFailures) {
        this.migrationFailures = migrationFailures;
    }

    /**
     * Appends one record and leaves migrationFailureCount unchanged; call
     * incrementMigrationFailureCount as well to keep the two in step.
     */
    public void addMigrationFailure(long dashboardId, String dashboardName, String errorMessage) {
        migrationFailures.add(new CustomDashboardMigrationFailure(dashboardId, dashboardName, errorMessage));
    }
}
