/*
 * Describes one machine agent: its agent details, host name, machine id, the ids of the
 * applications it is linked to, and whether it runs standalone. It is a serializable holder with
 * getters and setters and no other logic.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MachineAgent implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private AAppDynamicsAgent agentDetails;
    private String hostName;
    private long machineId;
    /**
     * The array is stored and returned by reference, so a caller editing it changes this object
     * too.
     */
    private long applicationIds[];
    /**
     * Stays false until setStandalone is called.
     */
    private boolean standalone;

    public AAppDynamicsAgent getAgentDetails() {
        return agentDetails;
    }

    public void setAgentDetails(AAppDynamicsAgent agentDetails) {
        this.agentDetails = agentDetails;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public long getMachineId() {
        return machineId;
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public long[] getApplicationIds() {
        return applicationIds;
    }

    public void setApplicationIds(long[] applicationIds) {
        this.applicationIds = applicationIds;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

}
