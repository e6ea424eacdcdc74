/*
 * Exposes custom action operations as a stateless local session bean: listing action types, and
 * creating, updating, deleting, listing and testing Azure actions along with the account's Azure
 * configuration. Each method passes its arguments unchanged to the injected internal manager and
 * returns that manager's result, so results and exceptions come from there. The field carries
 * Guice's @Inject, which the EJB container does not process itself, so the bean depends on the
 * Guice interceptor listed on the class; the timing interceptor wraps every business call.
 */
package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.actions.api.internal.ICustomActionManagerInternal;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.MethodExecutionTimeReporterEJBInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ICustomActionManager;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;

@Stateless
@Local(ICustomActionManager.class)
@Interceptors({GuiceInterceptor.class,
        MethodExecutionTimeReporterEJBInterceptor.class
})
@Deprecated
public class CustomActionManagerBean implements ICustomActionManager
{
    private static final Logger LOGGER = EntityContextLoggerFactory.getLogger(CustomActionManagerBean.class.getName());

    // Every method delegates to this field and the bean keeps no other per-call state, which is
    // what lets any pooled instance serve any call.
    @Inject
    private ICustomActionManagerInternal customActionManagerInternal;

    @Override
    public String[] getAllCustomActionTypes() throws IllegalObjectStateException, ServerException {
        return customActionManagerInternal.getAllCustomActionTypes();
    }

    @Override
    public AzureConfiguration createAzureConfiguration(final AzureConfiguration azureConfiguration) throws ServerException {
        return customActionManagerInternal.createAzureConfiguration(azureConfiguration);
    }

    @Override
    public AzureAction createAzureAction(final AzureAction azureAction) throws ServerException {
        return customActionManagerInternal.createAzureAction(azureAction);
    }

    // The names arrive as varargs, so a call with no names passes an empty array straight through;
    // how that is handled is left to the internal manager.
    @Override
    public void deleteAzureAction(final String... azureActionNames) throws ServerException {
        customActionManagerInternal.deleteAzureAction(azureActionNames);
    }

    @Override
    public AzureAction updateAzureAction(final AzureAction azureAction) throws ServerException {
        return customActionManagerInternal.updateAzureAction(azureAction);
    }

    @Override
    public AzureAction[] getAllAzureActionsforCurrentAccount() throws ServerException {
        return customActionManagerInternal.getAllAzureActionsforCurrentAccount();
    }

    @Override
    public String[] getAllAzureActionNamesforCurrentAccount() throws ServerException {
        return customActionManagerInternal.getAllAzureActionNamesforCurrentAccount();
    }

    @Override
    public AzureConfiguration getAzureConfigurationforCurrentAccount() throws ServerException {
        return customActionManagerInternal.getAzureConfigurationforCurrentAccount();
    }

    // Unlike its neighbours this method declares no ServerException, so only unchecked failures
    // from the internal manager can escape it.
    @Override
    public boolean testAzureAction(final String actionName) {
        return customActionManagerInternal.testAzureAction(actionName);
    }

    // The password is handed over as a plain String; this bean neither checks nor keeps it.
    @Override
    public void updateAzurePassword(final String displayName, final String applicationPassword) throws ServerException {
        customActionManagerInternal.updateAzurePassword(displayName, applicationPassword);
    }
}
