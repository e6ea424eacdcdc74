/*
 * Exposes cached machine metadata as Machine messages: a machine id is looked up in the metadata
 * cache, and its id, account, name and optional agent type and version are copied into a new
 * builder. The backend id is not consulted by any method.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.Machine;
import com.appdynamics.dis.metrics.metadata.MachinesView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@Singleton
class MachinesViewImpl implements MachinesView {

  private final IMetadataCache cache;

  @Inject
  MachinesViewImpl(IMetadataCache cache) {
    this.cache = cache;
  }

  public Optional<Machine> findById(String backendId, int machineId) {
    MachineInstanceProto.MachineInstance cachedMachine = cache.getMachineById(machineId);
    if (cachedMachine == null){
      return Optional.absent();
    }

    // The version is parsed even when the machine has no agent; it is only used if an agent is
    // attached below.
    AgentVersion agentVersion = new AgentVersion(cachedMachine.getAgentVersion());
    com.appdynamics.dis.metrics.AgentVersion disAgentVersion = com.appdynamics.dis.metrics.AgentVersion.newBuilder().
      setAgentPointRelease(agentVersion.getAgentPointRelease()).
      setMajorRelease(agentVersion.getMajorRelease()).
      setMinorRelease(agentVersion.getMinorRelease()).
      setPointRelease(agentVersion.getPointRelease()).
      build();

    // An empty agent string means no agent; otherwise the string must name an AgentType constant
    // or valueOf throws.
    Optional<Agent> agent = StringUtils.isEmpty(cachedMachine.getAgent()) ? Optional.<Agent> absent() :
      Optional.of(Agent.newBuilder().setType(AgentType.valueOf(cachedMachine.getAgent())).
        setVersion(disAgentVersion).build());

    // The cached id and account are longs narrowed to int by intValue, so values outside int range
    // wrap.
    Machine.Builder machineBuilder = Machine.newBuilder().
      setId(new Long(cachedMachine.getId()).intValue()).
      setAccount(new Long(cachedMachine.getAccount()).intValue()).
      setName(cachedMachine.getName());
    if (agent.isPresent()) {
      machineBuilder.setAgent(agent.get());
    }
    return Optional.of(machineBuilder.build());
  }

  public Optional<Agent> findAgentByMachineId(String backendId, int machineId) {
    return Optional.absent();
  }

  public Set<Integer> getMachineIds(String backendId, int accountId) {
    throw new UnsupportedOperationException("We don't expect this method to be called.");
  }
}
