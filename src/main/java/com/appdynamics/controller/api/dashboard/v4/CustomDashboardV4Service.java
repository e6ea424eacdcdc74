package com.appdynamics.controller.api.dashboard.v4;

import com.appdynamics.controller.api.dashboard.v4.dto.CustomDashboardV4;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Set;

/**
 * Service interface for version 4 of custom dashboard API
 */
public interface CustomDashboardV4Service {

    /**
     * Get dashboard with given ID
     * 
     * @param dashboardId
     * @throws ServerException 
     */
    Optional<CustomDashboardV4> getById(long dashboardId) throws ServerException;

    /**
     * Get all dashboards specified by the offset and limit
     * 
     * @param offset
     * @param limit
     * @throws ServerException 
     */
    List<CustomDashboardV4> getAll(int offset, int limit) throws ServerException;

    /**
     * Delete dashboards for given IDs
     * 
     * @param dashboardIds
     * @throws ServerException 
     */
    Set<Long> delete(Set<Long> dashboardIds) throws ServerException;

    /**
     * Create given custom dashboard
     * 
     * @param dashboard
     * @throws ServerException 
     */
    CustomDashboardV4 create(CustomDashboardV4 dashboard) throws ServerException;

    /**
     * Update given dashboard
     * 
     * @param dashboard
     * @throws ServerException 
     */
    CustomDashboardV4 update(CustomDashboardV4 dashboard) throws ServerException;
}
