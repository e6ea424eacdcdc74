package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.sim.controller.rest.metrics.SimMetricConfigMapService;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Set;

/**
 * The metric configuration map of a machine (the metrics configured for it). The controller keeps
 * no metric configuration per machine, so a machine has no configured metric ids.
 */
@Singleton
public class SimMetricConfigMapResource implements SimMetricConfigMapService {

    @Override
    public Set<Long> getMetricIdsForMachine(long simMachineId) {
        return new HashSet<>();
    }
}
