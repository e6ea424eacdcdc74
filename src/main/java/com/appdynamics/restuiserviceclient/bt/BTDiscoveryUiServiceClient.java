/*
 * Drives a business-transaction discovery session on the controller over REST.
 * startDiscoverySession resolves the application and node names to ids and returns a
 * TransientDiscoverySession. Its session id, or a session GUID held by the caller, then keys every
 * later call under sessions/..., until closeDiscoverySession sends a DELETE. Longer work follows a
 * start-then-poll pattern: a start call returns an operation id string, which the matching get
 * call uses to read results for snapshot capture, class and method browsing, and method
 * interception. Rules can be listed, created, updated, deleted and applied inside the session.
 */
package com.appdynamics.restuiserviceclient.bt;

import appdynamics.pb.Config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.restuiserviceclient.components.NodeUiServiceClient;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.BTDiscoverySnapShotConfig;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.MethodInterceptionResult;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.UninstrumentedStackTrace;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshotResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

public class BTDiscoveryUiServiceClient extends AControllerRestServiceClient {

	/**
	 * Turn application and node names into ids; both share this client's ControllerInfo.
	 */
	private final ApplicationUiServiceClient applicationUiServiceClient;
	private final NodeUiServiceClient nodeUiServiceClient;

	public BTDiscoveryUiServiceClient(final ControllerInfo controllerInfo) {
		super(controllerInfo);
		applicationUiServiceClient= new ApplicationUiServiceClient (controllerInfo);
		nodeUiServiceClient= new NodeUiServiceClient(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "btdiscovery";
	}

	/**
	 * Every node is looked up under the same tier, one call per name, and nodeIds[i] keeps the
	 * position of nodeNames[i]; with no node names an empty id array is posted. The session is
	 * created by a POST to sessions/{applicationId}.
	 */
	public TransientDiscoverySession startDiscoverySession(final String applicationName, final String tierName, final String... nodeNames) throws ServerException
	{
		final long applicationId= applicationUiServiceClient.getApplicationIdByName(applicationName);
		final long[] nodeIds= new long[nodeNames.length];
		for (int i=0;i<nodeNames.length;i++)
			nodeIds[i]= nodeUiServiceClient.getNodeIdByApplicationComponentName(applicationName, tierName, nodeNames[i] );

		final TransientDiscoverySession session = readPostUrl("sessions/" + applicationId, nodeIds, new TransientDiscoverySession());

		return session;
	}

	public TransientBTDiscoveryResult getTransientBTSummaryData(final String sessionGuid) throws ServerException
	{

		final TransientBTDiscoveryResult result = readGetUrl("sessions/" + sessionGuid + "/bts", new TransientBTDiscoveryResult());
		return result;
	}

	/**
	 * Posts an empty body and discards the result.
	 */
	public void resetTransientBTSummaryData(final String sessionGuid) throws ServerException
	{

		readPostUrl("sessions/" + sessionGuid + "/bts/reset" , "", "");
	}

	/**
	 * A TypeReference is passed so the response can be read as a generic List of
	 * UninstrumentedStackTrace, which an empty class instance cannot express; the cast narrows the
	 * returned value.
	 */
	public List<UninstrumentedStackTrace> getUninstrumentedCode(TransientDiscoverySession session) throws ServerException {
		return  (List<UninstrumentedStackTrace>) readGetUrl("sessions/" + session.getSessionId() + "/getUninstrumentedCode" , new TypeReference<List<UninstrumentedStackTrace>>() {} );
	}

	public void clearUcdData(TransientDiscoverySession session) {
		readPostUrl("sessions/" + session.getSessionId() + "/clearUcdData" , "" , "");
	}

	/**
	 * Returns the operation id to pass to getMethodInterceptionResult; className and methodName go
	 * into the query string as given.
	 */
	public String startMethodInterception(TransientDiscoverySession session, String className, String methodName) throws ServerException {
		return  readGetUrl("sessions/" + session.getSessionId() + "/startMethodInterception?className=" + className + "&methodName=" + methodName , new String());
	}

	@SuppressWarnings("unchecked")
	public List<MethodInterceptionResult> getMethodInterceptionResult(TransientDiscoverySession session, String operationID) throws ServerException {
		return  (List<MethodInterceptionResult>) readGetUrl("sessions/" + session.getSessionId() + "/" + operationID + "/getMethodInterceptionResult" , new TypeReference<List<MethodInterceptionResult>>() {} );
	}

	/**
	 * Ends the session with a DELETE request, passing null for both the body and the result
	 * argument.
	 */
	public void closeDiscoverySession(final String sessionGuid)
	{
		readDeleteUrl("sessions/" + sessionGuid + "/close", null, null);
	}

	/**
	 * Protobuf types are passed as a builder here and as a default instance in getRuleInSession,
	 * in the position where other calls pass an empty DTO.
	 */
	public Config.RuleScopeSummaryMappingArr getRulesInSession(String sessionGuid) {
		return readGetUrl("sessions/" + sessionGuid + "/rules", Config.RuleScopeSummaryMappingArr.newBuilder());
	}

	public TransientDiscoverySession createRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) {
		return  (TransientDiscoverySession)readPostUrl("sessions/" + sessionGuid + "/createRule" , ruleScopeSummaryMapping , new TransientDiscoverySession());
	}

