package io.swagger.model;

public class ClusterAgentResponseInfo {
    private long id;
    private String machineInstanceEntityId;
    private String hostId;

    public void setId(long id) {
        this.id = id;
    }

    public void setMachineInstanceEntityId(String machineInstanceEntityId) {
        this.machineInstanceEntityId = machineInstanceEntityId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
}
