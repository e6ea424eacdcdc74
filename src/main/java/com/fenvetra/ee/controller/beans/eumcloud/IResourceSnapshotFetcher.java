/*
 * Contract for loading one EUMCloudEventResTimeSnapshot by application id and snapshot id.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;

public interface IResourceSnapshotFetcher {
    public EUMCloudEventResTimeSnapshot fetchResourceSnapshot(long appId, String snapshotId) throws Exception;
}
