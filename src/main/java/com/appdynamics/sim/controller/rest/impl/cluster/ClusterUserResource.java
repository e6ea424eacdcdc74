package com.appdynamics.sim.controller.rest.impl.cluster;

import com.appdynamics.sim.controller.rest.cluster.ClusterFullUserDto;
import com.appdynamics.sim.controller.rest.cluster.ClusterUserService;
import com.google.inject.Singleton;

/**
 * The clusters of the cluster agents. The controller keeps no clusters, so every cluster, by id or
 * by machine instance, is answered as the unknown cluster of ClusterFullUserDto.
 */
@Singleton
public class ClusterUserResource implements ClusterUserService {

    @Override
    public ClusterFullUserDto getClusterFromMachineInstanceId(long instanceId) {
        return ClusterFullUserDto.INVALID_CLUSTER_FULL_USER_DTO;
    }

    @Override
    public ClusterFullUserDto getCluster(long clusterId) {
        return ClusterFullUserDto.INVALID_CLUSTER_FULL_USER_DTO;
    }
}
