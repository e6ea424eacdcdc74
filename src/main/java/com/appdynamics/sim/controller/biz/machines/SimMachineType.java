package com.appdynamics.sim.controller.biz.machines;

/**
 * Kinds of machines monitored by server infrastructure monitoring: a physical (or virtual) host, a container, a host that reports its containers, and a cluster.
 */
public enum SimMachineType {
    PHYSICAL,
    CONTAINER,
    CONTAINER_AWARE,
    CLUSTER
}
