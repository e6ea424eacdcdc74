/*
 * Local view of the data gatherer configuration manager that is also an application cache
 * refresher and a config object listener. It exposes cached lookups of the latest configs per node
 * or per application, and separate cached lookups for analytics data gatherer configs. Refresh and
 * load methods return timestamped objects, and helpers supply default configs, default BT attach
 * config ids and update timestamps.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;

import javax.ejb.Local;

@Local
public interface IDataGathererConfigManagerInternal extends IDataGathererConfigManager, IApplicationCacheRefresher, IConfigObjectListener {
    long[] getDefaultBTAttachDataGathererConfigIds(long applicationId) throws ServerException;

    /**
     * The node-level lookup takes a node id and a timestamp rather than a config version, and
     * declares no checked exception, unlike the application-level one.
     */
    DataGathererConfigs getCachedLatestConfigForNode(long componentNodeId, long timestamp);

    DataGathererConfigs getCachedLatestConfigForApplication(long applicationId, long configVersion) throws ServerException;

    void refreshCaches();

    /**
     * This method and loadAnalyticsDataGathererConfigs return a TimestampedObject, not the
     * DataGathererConfigs type returned by the cached getters.
     */
    TimestampedObject refreshDGCache(long applicationId, boolean refresh);

    @Override
    void refreshCache(long applicationId);

    /**
     * Takes the same arguments as getCachedLatestConfigForNode, but this analytics node lookup
     * declares ServerException and that one does not.
     */
    DataGathererConfigs getCachedAnalyticsDataGathererConfigsForNode(long componentNodeId, long timestamp) throws ServerException;

    DataGathererConfigs getCachedAnalyticsDataGathererConfigsForApplication(long applicationId, long configVersion) throws ServerException;

    TimestampedObject loadAnalyticsDataGathererConfigs(long applicationId);

    long getDataGathererConfigUpdateTimestamp(long applicationId) throws ServerException;

    ADataGathererConfig[] getDefaultConfigurationForApplication(long applicationId);

    String generateApmConfigId(long applicationId, String name);
}
