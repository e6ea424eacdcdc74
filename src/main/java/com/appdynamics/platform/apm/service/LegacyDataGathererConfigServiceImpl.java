/*
 * Builds, for one account, a map from each application id to that application's latest cached data
 * gatherer configuration. The metadata cache supplies the account's application ids, and the
 * config manager supplies the result for each application. Both collaborators are injected once
 * through the constructor and are only read afterwards.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.LegacyDataGathererConfigService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LegacyDataGathererConfigServiceImpl implements LegacyDataGathererConfigService
{
    private final IMetadataCache metadataCache;
    private final IDataGathererConfigManagerInternal dataGathererConfigMgr;

    @Inject
    public LegacyDataGathererConfigServiceImpl(final IMetadataCache metadataCache,
                                               final IDataGathererConfigManagerInternal dataGathererConfigMgr)
    {
        this.metadataCache = metadataCache;
        this.dataGathererConfigMgr = dataGathererConfigMgr;
    }

    @Override
    public Map<Long, DataGathererConfigs> getDataGathererConfigsForAccount(final long accountId, final long lastUpdatedTimestamp)
            throws ServerException
    {
        // This set decides which keys the result has, so an account with no applications yields an
        // empty map.
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);

        Map<Long, DataGathererConfigs> allAppsDataGathererConfigs = new HashMap<>();
        for (Long appId : appIds)
        {
            DataGathererConfigs appDataGathererConfigs =
                    dataGathererConfigMgr.getCachedLatestConfigForApplication(appId, lastUpdatedTimestamp);

            // Each application id gets exactly one entry, holding whatever the manager returned
            // for it with the shared timestamp.
            allAppsDataGathererConfigs.put(appId, appDataGathererConfigs);
        }

        return allAppsDataGathererConfigs;
    }

}
