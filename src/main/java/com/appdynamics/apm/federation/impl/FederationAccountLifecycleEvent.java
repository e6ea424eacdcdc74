/*
 * Extends the controller's AEvent with the account's key, which toString prints next to the event
 * type and account id.
 */
package com.appdynamics.apm.federation.impl;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * An account that federation knows by its key was added or deleted.
 */
public class FederationAccountLifecycleEvent extends AEvent {

    private final String accountKey;

    public FederationAccountLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, String accountKey) {
        // The third argument to AEvent is fixed at 0 for every event of this type.
        super(type, accountId, 0L);
        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public String toString() {
        return "FederationAccountLifecycleEvent{type=" + getType() + ", accountId=" + getAccountId()
                + ", accountKey=" + accountKey + "}";
    }
}
