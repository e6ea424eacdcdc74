package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.InstrumentationOperation;
import com.fenvetra.ee.controller.api.dto.transientoperations.LiveModeBTSummaryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshotResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTURLData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationServletPayLoadProfileData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionStats;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryCounter;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Controller-facing operations on discovery and live mode sessions. Sessions are started from a
 * numeric application id and node ids. Later calls identify the session by its string id. Each
 * start method returns an operation or capture id, and the matching stop, result or data call
 * needs that id, usually together with the same session id.
 */
public interface BTDiscoveryManager {

    /**
     * start an instance for BT discovery Session for a given application id and node Ids
     *
     * @param applicationId application id to do BT discovery on
     * @param nodeIds nodes to do BT discovery on for the given application
     * @return the object instance for the discovery session. This is an active session object which can be used for
     *         further interactions for the same session.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException generic exception when something unforeseen
     *                                                                     goes wrong
     */
    TransientDiscoverySession startDiscoverySession(long applicationId, long[] nodeIds) throws ServerException;

    /**
     * start capturing transient snapshot data for a business transaction of a discovery session
     *
     * @param discoverySessionId session id for the BT discovery session to which the BT belongs
     * @param btName name of the business transaction for which data has to be captured
     * @param entryPointType entry point type of that business transaction
     * @param maxCapturePerMin the most snapshots to capture per minute for that BT
     * @return the transient data capture id, that can be used to fetch summary and snapshot data, and also stop snapshot capture
     * @throws ServerException any specific and unforeseen exception
     */
    String startTransientBTSnapshotDataCapture(String discoverySessionId, String btName, String entryPointType,
                                               int maxCapturePerMin) throws ServerException;


    /**
     * start url capture operation for this session
     * @param sessionId the id of the session on which this url capture is being performed.
     * @return the id of the url capture
     * @throws ServerException any specific or unforeseen exception
     */
    String startURLCapture(String sessionId) throws ServerException;

    /**
     * stop the captureid and the sessionid specified
     * @param sessionId the id of the session for which the operation has to be stopped
     * @param urlCaptureId stop the optional captureId specified
     * @throws ServerException any specific or unforeseen exception
     */
    void stopURLCapture(String sessionId, String urlCaptureId) throws ServerException;

    /**
     * get the list of URLs captured for this session so far
     * @param sessionId
     * @param startFrom
     * @param rowLimit
     */
    TransientBTURLData getCapturedURLs(String sessionId, int startFrom, int rowLimit) throws ServerException;

    /**
     * start introspecting a method and its class for the node in which it is defined
     *
     * @param discoverySessionId session id for the BT discovery session to which the node belongs
     * @param methodBrowserConfig operation specifying class, method details and agent node upon which to instrument
     * @return id for method introspection operation
     * @throws ServerException any specific or unforeseen exception
     */
    String startMethodBrowseOperation(String discoverySessionId, ClassMethodBrowserConfig methodBrowserConfig)
            throws ServerException;

    /**
     * stop the ongoing browse operation and fetch results
     *
     * @param methodInfoOperationId the operation id for the ongoing method introspection
     * @return object representing results of the method browsing
     * @throws ServerException any specific or unforeseen exception
     */
    MethodBrowseOperationResult getMethodsInfo(String methodInfoOperationId) throws ServerException;

    /**
     * get the name of the agents & its classes, for a session, whose names match the regular expression passed
     *
     * @param sessionId session id indicating the discovery session being referred to
     * @param classMethodBrowserConfig
     * @return id for the browse operation
     * @throws ServerException any specific or unforeseen exception
     */
    String startClassBrowseOperation(String sessionId,
                                     ClassMethodBrowserConfig classMethodBrowserConfig) throws ServerException;

    /**
     * stop the ongoing browse operation and fetch results
     *
     * @param classInfoOperationId the operation id for that ongoing class introspection
     * @return object representing results of the class browsing
     * @throws ServerException any specific or unforeseen exception
     */
    ClassBrowseOperationResult getClassesInfo(String classInfoOperationId) throws ServerException;

