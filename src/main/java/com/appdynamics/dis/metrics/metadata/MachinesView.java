/*
 * Looks up one machine, or the agent on it, by machine id, each as a Guava Optional, and lists the
 * machine ids that belong to an account.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.Machine;
import com.google.common.base.Optional;

import java.util.Set;

/**
 * Read access to the machines of a backend.
 */
public interface MachinesView {

    Optional<Machine> findById(String backendId, int machineId);

    Optional<Agent> findAgentByMachineId(String backendId, int machineId);

    Set<Integer> getMachineIds(String backendId, int accountId);
}
