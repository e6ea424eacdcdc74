/*
 * Local view of the info point gatherer configuration manager that is also a config object
 * listener and an application cache refresher. It provides cached latest-config lookups per node
 * and per application, the latter also taking an agent type. It also lists configs and looks them
 * up by name, gets a summary by id, refreshes caches and has an init method.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IInfoPointGathererConfigManagerInternal extends IInfoPointGathererConfigManager, IConfigObjectListener, IApplicationCacheRefresher {

    InfoPointGathererConfigs getCachedLatestConfigForNode(long componentNodeId, long timestamp);

    InfoPointGathererConfigs getCachedLatestConfigForApplication(long applicationId, long configVersion, AgentType agentType) throws ServerException;

    List<InfoPointGathererConfig> getAllInfoPointGathererConfigEntitiesForApplication(long applicationId);

    /**
     * Takes a list of names and returns entities, whereas the listing method above returns DTOs.
     */
    List<InfoPointGathererConfigEntity> getInfoPointGathererConfigEntitiesByName(long applicationId, List<String> cacheNames);

    InfoPointGathererConfig getInfoPointSummaryById(long ipCacheId);

    void refreshCaches();

    TimestampedObject refreshIPCache(long applicationId, boolean refresh);

    /**
     * Returns a boxed Long, so null is possible at the type level, unlike the primitive timestamp
     * returned by the data gatherer manager.
     */
    Long getLatestInfoPointConfigTimestamp(long applicationId);

    void init();

}
