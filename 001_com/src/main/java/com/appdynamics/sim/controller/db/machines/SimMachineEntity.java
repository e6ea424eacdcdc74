package com.appdynamics.sim.controller.db.machines;

/**
 * A stored machine of server infrastructure monitoring: account, host id, name, kind and the machine instance it belongs to.
 */
public class SimMachineEntity {

    private long id;
    private long accountId;
    private String hostId;
    private String name;
    private SimMachineTypeDb type;
    private Long machineInstanceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimMachineTypeDb getType() {
        return type;
    }

    public void setType(SimMachineTypeDb type) {
        this.type = type;
    }

    public Long getMachineInstanceId() {
        return machineInstanceId;
    }

    public void setMachineInstanceId(Long machineInstanceId) {
        this.machineInstanceId = machineInstanceId;
    }
}
