/*
 * Contract for creating, reading, updating and deleting async transaction configurations, for
 * linking them to business transaction ids, and for serving the latest configurations per
 * application or per node after a timestamp.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;
import java.util.Set;

public interface AsyncTransactionConfigService {

    void onBeforeDelete(Class<?> clazz, Set<Long> entityIds) throws ServerException;

    AsyncTransactionConfigs getLatestAsyncTransactionConfigsForApp(long appId, long lastUpdatedTimestamp);

    /**
     * Creates the configuration and takes, in the same call, the ids of the business transactions
     * that use it.
     */
    AsyncTransactionConfig createAsyncTransactionConfig(AsyncTransactionConfig object, long[] btIds) throws ServerException;

    /**
     * Takes the configuration id and a primitive array of business transaction ids to link.
     */
    void setBtsUsingAsyncTransactionConfig(long asyncTransactionConfigId, long[] btIds);

    long[] getBtsUsingAsyncTransactionConfig(long transactionConfigId);

    AsyncTransactionConfig getConfigById(long id);

    AsyncTransactionConfig[] getConfigsForApplication(long id);

    AsyncTransactionConfig updateConfig(AsyncTransactionConfig object) throws ServerException;

    void deleteAsyncTransactionConfig(long id);

    AsyncTransactionConfigs getLatestAsyncTransactionConfigsForNode(long componentNodeId, long lastUpdatedTimestamp);
}
