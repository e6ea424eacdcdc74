package com.appdynamics.controller.mds.config;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.events.TransientEventData;

/**
 * Agent-facing and housekeeping side of discovery sessions, kept apart from BTDiscoveryManager.
 * ConfigBridgeModule binds both interfaces to BTDiscoveryManagerImpl. Here the session id is a
 * long, not a string.
 */
public interface BTDiscoveryManagerInternal {

    /**
     * process the received transient event data from the agent
     *
     * @param transientEventData data instance received from agent
     * @param maxSnapshots       most transient snapshots to keep
     * @param maxTransientBTs    most transient business transactions to keep
     */
    public void processTransientEventDataFromAgent(TransientEventData transientEventData, int maxSnapshots, int maxTransientBTs);


    /**
     * helper to expire old data
     *
     * @param cutoffTimestamp
     */
    void expireData(long cutoffTimestamp);

    /**
     * close the existing session that timed out
     *
     * @param nodeId node whose discovery session is closed
     *
     */
    void closeDiscoverySession(long nodeId);

    /**
     * The only method in this interface that declares ServerException.
     */
    void endAllDiscoverSessionsForApplication(long applicationId) throws ServerException;

}
