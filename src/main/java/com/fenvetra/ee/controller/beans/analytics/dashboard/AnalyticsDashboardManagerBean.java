/*
 * Singleton EJB that stores legacy analytics dashboards through the generic persistor base class,
 * with lookups made under EntityType.ANALYTICS_DASHBOARD_LEGACY. Create and update first validate
 * the DTO and then persist or update the entity. They write the DTO's JSON content into the entity
 * and call populate on the same DTO, which is then returned. Reads and deletes delegate to the
 * base class helpers, and getAvailableDashboardName uses getAllAnalyticsDashboards and nameExists
 * to find an unused name. Bean-managed concurrency means the container applies no locking, so
 * calls may run at the same time.
 */
package com.fenvetra.ee.controller.beans.analytics.dashboard;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.dashboard.AnalyticsDashboard;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.AnalyticsDashboardEntity;

import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Provides default implementation to allow manipulation of Analytics dashboards.
 * <p>
 * {@link IAnalyticsDashboardManager}
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAnalyticsDashboardManager.class)
@Interceptors({GuiceInterceptor.class})
@Deprecated
public class AnalyticsDashboardManagerBean extends AConfigObjectPersistorBean<AnalyticsDashboard, AnalyticsDashboardEntity>
        implements IAnalyticsDashboardManager {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsDashboardManagerBean.class.getName());
    /* Maximum length of a dashboard name */
    public static final int MAX_DASHBOARD_NAME_LENGTH = 100;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public AnalyticsDashboard createAnalyticsDashboard(AnalyticsDashboard dto)
            throws ServerException {
        validateDTO(dto);
        AnalyticsDashboardEntity dashboard = createConfigEntity(dto);

        // Flushing sends the pending insert to the database before the JSON content is written
        // into the entity and populate is called on the DTO.
        getEntityManager().flush();

        dashboard.updateJsonContent(dto);
        dashboard.populate(dto);

        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public AnalyticsDashboard updateAnalyticsDashboard(AnalyticsDashboard dto)
            throws ServerException {
        validateDTO(dto);
        AnalyticsDashboardEntity dashboard = updateConfigEntity(dto);
        dashboard.updateJsonContent(dto);
        dashboard.populate(dto);

        return dto;
    }

    // Rejects a null DTO, name or JSON payload with IllegalObjectStateException before any entity
    // work; create and update both rely on these checks.
    private void validateDTO(AnalyticsDashboard dashboardDTO) throws ServerException {
        if(null == dashboardDTO) {
            throw new IllegalObjectStateException("createDashboard: Analytics Dashboard is null");
        } else if (null == dashboardDTO.getName()) {
            throw new IllegalObjectStateException("createDashboard: Analytics Dashboard name is null");
        } else if (null == dashboardDTO.getDashboardJsonData()) {
            throw new IllegalObjectStateException("createDashboard: Analytics Dashboard jsonData is null");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void deleteAnalyticsDashboard(long id) throws ServerException {
        _delete(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void deleteAnalyticsDashboards(String[] ids) throws ServerException {
        // Each id is parsed with Long.parseLong, so a non-numeric entry throws
        // NumberFormatException and stops the loop after the earlier deletions have run in the
        // same caller transaction.
        for(String id : ids) {
            deleteAnalyticsDashboard(Long.parseLong(id));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public AnalyticsDashboard getAnalyticsDashboardById(long id) throws ServerException {
        return _getById(id, EntityType.ANALYTICS_DASHBOARD_LEGACY);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public String[] getAllAnalyticsDashboardNames() throws ServerException {
        return _getAllNames(EntityType.ANALYTICS_DASHBOARD_LEGACY);
    }
    
    // Linear, case-sensitive scan over the given dashboards; it is called once per candidate, so
    // the name search grows quadratically with the dashboard count.
    private Boolean nameExists(String name, AnalyticsDashboard[] dashboards) {
        for (AnalyticsDashboard dashboard : dashboards) {
            if (dashboard.getName().equals(name)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public String getAvailableDashboardName(String name) throws ServerException {
        AnalyticsDashboard[] dashboards = getAllAnalyticsDashboards();

        if (!nameExists(name, dashboards)) {
            return name;
        } else {
            // Names longer than 98 characters are cut to their first 95 plus "...", giving 98
            // characters, so a suffix from "-1" to "-9" keeps the result within 100.
            if (name.length() > MAX_DASHBOARD_NAME_LENGTH - 2) {
                name = name.substring(0, MAX_DASHBOARD_NAME_LENGTH - 2 - "...".length()).concat("...");
            }
            // Tries suffixes from 1 up to the number of dashboards: with "Ops" and "Ops-1" stored,
            // input "Ops" tests "Ops-1" and then returns "Ops-2". When the name was not cut, it is
            // one of the n stored names, so at most n-1 candidates can be taken and one is always
            // free.
            for (int i=0; i < dashboards.length; i++) {
                String newName = name + "-" + (i + 1);
                if (!nameExists(newName, dashboards)) {
                    return newName;
                }
            }
        }
        
        // Reached only when every candidate is taken, which can happen only after the name was
        // truncated.
        return null;
    }

    @Override
    public AnalyticsDashboard[] getAllAnalyticsDashboards() throws ServerException {
        return _getAll(EntityType.ANALYTICS_DASHBOARD_LEGACY, false);
    }

    @Override
    public AnalyticsDashboard getAnalyticsDashboardByName(String name) throws ServerException {
        return _getByName(name, EntityType.ANALYTICS_DASHBOARD_LEGACY);
    }
}