    /**
     * upload & apply custom business transaction discovery configuration on to the agent,
     * to transition the agents from transient state to persistent.
     * Note: Might not actually apply in the if there has been a state change in time.
     *
     *
     * @param sessionId session id of the discovery session that has to be applied
     * @param componentIdsToApply ids of the components to apply the configuration to
     * @param agentType
     * @return results for the apply config operation
     * @throws ServerException any other specific or unforeseen exception
     */
    BTDiscoveryApplyConfigResult applyConfig(String sessionId, long[] componentIdsToApply, AgentType agentType)
            throws ServerException;

    /**
     * creates a new and unique rule instance in the session specified
     *
     * @param rule the rule to be created in the session
     * @param sessionId the session in which the rule instance must be created
     * @return TransientDiscoverySession object indicating the session in which the rule is created.
     *          The TransientDiscoverySession represented by a given sessionId can be supplied as the sessionId to any other method as well
     * @throws ServerException on any other specific or unforeseen exception
     */
    TransientDiscoverySession createRuleInSession(Config.RuleScopeSummaryMapping rule, String sessionId)
            throws ServerException;

    /**
     * updates the the rule specified in the session specified
     *
     * @param rule the rule to be updated in the session
     * @param sessionId the session in which the rule instance must be updated
     * @return TransientDiscoverySession object indicating the session in which the rule is updated.
     *          The TransientDiscoverySession represented by a given sessionId can be supplied as the sessionId to any other method as well
     * @throws ServerException on any other specific or unforeseen exception
     */
    TransientDiscoverySession updateRuleInSession(Config.RuleScopeSummaryMapping rule, String sessionId)
            throws ServerException;

    /**
     * deletes rule instances with the given ids in the given sessionId
     *
     * @param ruleIds rule instances to be deleted
     * @param sessionId the session id in which the rule instances are to be deleted
     * @return TransientDiscoverySession object indicating the session in which the rules are deleted.
     *          The TransientDiscoverySession represented by a given sessionId can be supplied as the sessionId to any other method as well
     * @throws ServerException on any other specific or unforeseen exception
     */
    TransientDiscoverySession deleteRulesInSession(String[] ruleIds, String sessionId) throws ServerException;

    /**
     * enables or disables the rule being represented by the given ruleId in the given sessionId
     *
     * @param ruleId the rule id to apply the state on
     * @param sessionId sessionId the session in which the rule state has to be updated
     * @return the discovery session in which the rule state was updated
     * @throws ServerException on any other specific or unforeseen exception
     */
    TransientDiscoverySession applyRuleInSession(String ruleId, String sessionId) throws ServerException;

    /**
     * returns the rule for the specified rule id in the specified account
     *
     * @param ruleId id for the rule in question
     * @param accountId the metadata service id of the account the rule belongs to
     * @return the Rule object
     * @throws ServerException on any other specific or unforeseen exception
     */
    Config.Rule getRuleById(String ruleId, String accountId) throws ServerException;

    /**
     * returns all the rule applicable for the given session id
     *
     * @param sessionId
     */
    Config.RuleScopeSummaryMappingArr getAllRules(String sessionId) throws ServerException;

    /**
     * get transient business transaction discovery data from the agent for a business transaction for any discovery session
     *
     * @param discoverySessionId discovery session whose transient data needs to be fetched
     * @return object representing the transient business transaction discovery data
     * @throws ServerException any specific or unforeseen exception
     */
    public TransientBTDiscoveryResult getTransientBTSummaryData(String discoverySessionId) throws ServerException;

    /**
     * reset transient business transaction discovery data collected from the agent for a business transaction for any discovery session
     *
     * @param discoverySessionId discovery session whose transient data needs to be deleted
     * @throws ServerException any specific or unforeseen exception
     */
    public void resetTransientBTSummaryData(String discoverySessionId) throws ServerException;

