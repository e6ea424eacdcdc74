package io.swagger.model;

/**
 * Answer to a cluster agent registration: the id given to the agent, the machine instance entity
 * it is mapped to and its host id.
 */
public class ClusterAgentResponseInfo {
    private Long id;
    private String machineInstanceEntityId;
    private String hostId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMachineInstanceEntityId() {
        return machineInstanceEntityId;
    }

    public void setMachineInstanceEntityId(String machineInstanceEntityId) {
        this.machineInstanceEntityId = machineInstanceEntityId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    @Override
    public String toString() {
        return "ClusterAgentResponseInfo{id=" + id + ", machineInstanceEntityId=" + machineInstanceEntityId
                + ", hostId=" + hostId + '}';
    }
}
