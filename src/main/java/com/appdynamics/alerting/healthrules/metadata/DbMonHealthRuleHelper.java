package com.appdynamics.alerting.healthrules.metadata;

/**
 * Names the database servers that health rules are evaluated on, for the notifications of their
 * events.
 */
public interface DbMonHealthRuleHelper {

    /**
     * @param accountId the account whose server store holds the server, or null for the store of
     *                  the current caller
     * @return the name of the server, or null when it can't be found
     */
    String getDBServerName(Long accountId, long dbServerId);
}
