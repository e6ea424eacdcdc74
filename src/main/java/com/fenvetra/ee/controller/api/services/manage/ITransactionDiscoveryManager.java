package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Manager of discovery sessions related operations. Discovery sessions allow a user to go through the tiers of an application or a node and select certain txns
 * for instrumentation. Generate a configuration for them  and store the config in the controller alone. At a later stage, this config can be pushed to 1 node in an environment
 * to measure its performance under load.
 */
@Local
public interface ITransactionDiscoveryManager {
    /**
     * Creates a new discovery session. Also sets up the appropriate snapshot policy based on the nodes that are selected
     * <p>Does the following
     * <ol>
     * <li>Assigns a session name
     * <li>Push the config to the appropriate agents
     * </ol>
     * @param appId
     * @param nodeIds
     * @return
     * @throws ServerException
     */
    TransientDiscoverySession createNewSession(long appId, long [] nodeIds,
                                               TransientOperationConstants.SESSION_TYPE sessionType) throws ServerException;

    /**
     * Generates a discovery config which is the same as a bt config and is stored in the server. such 
     * that even when the controller is shut down or started again, the config remains unchanged. This config
     * can be later applied to any machine. 
     * Transactions detected on the transient session are added to applications.
     * @param nodeId
     * @param virtualTierId
     * @return
     */
    TransientBTDiscoveryConfig generateDiscoveryConfig(long nodeId, long virtualTierId) throws ServerException;

    /**
     * Upserts the discovery config of the specified session to the agents specified.
     * <p>
     * @param sessionId
     * @param componentIdsToApply if empty it will upsert it to all agents
     * @param agentType
     * @return
     */
    BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, AgentType agentType ) throws ServerException;

    /**
     * Closes an assisted transaction session .
     * <p>Does the following
     * <ol>
     * <li>Removes a session name
     * <li>Pull the config from the appropriate agents
     * </ol>
     * @param sessionId
     * @return
     * @throws ServerException
     */
    TransientDiscoverySession closeDiscoverySession(String sessionId) throws ServerException;

    /**
     * Closes a session monitoring live app
     * @param sessionId
     * @return
     * @throws ServerException
     */
    TransientDiscoverySession closeLiveModeSession(String sessionId) throws ServerException;

    /**
     * Checks to see if there is an active discovery session for the id
     * @param sessionId
     * @return
     */
    boolean isSessionActive(String sessionId);

    /**
     * Returns an array of all Discovery sessions that are currently active
     * @return
     */
    TransientDiscoverySession [] getAllDiscoverySessions() ;
    
    /**
     * Returns the current user's active transient session id
     * @param applicationId id of the app
     */
    TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId) throws ServerException;

    /**
     * Returns the current user's active transient session id
     * @param applicationId id of the app
     */
    TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId) throws ServerException;
    
    /**
     * Returns the active trasient discovery session for the id specified
     * @param sessionId
     * @return session or null if not found
     */
    TransientDiscoverySession getTransientDiscoverySession(String sessionId) throws ServerException;

   /**
    * Looks a session up by tier id, whereas getTransientDiscoverySession and the close methods
    * take a String session id and generateDiscoveryConfig takes it as a long, so callers convert
    * between the two forms.
    */
   public TransientDiscoverySession getTransientDiscoverySessionByTier(long tierId) throws ServerException;
   
    /**
     * Returns the BT discovery config for the virtual tier specified
     * @param virtualTierId
     * @return
     */
    TransientBTDiscoveryConfig getBTDiscoveryConfig(long virtualTierId);

    /**
     * Limited to one application and declares ServerException, unlike getAllDiscoverySessions,
     * which returns every active session and declares none.
     */
    TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId) throws ServerException;

    /**
     * Takes no arguments, declares no checked exception and returns the cache sizes as a single
     * String rather than as structured values.
     */
    public String getCacheSizesString();
}
