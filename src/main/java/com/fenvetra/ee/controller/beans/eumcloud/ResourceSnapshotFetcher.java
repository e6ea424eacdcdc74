/*
 * Fetches one resource timing snapshot from the EUM cloud through EUMClient, using the registered
 * application's key, and parses its JSON text into an EUMCloudEventResTimeSnapshot. It is meant to
 * be handed to ResourceSnapshotManager, which caches what it returns.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dto.web.EUMResourceSnapshot;
import com.appdynamics.eum.rest.client.exception.NotFoundException;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.google.gson.Gson;

import java.util.logging.Logger;

/**
 * Usage:
 *
 * {code}{@link ResourceSnapshotManager}.{@link ResourceSnapshotManager#getResourceSnapshot(IResourceSnapshotFetcher, String) getResourceSnapshot}(new ResourceSnapshotFetcher(..), snapshotId);{code}
 *
 */
public class ResourceSnapshotFetcher implements IResourceSnapshotFetcher {
    private static final Logger logger = Logger.getLogger(MobileCrashDetailsFetcher.class.getName());

    private final EUMClient eumClient;
    private final Credentials credentials;
    private final RegisteredApplicationInfo regAppInfo;

    public ResourceSnapshotFetcher(EUMClient eumClient, Credentials credentials, RegisteredApplicationInfo regAppInfo) {
        this.eumClient = eumClient;
        this.credentials = credentials;
        this.regAppInfo = regAppInfo;
    }

    @Override
    public EUMCloudEventResTimeSnapshot fetchResourceSnapshot(long applicationId, String snapshotId) throws Exception{
        EUMResourceSnapshot rawData;

        try {
            rawData = eumClient.fetchResourceSnapshot(credentials, regAppInfo.getApplicationKey(), snapshotId);
        } catch (NotFoundException e) {
            logger.warning("Resource snapshot not found for application " + applicationId + " snapshotId " + snapshotId);
            return null;
        }

        // A null response yields null; otherwise Gson parses the resourceSnapshotText field of the
        // response.
        return rawData == null ? null : new Gson().fromJson(rawData.resourceSnapshotText, EUMCloudEventResTimeSnapshot.class);
    }
}
