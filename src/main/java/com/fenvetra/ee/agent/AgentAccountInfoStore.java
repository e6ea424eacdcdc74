/*
 * Process-wide singleton holding the agent's account credentials. Each field is volatile, so a
 * value set on one thread is visible to readers on other threads. The two fields are set
 * separately, though, so a reader may pair a new name with an old key.
 */
package com.fenvetra.ee.agent;

/**
 * Holds the account name and access key the agent authenticates with against the controller.
 */
public final class AgentAccountInfoStore
{
    private static final AgentAccountInfoStore INSTANCE = new AgentAccountInfoStore();

    private volatile String accountName;
    private volatile String accountAccessKey;

    private AgentAccountInfoStore()
    {
    }

    public static AgentAccountInfoStore getInstance()
    {
        return INSTANCE;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getAccountAccessKey()
    {
        return accountAccessKey;
    }

    public void setAccountAccessKey(String accountAccessKey)
    {
        this.accountAccessKey = accountAccessKey;
    }
}
