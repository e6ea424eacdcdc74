/*
 * Loads business transactions by id from the metadata cache as BusinessTransaction DTOs, finds the
 * account key each transaction belongs to, and lists transaction ids through BtService. getById
 * also returns excluded transactions, marked by the excluded flag, while getAllIds returns only
 * non-excluded ids.
 */
package com.appdynamics.platform.mds.topology;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.topology.BusinessTransactionEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class BusinessTransactionEntityLoaderImpl implements BusinessTransactionEntityLoader {

    private IMetadataCache metadataCache;
    private BtService btService;

    @Inject
    public BusinessTransactionEntityLoaderImpl(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
        // BtService is fetched from the global Guice injector rather than injected, so that
        // injector must be set up before this loader is built.
        btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public BusinessTransaction getById(long controllerId) {
        BTProto.BT btEntity = metadataCache.getBTById(controllerId);
        return toDto(btEntity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long btId) {
        String accountKey = null;
        BTProto.BT btEntity = metadataCache.getBTById(btId);
        if (btEntity == null) {
            return accountKey;
        }

        // The account is read straight from the transaction's own account id. An account missing
        // from the cache leaves the key null, and an account named "system" gets the fixed key
        // instead of its own.
        AccountProto.Account account = metadataCache.getAccountById(btEntity.getAccountId());
        if (account != null) {
            String accountName = account.getName();

            if ("system".equals(accountName)) {
                accountKey = "00000000-0000-0000-0000-000000000001";
            } else {
                accountKey = account.getKey();
            }
        }
        return accountKey;

    }

    /**
     * SUPPORTS joins the caller's transaction when there is one and runs without one otherwise,
     * unlike the REQUIRED methods above.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getAllIds() {
        return btService.getAllNonExcludedBtIds();
    }

    private com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction toDto(
            BTProto.BT btEntity) {

        // Only id, application id and the excluded flag are copied; a null entity gives a null
        // DTO.
        com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction dto = null;

        if (btEntity != null) {
            dto = new com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction();
            dto.setId(btEntity.getId());
            dto.setApplicationId(btEntity.getApplicationId());
            dto.setExcluded(btEntity.getExcluded());

        }
        return dto;
    }
}
