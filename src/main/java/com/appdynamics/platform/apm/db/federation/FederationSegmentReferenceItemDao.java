/*
 * Contract for finding the RSD GUID linked to a parent snapshot's exit sequence, and for archiving
 * that link.
 */
package com.appdynamics.platform.apm.db.federation;

import java.util.Optional;

public interface FederationSegmentReferenceItemDao {
    Optional<String> getRsdGuidForParentSnapshot(String parentSnapshotGuid, String parentSnapshotSequence);

    void archiveParentSnapshotToRsdGuiMapping(String snapshotGuid);
}
