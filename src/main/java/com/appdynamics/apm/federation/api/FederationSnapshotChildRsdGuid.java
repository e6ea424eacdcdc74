package com.appdynamics.apm.federation.api;

public class FederationSnapshotChildRsdGuid {
    private String string;

    public FederationSnapshotChildRsdGuid() {
    }

    public FederationSnapshotChildRsdGuid(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
