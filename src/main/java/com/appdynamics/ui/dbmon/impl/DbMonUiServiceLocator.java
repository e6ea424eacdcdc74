/*
 * Hands the database monitoring UI code the controller services it calls, through one process-wide
 * object. Most getters ask the controller bean context for the service each time they are called.
 * The custom dashboard service and the DBI come from the Guice injector held by
 * GuiceEJBInjectorHolder. The locator keeps no fields besides its instance, so each call gets
 * whatever the context or injector returns at that moment.
 */
package com.appdynamics.ui.dbmon.impl;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;
import com.fenvetra.ee.controller.api.services.ui.dbmon.IDBDashboardManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import org.skife.jdbi.v2.DBI;

/**
 * Gives the database monitoring UI services the controller services they use. Each getter looks
 * the service up when called.
 */
public class DbMonUiServiceLocator {

    /**
     * Created eagerly and returned by instance(). DbMonUiServiceModule binds this same object, so
     * code built by the injector and code calling instance() share one locator.
     */
    private static final DbMonUiServiceLocator INSTANCE = new DbMonUiServiceLocator();

    public static DbMonUiServiceLocator instance() {
        return INSTANCE;
    }

    /**
     * The bean-context getters all follow this pattern: they look the service up on every call
     * instead of holding a reference.
     */
    public IDBMonService getDBMonService() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IDBMonService.class);
    }

    public IDBDashboardManager getDBDashboardManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IDBDashboardManager.class);
    }

    public IPermissionsManager getPermissionsManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IPermissionsManager.class);
    }

    /**
     * Unlike the bean-context getters, this one goes through the Guice injector, so it needs
     * GuiceEJBInjectorHolder to hold an injector when it is called.
     */
    public CustomDashboardService getCustomDashboardService() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardService.class);
    }

    public IAccountManager getAccountManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IAccountManager.class);
    }

    public IApplicationManager getApplicationManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManager.class);
    }

    public IApplicationComponentManager getApplicationComponentManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManager.class);
    }

    public IDBMonitorConfigManager getDBMonitorConfigManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IDBMonitorConfigManager.class);
    }

    public IRequestDataManager getRequestDataManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IRequestDataManager.class);
    }

    public IDBServerMetricQueryManagerInternal getDBServerMetricQueryManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IDBServerMetricQueryManagerInternal.class);
    }

    public IEventManager getEventManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IEventManager.class);
    }

    public IBusinessTransactionManager getBusinessTransactionManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IBusinessTransactionManager.class);
    }

    /**
     * The DBI over the controller database that the database monitoring stores share.
     */
    public DBI getDBI() {
        // Looked up from the same injector as the custom dashboard service, again on every call.
        return GuiceEJBInjectorHolder.getInjector().getInstance(DBI.class);
    }

    /**
     * Chains the account manager lookup with its current account, and passes on the account
     * manager's ServerException unchanged. DbMonitoringUiServiceImpl does not use this method: it
     * has its own lookup that wraps the error in UiServiceException.
     */
    public long getCurrentAccountId() throws ServerException {
        return getAccountManager().getCurrentAccount().getId();
    }
}
