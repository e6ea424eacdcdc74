/*
 * Holds one sim_machine row as a mutable bean, with JPA annotations naming its table and columns.
 * SimMachineDao fills it through the setters in toEntity and reads it through the getters in
 * insert.
 */
package com.appdynamics.sim.controller.db.machines;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored machine of server infrastructure monitoring: account, host id, name, kind and the machine instance it belongs to.
 */
@Entity
@Table(name = "sim_machine")
public class SimMachineEntity {

    /**
     * Set from the key the database generates on insert; SimMachineDao.insert does not write it.
     */
    @Id
    private long id;
    @Column(name = "account_id")
    private long accountId;
    @Column(name = "host_id")
    private String hostId;
    private String name;
    /**
     * Stored by enum name, so renaming a SimMachineTypeDb constant stops existing rows from being
     * read back through valueOf.
     */
    @Enumerated(EnumType.STRING)
    private SimMachineTypeDb type;
    /**
     * A boxed Long, so a machine with no machine instance keeps null rather than 0.
     */
    @Column(name = "machine_instance_id")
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
