/*
 * A mutable bean with a no-argument constructor and getter/setter pairs. It holds a node's id and
 * name and links the node to a tier and a machine by id only.
 */
package com.appdynamics.sim.controller.rest.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A node of the server infrastructure monitoring application and the machine it represents.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimNode {

    private long id;
    private String name;
    /**
     * The tier and machine ids are primitive longs, so a node built without them reads 0 here
     * rather than null.
     */
    private long tierId;
    private long machineId;

    public SimNode() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public long getMachineId() {
        return machineId;
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }
}
