/*
 * Collects info point gatherer configurations for every application of an account, keyed first by
 * application id and then by agent type. Application ids come from the metadata cache. For each
 * one, the config manager is asked once per agent type listed by AgentType.getAgentTypes(), always
 * with the same last-updated timestamp. The number of manager calls is therefore the number of
 * applications times the number of agent types; for example, 3 applications and 4 agent types make
 * 12 calls.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.LegacyInfoPointConfigService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LegacyInfoPointConfigServiceImpl implements LegacyInfoPointConfigService
{
    private IMetadataCache metadataCache;

    private IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;

    @Inject
    public LegacyInfoPointConfigServiceImpl(final IMetadataCache metadataCache,
                                            final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr)
    {
        this.metadataCache = metadataCache;
        this.infoPointGathererConfigMgr = infoPointGathererConfigMgr;
    }

    @Override
    public Map<Long, Map<AgentType, InfoPointGathererConfigs>> getInfoPointConfigurations(final long accountId,
                                                                                    final long lastUpdatedTimestamp)
            throws ServerException
    {
        // An account with no applications returns an empty outer map without calling the config
        // manager.
        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);

        Map<Long, Map<AgentType, InfoPointGathererConfigs>> allAppInfoPointConfigs = new HashMap<>();
        for (Long appId : appIds)
        {
            // A fresh inner map for each application, so entries for different applications never
            // share a map.
            Map<AgentType, InfoPointGathererConfigs> appInfoPointConfigs = new HashMap<>();
            for (AgentType agentType : AgentType.getAgentTypes())
            {
                InfoPointGathererConfigs agentInfoPointConfigs =
                        infoPointGathererConfigMgr.getCachedLatestConfigForApplication(appId, lastUpdatedTimestamp, agentType);

                // Every listed agent type gets a key for this application, holding the value
                // exactly as the manager returned it.
                appInfoPointConfigs.put(agentType, agentInfoPointConfigs);
            }

            allAppInfoPointConfigs.put(appId, appInfoPointConfigs);
        }

        return allAppInfoPointConfigs;
    }

}
