/*
 * Exposes async transaction config operations as a stateless local EJB. Each call is handed to the
 * injected AsyncTransactionConfigService, and the bean adds only container transaction attributes
 * and, for updates, a permission check. Methods that change data use REQUIRED, joining the
 * caller's transaction or starting one. Lookups use SUPPORTS, so they run inside a caller's
 * transaction when there is one and without a transaction otherwise.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAsyncTransactionConfigManager;
import com.fenvetra.ee.controller.entity.AsyncTransactionConfigEntity;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Interceptors({GuiceInterceptor.class})
@AS3CodeGen(exclude = true)
@Stateless
@Local(IAsyncTransactionConfigManager.class)
public class AsyncTransactionConfigManagerBean extends
        AAppConfigObjectPersistorBean<AsyncTransactionConfig, AsyncTransactionConfigEntity> implements IAsyncTransactionConfigManager {
    @Inject
    private AsyncTransactionConfigService asyncTransactionConfigService;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AsyncTransactionConfig createAsyncTransactionConfig(AsyncTransactionConfig object, long... btIds) throws ServerException {
        return asyncTransactionConfigService.createAsyncTransactionConfig(object, btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBusinessTransactionsUsingAsyncTransactionConfig(long asyncTransactionConfigId, long... btIds) throws ServerException {
        asyncTransactionConfigService.setBtsUsingAsyncTransactionConfig(asyncTransactionConfigId, btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getBusinessTransactionsUsingAsyncTransactionConfig(long transactionConfigId) throws ServerException {
        return asyncTransactionConfigService.getBtsUsingAsyncTransactionConfig(transactionConfigId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AsyncTransactionConfig getConfigById(long id) throws ServerException {
        return asyncTransactionConfigService.getConfigById(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AsyncTransactionConfig[] getConfigsForApplication(long id) throws ServerException {
        return asyncTransactionConfigService.getConfigsForApplication(id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AsyncTransactionConfig updateConfig(AsyncTransactionConfig object) throws ServerException {
        // The config's own application id decides the permission target. The update reaches the
        // service only after checkPermission returns.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, object.getApplicationId()),
                PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        return asyncTransactionConfigService.updateConfig(object);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAsyncTransactionConfig(long id) throws ServerException {

        // The delete is handed to the service in a REQUIRED transaction.
        asyncTransactionConfigService.deleteAsyncTransactionConfig(id);
    }
}
