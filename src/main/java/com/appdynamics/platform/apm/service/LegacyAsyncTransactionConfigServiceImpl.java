/*
 * Collects the async transaction configurations of every application in an account: the account
 * key is resolved to an id, the metadata cache gives that account's app ids, and
 * AsyncTransactionConfigService supplies each app's configuration for the given timestamp. The
 * results are returned keyed by app id.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.LegacyAsyncTransactionConfigService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LegacyAsyncTransactionConfigServiceImpl implements LegacyAsyncTransactionConfigService {

    private final IMetadataCache metadataCache;
    private final IAccountManagerInternal accountManager;
    private final AsyncTransactionConfigService asyncTransactionConfigService;

    @Inject
    public LegacyAsyncTransactionConfigServiceImpl(IMetadataCache metadataCache,
                                                   IAccountManagerInternal accountManager,
                                                   AsyncTransactionConfigService asyncTransactionConfigService) {
        this.metadataCache = metadataCache;
        this.accountManager = accountManager;
        this.asyncTransactionConfigService = asyncTransactionConfigService;
    }

    @Override
    public Map<Long, AsyncTransactionConfigs> getAsyncTransactionConfigsForAccount(String accountKey, long lastUpdatedTimestamp) throws ServerException {
        long accountId = accountManager.getAccountIdByKey(accountKey);
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
        Map<Long, AsyncTransactionConfigs> allAppAsyncTransactionConfigs = new HashMap<>();

        for (Long appId : appIds) {
            // Each app id gets an entry holding whatever the service returns for that timestamp;
            // HashMap accepts null values, so a null result is kept as an entry too.
            AsyncTransactionConfigs appAsyncTransactionConfigs = asyncTransactionConfigService.getLatestAsyncTransactionConfigsForApp(appId, lastUpdatedTimestamp);
            allAppAsyncTransactionConfigs.put(appId, appAsyncTransactionConfigs);
        }

        return allAppAsyncTransactionConfigs;
    }
}
