/*
 * Two read-only flags: whether an agent's business transactions and logs are healthy.
 */
package com.appdynamics.analytics.agent.sync;

public class AgentHealth {

    private boolean bizTxnsHealthy;
    private boolean logsHealthy;

    public boolean isBizTxnsHealthy() {
        return bizTxnsHealthy;
    }

    public boolean isLogsHealthy() {
        return logsHealthy;
    }
}
