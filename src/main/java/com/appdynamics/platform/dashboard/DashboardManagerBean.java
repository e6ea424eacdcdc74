/*
 * A stateless EJB exposed through two local views that stores legacy Dashboard objects using the
 * AConfigObjectPersistorBean helpers. Create and delete first check permissions, then change the
 * stored entity, then register a listener that evicts the dashboard from metadataCache only after
 * the transaction commits successfully. Summary listing merges V2 dashboards from the
 * Guice-injected internal service with the legacy dashboards this bean stores.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.dashboard.entity.DashboardEntity;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.ADashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDashboardManager;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local({IDashboardManager.class, IDashboardManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class DashboardManagerBean extends AConfigObjectPersistorBean<Dashboard, DashboardEntity> implements IDashboardManagerInternal
{
    @EJB private IAccountRoleManagerInternal accountRoleMgr;
    @EJB private IMetricQueryManagerInternal metricQueryManager;
    // Filled through Guice @Inject, unlike the two @EJB fields above.
    @Inject private CustomDashboardServiceInternal customDashboardServiceInternal;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Dashboard createDashboard(Dashboard dto) throws ServerException
    {
        // Requires CREATE_DASHBOARDS on the account; the permission check comes before anything is
        // persisted.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_DASHBOARDS, true);
        final DashboardEntity entity = createConfigEntity(dto);

        // Eviction runs only after a successful commit, so a rolled-back create leaves the cache
        // untouched; the entity id is read when the listener fires.
        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                metadataCache.removeDashboard(entity.getId());
            }
        });

        // Pushes the pending insert to the database before the XML content and fields are set from
        // the dto. The caller gets back the same dto object that was passed in.
        getEntityManager().flush();
        
        entity.updateXMLContent(dto);
        entity.populate(dto);

        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDashboard(long id) throws ServerException
    {
        // Requires DELETE on this dashboard. The account role manager is told about the id before
        // _delete runs, and cache eviction waits for a successful commit.
        checkPermission(new EntityDefinition(EntityType.DASHBOARD, id), PermissionAction.DELETE, true);

        this.accountRoleMgr.onBeforeDelete(Dashboard.class, Collections.singleton(id));
        _delete(id);

        registerTransactionListener(new SuccessfulTransactionListener()
        {
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                metadataCache.removeDashboard(id);
            }
        });
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Dashboard[] getAllDashboards() throws ServerException
    {
        // SUPPORTS joins a caller's transaction if one exists and otherwise runs without one.
        return _getAll(EntityType.DASHBOARD, false);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Dashboard getDashboardById(long id) throws ServerException
    {
        // A missing dashboard yields null rather than an exception.
        DashboardEntity entity = getConfigEntity(id, EntityType.DASHBOARD);
        if (entity == null) {
            return null;
        }

        return entity.getFullDTO();
    }

    @Override
    protected String getCustomEntityQueryFilter()
    {
        // Produces "e.class = DashboardEntity", limiting the base class queries to this entity
        // type.
        return "e.class = " + DashboardEntity.class.getSimpleName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Dashboard updateDashboard(Dashboard object) throws ServerException
    {
        // The EDIT check uses the dto's id even when that id is zero or negative.
        checkPermission(new EntityDefinition(EntityType.DASHBOARD, object.getId()),
                PermissionAction.EDIT, true);
        
        DashboardEntity entity = null;
        // A positive id updates the stored entity from the dto through updateConfigEntity, and
        // zero or a negative id is only looked up. Both paths then write the XML content and copy
        // fields from the dto.
        if (object.getId() > 0) {
            entity = updateConfigEntity(object);
        }
        else {
            entity = getConfigEntity(object.getId(), EntityType.DASHBOARD);
        }
        
        entity.updateXMLContent(object);
        entity.populate(object); 
        
        return object;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomDashboardSummary[] getAllDashboardSummaries(boolean includeLegacy) throws ServerException
    {
        // V2 summaries come first and legacy ones are appended only when includeLegacy is set, so
        // 3 V2 and 2 legacy dashboards give 5 summaries with the V2 ones first.
        List<CustomDashboardSummary> customDashboardSummaries = new ArrayList<CustomDashboardSummary>();

        ADashboard[] customDashboardV2s = customDashboardServiceInternal.getAllDashboards2();
        for (ADashboard customDashboardV2 : customDashboardV2s) {
            customDashboardSummaries.add(new CustomDashboardSummary(customDashboardV2));
        }
        
        if (includeLegacy) {
            ADashboard[] legacyDashboards = getAllDashboards();
            for (ADashboard legacyDashboard : legacyDashboards) {
                customDashboardSummaries.add(new CustomDashboardSummary(legacyDashboard));
            }
        }

        return customDashboardSummaries.toArray(new CustomDashboardSummary[customDashboardSummaries.size()]);
    }

    @Override
    protected boolean canViewSystemEntities()
    {
        // Answers false to the base class on every call.
        return false;
    }
}
