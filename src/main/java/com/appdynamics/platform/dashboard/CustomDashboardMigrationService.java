/*
 * Declares operations that bring custom dashboards to the Controller's expected format: a single
 * stored entity given its current migration status and id, a dashboard DTO by id, or every
 * dashboard in one pass.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardMigrationStatus;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Service to migrate custom dashboards to the format expected by the Controller.
 */
public interface CustomDashboardMigrationService {

    /**
     * Migrates the given dashboard if needed.
     */
    public CustomDashboard migrateDashboardIfNeeded(CustomDashboardEntity dashboardEntity, CustomDashboardMigrationStatus currentMigrationStatus, long dashboardID);

    /**
     * Migrates all dashboards and returns one overall migration status; may fail with
     * ServerException.
     */
    public CustomDashboardMigrationStatus migrateDashboards() throws ServerException;

    /**
     * Migrates one dashboard DTO with the given id and returns the migrated dashboard.
     */
    public CustomDashboard migrateDashboard(CustomDashboard target, long id) throws IllegalObjectStateException;

}
