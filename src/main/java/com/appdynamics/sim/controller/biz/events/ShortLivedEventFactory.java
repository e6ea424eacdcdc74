/*
 * Builds the event that hands the metrics of a gone container to the short lived metric purger. It
 * finds the account's sim machines whose host id equals the container id and loads them. For each
 * machine instance it gathers the metric ids under the application's infrastructure tree from the
 * metadata cache. The event is built even when no metrics are found.
 */
package com.appdynamics.sim.controller.biz.events;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the short lived metric events of containers. The metrics of a container are those of the
 * machine instance of the container's machine (the machine whose host id is the container id) in
 * the application's infrastructure tree.
 */
@Singleton
public class ShortLivedEventFactory {

    private final ISimMachineDao simMachineDao;
    private final IMetadataCache metadataCache;

    @Inject
    public ShortLivedEventFactory(ISimMachineDao simMachineDao, IMetadataCache metadataCache) {
        this.simMachineDao = simMachineDao;
        this.metadataCache = metadataCache;
    }

    public SimContainerShortLivedEvent getSimContainerShortLivedEvent(long accountId, long applicationId, String containerId) {
        Set<Long> metricIds = new HashSet<>();
        Map<Long, String> machines = simMachineDao.batchFindByAccountIdAndHostIds(accountId,
                Collections.singletonList(containerId));
        // If no machine matches the container id, the DAO is not queried again and the event
        // carries an empty metric set.
        if (!machines.isEmpty()) {
            for (SimMachineEntity machine : simMachineDao.findBySimMachineIds(machines.keySet())) {
                Long machineInstanceId = machine.getMachineInstanceId();
                // A machine without a machine instance has no metrics in the tree and is skipped.
                // A null answer from the cache is skipped the same way, so neither case adds ids.
                if (machineInstanceId != null) {
                    Set<Long> ids = metadataCache.getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(applicationId,
                            EntityType.MACHINE_INSTANCE, machineInstanceId);
                    if (ids != null) {
                        metricIds.addAll(ids);
                    }
                }
            }
        }
        return new SimContainerShortLivedEvent(accountId, applicationId, containerId, metricIds);
    }
}
