/*
 * Holds where an agent runs: the ids of its application, tier, node and machine, which are fixed
 * at construction. It also carries the node name, the node unique local id, the account edition
 * and an integration flag. Setters fill in these four after construction, and until then they stay
 * null or false. The class is Serializable, so any field added must be serializable as well.
 */
package com.fenvetra.ee.controller.api.util;

import com.fenvetra.ee.controller.api.constants.AccountEdition;

import java.io.Serializable;

/**
 * Where an agent runs: its application, tier (application component), node and machine, with
 * some properties of the node and its account.
 */
public class ApplicationMachine implements Serializable
{
    /**
     * Fixed serial version; it must change whenever the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private final long applicationId;
    private final long applicationComponentId;
    private final long applicationComponentNodeId;
    private final long machineId;
    /**
     * This and the fields below are mutable and may be null, so readers must not assume they were
     * set.
     */
    private String applicationComponentNodeName;
    private String nodeUniqueLocalId;
    private AccountEdition accountEdition;
    private boolean coradiantIntegrationEnabled;

    /**
     * The four ids are the only required values, and they cannot change after this point.
     */
    public ApplicationMachine(long applicationId, long applicationComponentId, long applicationComponentNodeId, long machineId)
    {
        this.applicationId = applicationId;
        this.applicationComponentId = applicationComponentId;
        this.applicationComponentNodeId = applicationComponentNodeId;
        this.machineId = machineId;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public long getMachineId()
    {
        return machineId;
    }

    public String getApplicationComponentNodeName()
    {
        return applicationComponentNodeName;
    }

    public void setApplicationComponentNodeName(String applicationComponentNodeName)
    {
        this.applicationComponentNodeName = applicationComponentNodeName;
    }

    public String getNodeUniqueLocalId()
    {
        return nodeUniqueLocalId;
    }

    public void setNodeUniqueLocalId(String nodeUniqueLocalId)
    {
        this.nodeUniqueLocalId = nodeUniqueLocalId;
    }

    public AccountEdition getAccountEdition()
    {
        return accountEdition;
    }

    public void setAccountEdition(AccountEdition accountEdition)
    {
        this.accountEdition = accountEdition;
    }

    public boolean isCoradiantIntegrationEnabled()
    {
        return coradiantIntegrationEnabled;
    }

    public void setCoradiantIntegrationEnabled(boolean coradiantIntegrationEnabled)
    {
        this.coradiantIntegrationEnabled = coradiantIntegrationEnabled;
    }
}