	public TransientDiscoverySession updateRuleInSession(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping, String sessionGuid) {
		return  (TransientDiscoverySession)readPostUrl("sessions/" + sessionGuid + "/updateRule" , ruleScopeSummaryMapping , new TransientDiscoverySession());
	}

	public TransientDiscoverySession deleteRulesInSession(String[] ruleIds, String sessionGuid) {
		return  (TransientDiscoverySession)readPostUrl("sessions/" + sessionGuid + "/deleteRules" , ruleIds , new TransientDiscoverySession());
	}

	/**
	 * The result argument is null and the reply is not returned.
	 */
	public void applyRulesInSession(String sessionGuid, String[] ruleIds) {
		 readPostUrl("sessions/" + sessionGuid + "/applyRules" , ruleIds , null);
	}

	public Config.Rule getRuleInSession(String sessionGuid, String ruleId) {
		return readGetUrl("sessions/" + sessionGuid + "/rule/" + ruleId, Config.Rule.getDefaultInstance());
	}

	/**
	 * Posts the node ids to startLiveModeSession/{applicationId}/{btDiscoverySessionGuid}, a path
	 * outside sessions/, and returns the reply as a session.
	 */
	public TransientDiscoverySession startLiveModeSessionWithinBtDiscoverySession(long[] applicationComponentNodeIds, long applicationId, String btDiscoverySessionGuid) {
		return (TransientDiscoverySession) readPostUrl("startLiveModeSession/" + applicationId + "/" + btDiscoverySessionGuid, applicationComponentNodeIds, new TransientDiscoverySession());
	}

	/**
	 * Same path as the POST in startDiscoverySession, sessions/{applicationId}, but read with GET
	 * rather than POST.
	 */
	public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(long applicationId) {
		return (TransientDiscoverySession) readGetUrl("sessions/" + applicationId, new TransientDiscoverySession());
	}

	public BTDiscoveryApplyConfigResult applyDiscoverySessionConfig(EntityDefinition[] defs, String sessionGuid) {
		// The subclass BTDiscoveryApplyConfigResultDTO goes in the result position, where other
		// calls pass an empty instance of their result type; the return value is cast to the base
		// type.
		return (BTDiscoveryApplyConfigResult) readPostUrl("sessions/" + sessionGuid + "/config", defs, new BTDiscoveryApplyConfigResultDTO());
	}

	/**
	 * Posts the node ids to sessions/{applicationId}/nodes with an empty array in the result
	 * position.
	 */
	public TransientDiscoverySession[] getAllActiveDiscoverySessionsForNodes(long[] applicationComponentNodeIds, long applicationId) {
		return (TransientDiscoverySession[]) readPostUrl("sessions/" + applicationId + "/nodes" , applicationComponentNodeIds , new TransientDiscoverySession[0]);
	}

	/**
	 * Returns the operation id that getTransientBTSnapshotData and stopUrlSnapshotCaptureOperation
	 * take.
	 */
	public String startTransientBTSnapshotDataCapture(BTDiscoverySnapShotConfig config, String sessionGuid) {
		return readPostUrl("sessions/" + sessionGuid + "/startSnapshotCapture", config, new String());
	}

	public TransientBTSnapshotResult getTransientBTSnapshotData(String sessionGuid,
													   					String operationId,
													   					int from, 
													   					int count) {
		// from and count page through the snapshots of one capture operation, e.g. from=0 and
		// count=20 give the path .../{operationId}/snapshots?from=0&count=20.
		return  (TransientBTSnapshotResult) readGetUrl("sessions/" + sessionGuid + "/" + operationId + "/snapshots?from="+ from+"&count="+ count , new TransientBTSnapshotResult());
	}

	public void stopUrlSnapshotCaptureOperation(String sessionId, String operationId) {
		// Uses GET with a null result argument and ignores the reply.
		readGetUrl("sessions/" + sessionId + "/" + operationId + "/stopUrlSnapshotCapture" , null);
	}
	
	/**
	 * Returns the operation id for getClassesInfo; startMethodBrowseOperation pairs with
	 * getMethodsInfo in the same way.
	 */
	public String startClassBrowseOperation(ClassMethodBrowserConfig config, String sessionGuid) {
		return readPostUrl("sessions/" + sessionGuid + "/classes" , config,  new String());
	}
	
	public ClassBrowseOperationResult getClassesInfo(String sessionGuid,  String operationId) {
		return (ClassBrowseOperationResult) readGetUrl("sessions/" + sessionGuid + "/classes/" + operationId, new ClassBrowseOperationResult());
	}
	
	public String startMethodBrowseOperation(ClassMethodBrowserConfig config, String sessionGuid) {
		return readPostUrl("sessions/" + sessionGuid + "/methods" , config,  new String());
	}
	
	public MethodBrowseOperationResult getMethodsInfo(String sessionGuid,  String operationId) {
		return (MethodBrowseOperationResult) readGetUrl("sessions/" + sessionGuid + "/methods/" + operationId, new MethodBrowseOperationResult());
	}
}