    /**
     * get transient business transaction discovery data from the agent for a business transaction for any discovery session
     *
     * @param discoverySessionId discovery session whose transient data needs to be fetched
     * @return object representing the transient business transaction snapshot data
     * @throws ServerException any specific or unforeseen exception
     */
    public TransientBTSnapshotResult getTransientBTSnapshotData(String discoverySessionId, String btId, int startNum,
                                                                int totalRequired)
            throws ServerException;

    /**
     * reset transient business transaction discovery snapshot data collected from the agent for a business transaction
     * for the given discovery session
     *
     * @param discoverySessionId discovery session whose transient snapshot data needs to be reset
     * @throws ServerException any specific or unforeseen exception
     */
    public void resetTransientBTSnapshotData(String discoverySessionId) throws ServerException;

    /**
     * closes the discovery session represented by this sessionId.
     *
     * @param sessionId id representing a given discovery session
     * @throws ServerException any specific or unforeseen exception
     */
    public void closeDiscoverySession(String sessionId) throws ServerException;

    /**
     * get an open and active transaction snapshot discovery session for the current user for the
     * given application id.
     *
     * @param applicationId
     * @return session created in either BT_DISCOVERY or BT_MODIFY modes. Null if there aren't any.
     */
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException;

    /**
     * Live mode counterpart of the lookup above. That lookup returns only BT_DISCOVERY or
     * BT_MODIFY sessions, so a live mode session is not found there. The result is scoped to the
     * current user and the given application.
     */
    public TransientDiscoverySession getActiveLiveModeDiscoverySessionForCurrentUser(long applicationId)
            throws ServerException;

