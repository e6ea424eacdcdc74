/*
 * Looks up a child RSD GUID from a parent GUID, its exit sequence and a child component id.
 */
package com.appdynamics.apm.federation.api;

public interface FederationSnapshotFetcher {

    String getChildRsdGuidByParentRsdGuidParentExitSequenceAndChildComponentId(String requestGUID, String snapshotSequenceCounter, long componentId);
}
