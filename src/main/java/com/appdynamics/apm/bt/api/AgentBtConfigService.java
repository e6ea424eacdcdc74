/*
 * Contract for serving business transaction configuration to agents, keyed by machine id and
 * component node id, with changes asked for after a given timestamp. It also refreshes application
 * caches and reacts before deletions.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.rest.controller.request.BTConfigurations;
import com.fenvetra.ee.rest.controller.request.LatestConfigChangeInfo;
import java.util.Set;

public interface AgentBtConfigService extends IApplicationCacheRefresher {

    void onBeforeDelete(Class<?> clazz, Set<Long> ids);

    Integer getEffectiveDiscoveredBtLimitForComponent(ApplicationMachine appMachine);

    /**
     * Returns the transactions changed after oldTimestamp, wrapped with latest-change information.
     */
    LatestConfigChangeInfo<Set<BusinessTransaction>> getBtsForComponentAfterTimestamp(long machineId, long componentNodeId, long oldTimestamp);

    void reportMetrics();

    BTConfigurations getBtConfigAfterTimestamp(long machineId, long componentNodeId, long timestamp);

    /**
     * Same as getBtConfigAfterTimestamp, but also takes an application id for the non-originating
     * configuration.
     */
    BTConfigurations getNonOriginatingBtConfigAfterTimestamp(long machineId, long componentNodeId, long timestamp, long applicationId);
}
