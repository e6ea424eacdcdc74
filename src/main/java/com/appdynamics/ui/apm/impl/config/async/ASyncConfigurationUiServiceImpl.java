/*
 * Every method forwards to one of two managers. The async transaction config manager, taken from
 * the injector on each call, handles configs and their business transaction links. The application
 * manager from the service locator holds the per-application async activity flag. Null id arrays
 * are turned into empty ones before they reach the config manager.
 */
package com.appdynamics.ui.apm.impl.config.async;

import com.appdynamics.ui.api.apm.config.async.ASyncConfigurationUiService;
import com.appdynamics.ui.api.apm.config.async.CreateASyncConfigRequest;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAsyncTransactionConfigManager;

/**
 * The asynchronous transaction configs of an application, the business transactions each applies
 * to, and the application's switch for the newer async monitoring.
 */
public class ASyncConfigurationUiServiceImpl extends AUiService implements ASyncConfigurationUiService {

    @Override
    public AsyncTransactionConfig createASyncTransactionConfig(CreateASyncConfigRequest request) throws ServerException {
        // A request without business transaction ids creates the config linked to none.
        long[] btIds = request.getBusinessTransactionIds() == null ? new long[0] : request.getBusinessTransactionIds();
        return getAsyncTransactionConfigManager().createAsyncTransactionConfig(request.getAsyncTransactionConfig(), btIds);
    }

    /**
     * A new config of the same kind under the new name; the business transactions of the copied
     * config are not carried over.
     */
    @Override
    public AsyncTransactionConfig copyASyncTransactionConfig(long idToCopy, String newConfigName) throws ServerException {
        // The edits below apply to a deep copy, not to the object the manager returned.
        AsyncTransactionConfig copy = getAsyncTransactionConfigManager().getConfigById(idToCopy).deepCopy();
        // The copy's id and its method definition's id are set to 0 so that the copy does not
        // carry the source's identities; the name comes from the caller.
        copy.setId(0);
        copy.setName(newConfigName);
        if (copy.getMethodDefinition() != null) {
            copy.getMethodDefinition().setId(0);
        }
        return getAsyncTransactionConfigManager().createAsyncTransactionConfig(copy);
    }

    @Override
    public AsyncTransactionConfig[] getAsyncTransactionConfigsForApplication(long applicationId) throws ServerException {
        return getAsyncTransactionConfigManager().getConfigsForApplication(applicationId);
    }

    @Override
    public void deleteAsyncTransactionConfig(long transactionConfigId) throws ServerException {
        getAsyncTransactionConfigManager().deleteAsyncTransactionConfig(transactionConfigId);
    }

    @Override
    public AsyncTransactionConfig updateASyncTransactionConfig(AsyncTransactionConfig asyncTransactionConfig) throws ServerException {
        return getAsyncTransactionConfigManager().updateConfig(asyncTransactionConfig);
    }

    @Override
    public void setBusinessTransactionsUsingAsyncTransactionConfig(long[] btIds, long transactionConfigId) throws ServerException {
        // The manager takes the config id first, the reverse of this method's order; a null id
        // array becomes an empty one.
        getAsyncTransactionConfigManager().setBusinessTransactionsUsingAsyncTransactionConfig(transactionConfigId,
                btIds == null ? new long[0] : btIds);
    }

    @Override
    public long[] getBusinessTransactionsUsingAsyncTransactionConfig(long asyncTransactionConfigId) throws ServerException {
        return getAsyncTransactionConfigManager().getBusinessTransactionsUsingAsyncTransactionConfig(asyncTransactionConfigId);
    }

    @Override
    public void setNewAsyncMonitoringSupported(long applicationId, boolean supported) throws ServerException {
        // The newer async monitoring switch is stored through the application manager as the
        // application's async activity support, not in any config.
        getUIServiceLocator().getApplicationManager().setAsyncActivitySupported(applicationId, supported);
    }

    @Override
    public boolean getNewAsyncMonitoringSupported(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationManager().isAsyncActivitySupported(applicationId);
    }

    private IAsyncTransactionConfigManager getAsyncTransactionConfigManager() {
        return AdInjector.getBean(IAsyncTransactionConfigManager.class);
    }
}
