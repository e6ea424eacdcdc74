/*
 * Local business contract for creating, updating and deleting legacy analytics dashboards, for
 * looking them up by id or name, and for choosing an unused name; AnalyticsDashboardManagerBean
 * implements it and exposes it as its @Local view.
 */
package com.fenvetra.ee.controller.beans.analytics.dashboard;

import com.fenvetra.ee.controller.api.dto.dashboard.AnalyticsDashboard;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@Deprecated
public interface IAnalyticsDashboardManager {

    /**
     * In the shown bean, the returned object is the same dashboard that was passed in, after
     * populate has filled it from the stored entity.
     */
    AnalyticsDashboard createAnalyticsDashboard(AnalyticsDashboard dashboard)
            throws ObjectAlreadyExistsException, ServerException;

    AnalyticsDashboard updateAnalyticsDashboard(AnalyticsDashboard dashboard)
            throws ObjectAlreadyExistsException, ServerException;

    void deleteAnalyticsDashboard(long id)
            throws ObjectNotFoundException, ServerException;

    void deleteAnalyticsDashboards(String[] ids)
            throws ObjectNotFoundException, ServerException;

    AnalyticsDashboard getAnalyticsDashboardById(long id)
            throws ServerException;

    /**
     * Returns all analytics dashboards
     *
     * @return all analytics dashboards
     * @throws ServerException
     */
    AnalyticsDashboard[] getAllAnalyticsDashboards()
            throws ServerException;
    
    /**
     * Returns all analytics dashboard names
     * 
     * @return all analytics dashboard names
     * @throws ServerException
     */
    String[] getAllAnalyticsDashboardNames()
            throws ServerException;
    
    AnalyticsDashboard getAnalyticsDashboardByName(String name)
            throws ServerException;
    
    /**
     * Returns the name unchanged when it is unused, otherwise the first free "name-N" with N
     * counting up from 1, or null if none of those candidates is free.
     */
    String getAvailableDashboardName(String name)
            throws ServerException;
}
