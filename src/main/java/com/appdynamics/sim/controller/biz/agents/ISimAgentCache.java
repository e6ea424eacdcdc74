package com.appdynamics.sim.controller.biz.agents;

import java.util.Collection;
import java.util.Map;

/**
 * Cached machine agents of server infrastructure monitoring.
 */
public interface ISimAgentCache {

    /**
     * The machine agents of the given machine instances, by machine instance id; instances without
     * an agent are missing from the map.
     */
    Map<Long, SimAgent> getByMachineInstanceIdsBatch(Collection<Long> machineInstanceIds);
}