    /**
     * get all the open and active transaction snapshot discovery session needed for a given application
     * in a given node for the current user
     *
     * @param applicationId
     *
     * @return only BT_DISCOVERY and BT_MODIFY sessions, not all, that is important!
     */
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId)
            throws ServerException;

    /**
     * get all the open and active discovery sessions for the given application and nodes
     *
     * @param applicationId
     * @param nodeIds
     *
     * @return only BT_DISCOVERY and BT_MODIFY sessions, not all, that is important!
     */
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForNodes(long applicationId, long[] nodeIds)
            throws ServerException;

    /**
     * for each uninstrumented URI with its associated instrumented class and then for each agent for that application
     * that hit that URI, find the instrumentable methods for which probes can be placed to upgrade the URI to a BT
     *
     * @param discoverySessionId
     */
    public UninstrumentedTrafficDiscoveryCounter[] getUninstrumentedTrafficData(String discoverySessionId)
            throws ServerException;

    /**
     * Starts an interception described by an InstrumentationOperation. The returned id, together
     * with the same session id, is what getMethodInterceptionResult expects.
     */
    String startMethodInterception(String sessionId, InstrumentationOperation instrOperation)
            throws ServerException;

    /**
     * Both ids are needed: the operation id alone does not identify the result, because the lookup
     * is keyed by the session as well.
     */
    UninstrumentedClassEntity getMethodInterceptionResult(String sessionId, String operationId)
            throws ServerException;

    /**
     * Overload that names the agent node and class directly by name instead of through an
     * InstrumentationOperation. Like the other overload, it returns an operation id for later
     * calls.
     */
    String startMethodInterception(String discoverySessionId, String nodeName, String className)
            throws ServerException;

    /**
     * Takes the same session and operation id pair as getMethodInterceptionResult. It returns a
     * String, unlike stopURLCapture, which returns nothing.
     */
    String stopMethodInstrumentation(String discoverySessionId, String operationId) throws ServerException;

    /**
     * Takes the numeric node ids and the guid of a BT discovery session, which may be empty.
     */
    TransientDiscoverySession startLiveModeSession(long applicationId, long[] nodeIds, String btDiscoverySessionGuid)
            throws ServerException;

    /**
     * Same as the overload above with an extra autoCloseExisting flag: when it is true, live mode
     * sessions already active on the nodes are closed instead of failing the call.
     */
    TransientDiscoverySession startLiveModeSession(long applicationId, long[] nodeIds, String btDiscoverySessionGuid,
                                                   boolean autoCloseExisting) throws ServerException;


    /**
     * Live mode counterpart of closeDiscoverySession, for sessions opened by startLiveModeSession.
     */
    void closeLiveModeSession(String sessionId) throws ServerException;

    /**
     * start a POJO payload browse operation in the given live mode session
     *
     * @param sessionId:  live mode session Id
     * @param rule
     */
    String startPOJOPayLoadBrowseOperation(String sessionId, Config.Rule rule) throws ServerException;

    /**
     * stop the POJO payload browse operation
     *
     * @param sessionId
     * @param operationId
     */
    String stopPOJOPayLoadBrowseOperation(String sessionId, String operationId)
            throws ServerException;

    /**
     * Reads the result of an operation started by startPOJOPayLoadBrowseOperation, identified by
     * the live mode session id and the operation id it returned.
     */
    UninstrumentedClassEntity getPojoPayloadOperationResult(String sessionId, String operationId)
            throws ServerException;

    /**
     * One of three live mode summary lookups with the same signature: this one, the Pojo one and
     * the Servlet one. They are not interchangeable, so callers pick the one that matches the kind
     * of operation run in the session.
     */
    LiveModeBTSummaryResult getLiveModeBtSummaryData(String sessionId, String btId)
            throws ServerException;

    /**
     * POJO payload variant of the live mode summary lookup above.
     */
    LiveModeBTSummaryResult getPojoLiveModeBtSummaryData(String sessionId, String btId)
            throws ServerException;


    /**
     * Returns numeric node ids, the same kind of id passed as nodeIds when a discovery session is
     * started.
     */
    long[] nodesWithActiveBTDiscoverySessions() throws ServerException;

    /**
     * Live mode counterpart of the call above. A node may appear in both arrays, because discovery
     * and live mode sessions are tracked by separate calls.
     */
    long[] nodesWithActiveLiveModeSessions() throws ServerException;

    /**
     * start the servlet payload browse operation in the given live mode session
     *
     * @param sessionId:  live mode session Id
     * @param rule
     */
    String startServletPayLoadBrowseOperation(String sessionId, Config.Rule rule)
            throws ServerException;

    /**
     * stop schema ops
     *
     * @param sessionId
     * @param operationId
     */
    String stopServletPayLoadBrowseOperation(String sessionId, String operationId) throws ServerException;

    /**
     * to get schema data + debug data
     *
     * @param sessionId
     * @param operationId
     */

    TransientOperationURLIntrospectionData getServletPayloadOperationResult(String sessionId, String operationId)
            throws ServerException;

    /**
     * Servlet payload variant of the live mode summary lookups above.
     */
    LiveModeBTSummaryResult getServletLiveModeBtSummaryData(String sessionId, String btId)
            throws ServerException;

    /**
     * should fail if no session rule is present
     *
     * @param sessionId
     * @param rule      rule itself should have internal BT containing BT level as well uri level profiling data
     */
    String startServletPayLoadProfileOperation(String sessionId, Config.Rule rule, String btId)
            throws ServerException;


    /**
     * stop profile ops
     *
     * @param sessionId
     * @param operationId
     */
    String stopServletPayLoadProfileOperation(String sessionId, String operationId)
            throws ServerException;

    /**
     * Needs the operation id returned by startServletPayLoadProfileOperation and the same btId
     * that was passed when starting it.
     */
    TransientOperationServletPayLoadProfileData getServletLiveModeProfileData(String sessionId, String operationId,
                                                                              String btId)
            throws ServerException;

    /**
     * helper boolean for sessionId
     *
     * @param sessionId
     * @param operationId
     */
    boolean isOperationActive(String sessionId, String operationId);

    /**
     * Unlike most methods here, this declares no ServerException, so a failure can only surface as
     * an unchecked exception.
     */
    TransientSessionStats getSessionStats(String sessionId);

    /**
     * Declares ServerException, unlike the neighbouring getSessionStats and clearUCDData.
     */
    TransientSessionLog[] drainSessionLogs(String sessionId) throws ServerException;

    /**
     * Declares no checked exception, so callers are not forced to handle a failure here.
     */
    void clearUCDData(String sessionId);
}
