/*
 * Follows a chain of three lookups: the component id to its resolved external metadata, that
 * metadata's federation configuration key to the friend's config, and that config to a
 * cross-controller client. The client is then asked for the child by parent GUID and exit
 * sequence. A lookup that finds nothing ends the chain with an empty string, and any exception
 * from any step is logged and also turned into an empty string. A caller therefore only ever gets
 * a string back and must treat empty as not found.
 */
package com.appdynamics.apm.federation.impl;

import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.FederationSnapshotChildRsdGuid;
import com.appdynamics.apm.federation.api.FederationSnapshotFetcher;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the friend controller that monitors a federated component for the snapshot its side
 * recorded for an exit call of a local snapshot.
 */
public class CrossControllerFederationSnapshotFetcher implements FederationSnapshotFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrossControllerFederationSnapshotFetcher.class);

    private final IFederationEntityMetadataManagerInternal entityMetadataManager;
    private final IFederationConfigManagerInternal configManager;
    private final IFederationClientFactory clientFactory;

    @Inject
    public CrossControllerFederationSnapshotFetcher(IFederationEntityMetadataManagerInternal entityMetadataManager,
                                                    IFederationConfigManagerInternal configManager,
                                                    IFederationClientFactory clientFactory) {
        this.entityMetadataManager = entityMetadataManager;
        this.configManager = configManager;
        this.clientFactory = clientFactory;
    }

    /**
     * Returns the GUID of the child snapshot, or an empty string when the component, its friend
     * controller or the snapshot is unknown or the friend controller cannot be reached.
     */
    @Override
    public String getChildRsdGuidByParentRsdGuidParentExitSequenceAndChildComponentId(String requestGUID,
            String snapshotSequenceCounter, long componentId) {
        // The catch covers every step, so an exception from either manager, the client factory or
        // the client ends here rather than in the caller.
        try {
            FederationResolvedExternalMetadata metadata = entityMetadataManager.findExternalEntityMetadataById(componentId);
            if (metadata == null) {
                return "";
            }
            FederatedFriendConfig friendConfig =
                    configManager.getFederatedFriendConfigsForConfigurationKey(metadata.getFederationConfigKey());
            if (friendConfig == null) {
                return "";
            }
            FederationCrossControllerResource client = clientFactory.getFederationCrossControllerClient(friendConfig);
            FederationSnapshotChildRsdGuid childRsdGuid =
                    client.getChildRsdGuidByParentRsdGuidAndExitSequence(requestGUID, snapshotSequenceCounter);
            // Checks the response before calling getString on it, so a missing response and a
            // missing GUID both give the same empty string as the early returns.
            return childRsdGuid == null || childRsdGuid.getString() == null ? "" : childRsdGuid.getString();
        } catch (Exception e) {
            // SLF4J fills the three placeholders with the GUID, the sequence and the component id,
            // and logs the trailing exception with its stack trace.
            LOGGER.warn("Unable to fetch the child snapshot of snapshot {} exit call {} on federated component {}",
                    requestGUID, snapshotSequenceCounter, componentId, e);
            return "";
        }
    }
}
