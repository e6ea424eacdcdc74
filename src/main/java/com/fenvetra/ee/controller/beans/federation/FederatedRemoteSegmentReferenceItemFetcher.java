/*
 * Looks up the remote segment reference GUID for a parent snapshot, identified by its GUID and
 * sequence, by passing the call straight to the federation segment reference DAO.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.RemoteSegmentReferenceItemFetcher;
import com.appdynamics.platform.apm.db.federation.FederationSegmentReferenceItemDao;
import com.google.inject.Inject;

import java.util.Optional;

public class FederatedRemoteSegmentReferenceItemFetcher implements RemoteSegmentReferenceItemFetcher
{
    private final FederationSegmentReferenceItemDao remoteSegmentReferenceItemDao;

    @Inject
    FederatedRemoteSegmentReferenceItemFetcher(FederationSegmentReferenceItemDao remoteSegmentReferenceItemDao)
    {
        this.remoteSegmentReferenceItemDao = remoteSegmentReferenceItemDao;
    }

    @Override
    public Optional<String> getRsdGuidForRemoteRefItem(String parentSnapshotGuid, String parentSnapshotSequence)
    {
        // Returns exactly the DAO's Optional, with no caching or changes to the arguments.
        return remoteSegmentReferenceItemDao.getRsdGuidForParentSnapshot(parentSnapshotGuid, parentSnapshotSequence);
    }
}
