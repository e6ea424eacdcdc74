/*
 * Extends the public CustomDashboardService with lookups that return CustomDashboardEntity instead
 * of DTOs, plus bulk deletions keyed by metric ids, an account id, or an entity class with ids.
 * DashboardManagerBean injects it to read V2 dashboards, and CustomDashboardModule binds it to
 * CustomDashboardServiceImpl as a singleton.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;

import java.util.Collection;
import java.util.Set;

public interface CustomDashboardServiceInternal extends CustomDashboardService {
    CustomDashboardEntity getDashboardEntityById(long dashboardId, boolean withLock) throws ServerException;
    boolean policyHasDashboards(long policyId);
    String getUniqueDashboardName(String name) throws ServerException;
    CustomDashboardEntity getDashboardForSecurityToken(String securityToken);

    /**
     * Removes all widget series that reference any of the given metrics.
     */
    void bulkDeleteAllWidgetSeriesContainingMetrics(Collection<Long> unregisteredMetricIds) throws ServerException;

    /**
     * Purge all entries for an account.
     */
    void purgeEntriesForAccount(long accountId) throws ServerException;

    /**
     * Delete entries associated with some entities.
     */
    void cascadeDeleteDashboardRelatedObjects(Class<? extends APersistentObject> clazz, Set<Long> entityIds) throws ServerException;
}
