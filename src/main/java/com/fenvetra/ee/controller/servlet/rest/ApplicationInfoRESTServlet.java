/*
 * Supplies the services that the abstract application-info REST base class asks for through its
 * protected hooks. Container-managed beans arrive through @EJB fields, and their getters return
 * the field unchanged. Guice-provided services are looked up from GuiceEJBInjectorHolder's
 * injector the first time their getter runs, then cached in a field, so later calls reuse that
 * instance. The account-edition and metric-definition overrides only delegate: one goes to the
 * user account manager and the other to the lazily resolved metric browser.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IEntityDefinitionManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.servlet.api.metric.MetricApiService;
import com.fenvetra.ee.controller.servlet.rest.common.AApplicationInfoRESTServlet;

import java.util.List;
import java.util.Map;

import javax.ejb.EJB;

public class ApplicationInfoRESTServlet extends
        AApplicationInfoRESTServlet
{
    private static final long serialVersionUID = -8198283513393382095L;

    @EJB
    private IApplicationDiagnosticDataManager appDiagDataMgr;

    protected IApplicationDiagnosticDataManager getAppDiagDataMgr()
    {
        return appDiagDataMgr;
    }

    @EJB
    private IEntityDefinitionManager entityDefMgr;

    protected IEntityDefinitionManager getEntityDefMgr()
    {
        return entityDefMgr;
    }

    @EJB
    private IUserManagerInternal userMgr;

    protected IUserManagerInternal getUserMgr()
    {
        return userMgr;
    }

    @EJB
    private IApplicationManagerInternal appMgr;

    protected IApplicationManagerInternal getAppMgr()
    {
        return appMgr;
    }

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    protected IApplicationComponentManagerInternal getAppCompMgr()
    {
        return appCompMgr;
    }

    @EJB
    private IBusinessTransactionManager btMgr;

    protected IBusinessTransactionManager getBtMgr()
    {
        return btMgr;
    }

    /**
     * This field has no injection annotation, so it stays null until getBtService first runs.
     */
    private BtService btService;

    protected BtService getBtService()
    {
        // On the first call the instance comes from the shared Guice injector and is stored, and
        // every later call returns that same stored instance.
        if (btService == null)
        {
            btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
        }
        return btService;
    }

    /**
     * This field is resolved lazily, in the same way as btService.
     */
    private BackendService backendService;

    protected BackendService getBackendService()
    {
        if (backendService == null)
        {
            backendService = GuiceEJBInjectorHolder.getInjector().getInstance(BackendService.class);
        }
        return backendService;
    }

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    protected IMetricQueryManagerInternal getMetricMgr()
    {
        return metricMgr;
    }

    @EJB
    private IPolicyManager policyMgr;

    protected IPolicyManager getPolicyMgr()
    {
        return policyMgr;
    }

    @Inject
    private IncidentQueryService incidentMgr;

    protected IncidentQueryService getIncidentQueryService()
    {
        // If injection did not fill the field, the instance is fetched from the shared injector
        // and kept for later calls.
        if (incidentMgr == null)
            incidentMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IncidentQueryService.class);
        return incidentMgr;
    }

    private MetricBrowserService metricBrowser;

    /**
     * The metric browser is resolved lazily from the injector and cached, and
     * getMetricDefinitionsOfPath reaches it only through this getter.
     */
    protected MetricBrowserService getMetricBrowser()
    {
        if (metricBrowser == null)
            metricBrowser = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBrowserService.class);
        return metricBrowser;
    }
    
    private EntityLivenessTracker entityLivenessTracker;

    /**
     * The liveness tracker follows the same fetch-once-then-reuse pattern as the other
     * Guice-backed getters.
     */
    protected EntityLivenessTracker getEntityLivenessTracker() 
    {
        if (this.entityLivenessTracker == null) 
        {
            this.entityLivenessTracker = GuiceEJBInjectorHolder.getInjector().getInstance(EntityLivenessTracker.class);
        }
        return entityLivenessTracker;
    }    

    @EJB
    private IEventManagerInternal eventMgr;

    protected IEventManagerInternal getEventMgr()
    {
        return eventMgr;
    }

    @EJB
    private IUserAccountManager userAccountMgr;

    protected IUserAccountManager getUserAccountMgr()
    {
        return userAccountMgr;
    }

    @EJB
    private IRequestDataManagerInternal requestDataMgr;

    protected IRequestDataManagerInternal getRequestDataMgr()
    {
        return requestDataMgr;
    }

    @Override
    protected AccountEdition getCurrentAccountEdition() throws ServerException
    {
        // The edition is read from the account that getCurrentAccount returns at call time, so it
        // reflects whichever user the request runs as.
        return getUserAccountMgr().getCurrentAccount().getEdition();
    }

    @Override
    protected Map<MetricDefinition, List<String>> getMetricDefinitionsOfPath(long applicationId, String metricPath, TimeRangeSpecifier rangeInfo) throws ServerException
    {
        // The call is passed straight to the metric browser with the same application id, metric
        // path and time range, and its map of definitions to string lists is returned as is.
        return getMetricBrowser().getMetricDefinitionsOfPath(applicationId, metricPath, rangeInfo);
    }

    @EJB
    private IAccountManagerInternal accountMgr;

    /**
     * The field is declared as the internal interface but is handed out as IAccountManager, so
     * callers see only that narrower view.
     */
    protected IAccountManager getAccountMgr()
    {
        return accountMgr;
    }

    @EJB
    private IAccountRoleManagerInternal accountRoleMgr;

    @Override
    protected IAccountRoleManager getAccountRoleManager()
    {
        // This overrides a base-class hook and returns the injected role manager without wrapping
        // it.
        return this.accountRoleMgr;
    }

    @EJB
    private IConfigurationManagerInternal configurationMgr;

    protected IConfigurationManagerInternal getConfigManager()
    {
        // The configuration manager is returned as injected, with no null check.
        return configurationMgr;
    }

    private MetricApiService metricApiService;

    @Override
    protected MetricApiService getMetricApiService()
    {
        // The metric API service is created from the injector on first use and cached, like the
        // other Guice-backed services.
        if (this.metricApiService == null)
        {
            this.metricApiService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricApiService.class);
        }
        return this.metricApiService;
    }

}
