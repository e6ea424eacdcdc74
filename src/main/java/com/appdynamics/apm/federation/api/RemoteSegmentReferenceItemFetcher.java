/*
 * Maps a parent snapshot GUID and sequence to an Rsd GUID, if any.
 */
package com.appdynamics.apm.federation.api;

import java.util.Optional;

public interface RemoteSegmentReferenceItemFetcher {

    Optional<String> getRsdGuidForRemoteRefItem(String parentSnapshotGuid, String parentSnapshotSequence);
}
