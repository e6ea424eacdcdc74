/*
 * Contract for serving transaction match point configuration for a node or for several tiers of an
 * application, each after a timestamp, plus cache refresh and deletion hooks.
 */
package com.appdynamics.apm.bt.api;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import java.util.Map;
import java.util.Set;

public interface AgentTransactionMatchPointConfigService extends IApplicationCacheRefresher {

    void reportMetrics();

    void onBeforeDelete(Class<?> clazz, Set<Long> appCompIds);

    /**
     * Takes a map from a string key to the last known timestamp and returns a map of
     * configurations keyed by the same strings.
     */
    Map<String,TransactionMatchPointConfigurations> getTransactionMatchPointConfigsForTiersAfterTimestamps(long applicationId, Map<String,Long> timeStamps) throws ServerException;

    TxConfigHolder getTransactionMatchPointConfigForNodeAfterTimestamp(long machineId, long componentNodeId, long timestamp) throws ServerException;

    void refreshCache(long applicationId);
}
