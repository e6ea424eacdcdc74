/*
 * Answers machine-agent questions for a node named within an application. Each public method first
 * resolves the application and node pair to a machine id through ApplicationComponentManager, then
 * asks IMachineInstanceManager about that machine. Node lookup goes through getMachineId, which
 * throws RuntimeException when the node is unknown, so no machine call is made in that case. The
 * component manager is built from the same client passed to the constructor.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;

public class MachineInstanceManager extends ControllerManager
{
    private final IMachineInstanceManager machineInstanceManager = getMachineInstanceManager();

    private final ApplicationComponentManager componentManager;


    public MachineInstanceManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public MachineInstanceManager(ControllerClient controllerClient)
    {
        super(controllerClient);
        this.componentManager = new ApplicationComponentManager(controllerClient);
    }

    /**
     * Returns what the service gives for the machine id with no null check;
     * getMachineAgentForApplication does the same lookup but throws instead of returning null.
     */
    public AAppDynamicsAgent getMachineAgent(String applicationName, String nodeName) throws ServerException
    {
        return this.machineInstanceManager.getMachineAgentByMachineId(getMachineId(applicationName, nodeName));
    }

    public void requestAgentReregistration(String applicationName, String nodeName) throws ServerException
    {
        this.machineInstanceManager.requestAgentReregistration(getMachineId(applicationName, nodeName));
    }

    /**
     * A missing machine record becomes a RuntimeException naming the id; otherwise the record's
     * status is returned.
     */
    public MachineInstanceStatus getMachineAgentStatus(String applicationName, String nodeName) throws ServerException
    {
        long machineId = getMachineId(applicationName, nodeName);
        MachineInstance machineInstance = this.machineInstanceManager.getMachineById(machineId);

        if (machineInstance == null)
        {
            throw new RuntimeException("Machine Agent with id:" + machineId + "not found");
        }

        return machineInstance.getStatus();
    }

    /**
     * Shared resolver from node name to component node to machine id; an unknown node is reported
     * as a RuntimeException rather than as a sentinel id.
     */
    private long getMachineId(String applicationName, String nodeName) throws ServerException
    {
        ApplicationComponentNode node = this.componentManager.getApplicationComponentByNodeName(applicationName, nodeName);
        if (node == null)
        {
            throw new RuntimeException("Application component" + nodeName + "not found in application" + applicationName);
        }
        return node.getMachineId();
    }

    public AAppDynamicsAgent getMachineAgentForApplication(String applicationName, String nodeName) throws ServerException
    {
        long machineId = getMachineId(applicationName, nodeName);
        AAppDynamicsAgent machineAgent = this.machineInstanceManager.getMachineAgentByMachineId(machineId);
        if (machineAgent == null)
        {
            throw new RuntimeException("Machine Agent associated with " + nodeName + " not found");
        }
        return machineAgent;
    }
}
