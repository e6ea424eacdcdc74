/*
 * Forwards the creation, reading, updating and deletion of HTTP request data collectors to the
 * data gatherer config manager, looked up from the injector on each call. Business transaction ids
 * are normalised with the package-private helpers of MidcUiServiceImpl: a null id array becomes an
 * empty one, and a comma-separated string is parsed into ids before they are applied or removed.
 * Configs pass through in the controller's form with no conversion to a UI shape.
 */
package com.appdynamics.ui.apm.impl.config.dataCollector;

import com.appdynamics.ui.api.apm.config.dataCollector.CreateHttpRequestDataGathererConfigRequest;
import com.appdynamics.ui.api.apm.config.dataCollector.HttpdcUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;

/**
 * The HTTP request data collectors of an application and the business transactions they apply to.
 */
public class HttpdcUiServiceImpl extends AUiService implements HttpdcUiService {

    @Override
    public HTTPRequestDataGathererConfig createHttpRequestDataGathererConfig(CreateHttpRequestDataGathererConfigRequest request)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // The request carries the config and the ids of the transactions to attach it to; null ids
        // become an empty array, so the manager is not handed null.
        return getDataGathererConfigManager().createHTTPRequestDataGathererConfig(request.getHttpRequestDataGathererConfig(),
                MidcUiServiceImpl.orEmpty(request.getBusinessTransactionIds()));
    }

    @Override
    public HTTPRequestDataGathererConfig getHttpRequestDataGathererConfigById(long configId) throws ServerException {
        return getDataGathererConfigManager().getHTTPRequestDataGathererConfigById(configId);
    }

    @Override
    public HTTPRequestDataGathererConfig updateHttpRequestDataGathererConfig(HTTPRequestDataGathererConfig dataGathererConfig)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // The config goes to the manager as given, and the manager's result is returned.
        return getDataGathererConfigManager().updateHTTPRequestDataGathererConfig(dataGathererConfig);
    }

    @Override
    public void deleteHttpRequestDataGathererConfig(long configId) throws ObjectNotFoundException, ServerException {
        getDataGathererConfigManager().deleteHTTPRequestDataGathererConfig(configId);
    }

    @Override
    public void applyDataGathererConfigToBusinessTransactions(long configId, String btIds) throws ObjectNotFoundException, ServerException {
        // The ids come as text, so "3, 5" applies the collector to transactions 3 and 5, and a
        // null or blank string passes an empty array; a non-numeric part such as "3,x" throws
        // NumberFormatException before the manager is called.
        getDataGathererConfigManager().applyDataGathererConfigToBusinessTransactions(configId, MidcUiServiceImpl.parseIds(btIds));
    }

    @Override
    public void removeDataGathererConfigFromBusinessTransactions(long configId, String btIds) throws ObjectNotFoundException, ServerException {
        // The ids are parsed exactly as when applying, with the same rules for blanks and bad
        // parts.
        getDataGathererConfigManager().removeDataGathererConfigFromBusinessTransactions(configId, MidcUiServiceImpl.parseIds(btIds));
    }

    /**
     * Looked up on each call rather than held in a field.
     */
    private IDataGathererConfigManager getDataGathererConfigManager() {
        return AdInjector.getBean(IDataGathererConfigManager.class);
    }
}
