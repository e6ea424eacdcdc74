package com.appdynamics.apm.federation.impl;

public class FederationAccountLifecycleEvent {
    private String accountKey;

    public String getAccountKey() {
        return accountKey;
    }
}
