package com.appdynamics.apm.bt.api;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import java.util.Map;
import java.util.Set;

public interface AgentTransactionMatchPointConfigService extends IApplicationCacheRefresher {

    void reportMetrics();

    void onBeforeDelete(Class<?> clazz, Set<Long> appCompIds);

    Map<String,TransactionMatchPointConfigurations> getTransactionMatchPointConfigsForTiersAfterTimestamps(long bgid, Map<String,Long> timeStamps);

    TxConfigHolder getTransactionMatchPointConfigForNodeAfterTimestamp(long machineId, long arg, Object value);

    TxConfigHolder getTransactionMatchPointConfigForNodeAfterTimestamp(long machineId, long arg, long arg2);

    void refreshCache(long applicationId);
}
