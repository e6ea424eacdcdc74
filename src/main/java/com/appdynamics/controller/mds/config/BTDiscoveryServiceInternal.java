package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;

/**
 * exposes internal APIs specifically needed by the transient business transaction configuration subsystem
 */
public interface BTDiscoveryServiceInternal {

    /**
     * create a new session for the given application Id and involving the node IDs specified
     *
     * @param applicationId application id for which we want the session
     * @param nodeIds       node IDs involved in this session
     * @param type
     *
     * @return an opened session
     */
    public TransientDiscoverySession createNewSession(long applicationId, long[] nodeIds, TransientOperationConstants.SESSION_TYPE type)
            throws ServerException;

    /**
     * generate business transaction discovery configuration for the agent for the given node id and virtual tier id
     *
     *
     * @param nodeId node id for this session
     * @param virtualTierId virtual tier id with which the new discovery configuration is associated
     * @return the generated discovery configuration object for the virtual tier specified
     */
    public TransientBTDiscoveryConfig generateDiscoveryConfig(long nodeId, long virtualTierId) throws ServerException;

    /**
     * upload & apply custom business transaction discovery configuration on to the agent,
     * to transition the agents from transient state to persistent.
     * Note: Might not actually apply in the if there has been a state change in time.
     *
     * @param discoverySessionId session id of the discovery session that has to be applied
     * @param componentIdsToApply ids of the components to apply the configuration to
     * @param agentType
     * @return results for the apply config operation
     * @throws ServerException any other specific or unforeseen exception
     */
    public BTDiscoveryApplyConfigResult applyConfig(String discoverySessionId, long[] componentIdsToApply, AgentType agentType)
            throws ServerException;
    
    /**
     * creates a new and unique rule instance in the session specified
     *
     * @param rule the rule to be created in the session
     * @param sessionId the session in which the rule instance must be created
     * @return TransientBTDiscoveryConfig that contains the modified results of this operation.
     * @throws ServerException on any other specific or unforeseen exception
     */
    public TransientBTDiscoveryConfig createRuleInSession(Config.RuleScopeSummaryMapping rule, String sessionId)
            throws ServerException;

    /**
     * updates the the rule specified in the session specified
     *
     * @param rule the rule to be updated in the session
     * @param sessionId the session in which the rule instance must be updated
     * @return TransientBTDiscoveryConfig that contains the modified results of this operation.
     * @throws ServerException on any other specific or unforeseen exception
     */
    public TransientBTDiscoveryConfig updateRuleInSession(Config.RuleScopeSummaryMapping rule, String sessionId)
            throws ServerException;
    
    /**
     * deletes rule instances with the given ids in the given sessionId
     *
     * @param ruleIds rule instances to be deleted
     * @param sessionId the session id in which the rule instances are to be deleted
     * @return TransientBTDiscoveryConfig that contains the modified results of this operation.
     * @throws ServerException on any other specific or unforeseen exception
     */
    public TransientBTDiscoveryConfig deleteRulesInSession(String[] ruleIds, String sessionId) throws ServerException;
    
    /**
     * enables or disables the rule being represented by the given ruleId in the given sessionId
     *
     * @param ruleId the rule id to apply the state on
     * @param sessionId sessionId the session in which the rule state has to be updated
     * @return the discovery session that captures all the state and rules etc
     * @throws ServerException on any other specific or unforeseen exception
     */
    public TransientDiscoverySession applyRuleInSession(String ruleId, String sessionId)
            throws ServerException;
    
    /**
     * returns the rule for the specified rule id in the specified account
     *
     * @param ruleId id for the rule in question
     * @param accountId the metadata service id of the account the rule belongs to
     * @return the Rule object.
     * @throws ServerException on any other specific or unforeseen exception
     */
    public Config.Rule getRuleById(String ruleId, String accountId) throws ServerException;
    
    /**
     * returns all the rule applicable for the given session id
     *
     * @param sessionId
     */
    Config.RuleScopeSummaryMappingArr getAllRules(String sessionId) throws ServerException;
    /**
     * the following functions are used by the controller to mark a discovery session as closed
     */
    public TransientDiscoverySession closeDiscoverySession(String discoverySessionID) throws ServerException;

    /**
     * Unlike BTDiscoveryManager.closeLiveModeSession, which returns nothing, this returns the
     * closed session.
     */
    public TransientDiscoverySession closeLiveModeSession(String sessionId) throws ServerException;

    /**
     * check if a session is still active
     *
     * @param sessionId session id as a string
     *
     * @return true if session is still active, false otherwise
     */
    public boolean isSessionActive(String sessionId);

    /**
     * Returns a Collection and takes no application or node filter, unlike the array-returning
     * per-application lookup below. Two implementations of this interface are bound, one for MDS
     * and one for non-MDS. An injection point must carry MdsAnnotation or NonMdsAnnotation,
     * because no unannotated binding exists.
     */
    public Collection<TransientDiscoverySession> getAllDiscoverySessions();

    /**
     * Same contract as the method of the same name in BTDiscoveryManager, which documents that
     * only BT_DISCOVERY or BT_MODIFY sessions are returned, and null if there are none.
     */
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException;

    /**
     * Live mode counterpart of the lookup above, scoped to the current user and the given
     * application.
     */
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException;
    /**
     * get a transient discovery session object using the session Id, using both the persistent and transient session data stores
     *
     * @param disCoverySessionId session id
     *
     * @return the discovery session that captures all the state and rules etc
     *
     * @throws ServerException on conversion errors or data store access errors
     */
    public TransientDiscoverySession getTransientDiscoverySession(String disCoverySessionId) throws ServerException;
    
    /**
     * get the transient discovery session whose configuration is for the given tier
     *
     * @param tierId tier id
     *
     * @return the discovery session that captures all the state and rules etc
     *
     * @throws ServerException on conversion errors or data store access errors
     */
    public TransientDiscoverySession getTransientDiscoverySession(long tierId) throws ServerException;

    /**
     * Keyed by the business transaction id alone, whereas generateDiscoveryConfig also takes an
     * application id. It declares no ServerException, so a lookup failure cannot be reported as a
     * checked exception.
     */
    public TransientBTDiscoveryConfig getBTDiscoveryConfig(long btId);

    /**
     * gets all the transient discovery sessions for a given home grown application id, using both the persistent and transient session data stores
     *
     * @param applicationId home grown application id for which the sessions are queried
     *
     * @return an array of TransientDiscoverySession instances
     *
     * @throws ServerException on conversion errors or data store access errors
     */
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId)
            throws ServerException;

    /**
     * describes the sizes of the cache objects
     */
    public String getCacheSizesString();


}
