/*
 * Wraps the child RSD GUID string returned by the /rsd/guid call; it is null when built by the
 * empty constructor.
 */
package com.appdynamics.apm.federation.api;

public class FederationSnapshotChildRsdGuid {
    private String string;

    public FederationSnapshotChildRsdGuid() {
    }

    public FederationSnapshotChildRsdGuid(String childRsdGuid) {
        this.string = childRsdGuid;
    }

    public String getString() {
        return string;
    }
}
