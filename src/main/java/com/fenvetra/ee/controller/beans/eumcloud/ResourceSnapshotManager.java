/*
 * Serves resource snapshots for one application through a DataCache, calling the supplied fetcher
 * only on a cache miss and caching non-null results under a per-application byte limit taken from
 * the controller flags.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.StringUtil;

public class ResourceSnapshotManager {
    ControllerFlags.DTO controllerFlagsDto;
    private final DataCache resourceSnapshotCache = new DataCache();
    private final long applicationId;


    public ResourceSnapshotManager(ControllerFlags.DTO controllerFlagsDto, long applicationId) {
        this.controllerFlagsDto = controllerFlagsDto;
        this.applicationId = applicationId;
    }

    /**
     * An id that StringUtil.isEmpty rejects returns null without touching the cache or fetcher. A
     * null fetch result is not cached, so an absent snapshot is fetched again on every request for
     * it.
     */
    public EUMCloudEventResTimeSnapshot getResourceSnapshot(IResourceSnapshotFetcher fetcher, String snapshotId) throws Exception {
        if (StringUtil.isEmpty(snapshotId)) {
            return null;
        }
        DataCache.Key id = new DataCache.Key(snapshotId);
        DataCache.Value resourceSnapshotObject = resourceSnapshotCache.getCache(id);
        if (resourceSnapshotObject != null) {
            return resourceSnapshotObject.getData(EUMCloudEventResTimeSnapshot.class);
        } else {
            EUMCloudEventResTimeSnapshot jobj = fetcher.fetchResourceSnapshot(applicationId, snapshotId);
            if (jobj != null) {
                // The byte limit is read from the flags on each insert, so a changed flag value
                // applies to the next addition.
                resourceSnapshotCache.addCache(id, new DataCache.Value(jobj), controllerFlagsDto.getEumResourceSnapshotBytesPerApplicationLimit());
            }
            return jobj;
        }
    }
}
