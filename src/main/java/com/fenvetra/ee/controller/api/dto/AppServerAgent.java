/*
 * Joins an agent's details with where it runs: application, component and node, each by id and by
 * name, plus host name and machine id. It also holds a license unit count and a registered flag.
 * Ids and names are stored separately, and nothing keeps each pair consistent, so a caller that
 * changes an id must also set the matching name. All numeric fields are primitives and read 0 when
 * unset, and the flag reads false.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AppServerAgent implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference, so the returned object is the one the setter received, and edits made
     * through it show here.
     */
    private AAppDynamicsAgent agentDetails;
    private long applicationComponentId;
    private String applicationComponentName;
    private long applicationComponentNodeId;
    private String applicationComponentNodeName;
    private long applicationId;
    private String applicationName;
    private String hostName;
    private long machineId;
    /**
     * Plain int count with no bounds check, so negative values are kept exactly as set.
     */
    private int numberOfLicenseUnits;
    /**
     * Primitive boolean, so it reads false both when never set and when explicitly set to false.
     */
    private boolean registeredNode;

    public AAppDynamicsAgent getAgentDetails()
    {
        return agentDetails;
    }

    public void setAgentDetails(AAppDynamicsAgent agentDetails)
    {
        this.agentDetails = agentDetails;
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    public String getApplicationComponentName()
    {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName)
    {
        this.applicationComponentName = applicationComponentName;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public String getApplicationComponentNodeName()
    {
        return applicationComponentNodeName;
    }

    public void setApplicationComponentNodeName(String applicationComponentNodeName)
    {
        this.applicationComponentNodeName = applicationComponentNodeName;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public long getMachineId()
    {
        return machineId;
    }

    public void setMachineId(long machineId)
    {
        this.machineId = machineId;
    }

    public int getNumberOfLicenseUnits()
    {
        return numberOfLicenseUnits;
    }

    public void setNumberOfLicenseUnits(int numberOfLicenseUnits)
    {
        this.numberOfLicenseUnits = numberOfLicenseUnits;
    }

    public boolean isRegisteredNode()
    {
        return registeredNode;
    }

    public void setRegisteredNode(boolean registeredNode)
    {
        this.registeredNode = registeredNode;
    }
}
