package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.restuiserviceclient.components.NodeUiServiceClient;
import com.appdynamics.ui.controllerWeb.dto.bt.AppLevelBTConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.LiveModeBTSummaryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;

/**
 * Client for the "transactionConfig" endpoints: MDS settings, application-level BT config and live
 * mode sessions.
 */
public class TransactionConfigUiServiceClient extends
		AControllerRestServiceClient {
	private final ApplicationUiServiceClient applicationUiServiceClient;
	private final NodeUiServiceClient nodeUiServiceClient;


	public TransactionConfigUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
		nodeUiServiceClient = new NodeUiServiceClient(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "transactionConfig";
	}

	/**
	 * Get boolean if Mds Config is enabled for app
	 * @param applicationName application
	 * @return true if it is enabled, false otherwise
	 */
	public boolean isMdsConfigEnabledForApp(String applicationName) {
		// The application id is resolved inside the call. For example, id 3 gives
		// "isMdsEnabled/3".
		return readGetUrl("isMdsEnabled/" + applicationUiServiceClient.getApplicationIdByName(applicationName),
 true);
	}

	/**
	 * Get Current Mds account id
	 * @return the current MDS account id
	 */
	public String getCurrentMdsAccountId() {
		String mdsCurrentAccountId = readGetUrl("getMdsAccountId", null);

		//If mdsCurrentAccountId is null
		if (mdsCurrentAccountId == null) {
			throw new RuntimeException("Unable to get Current MDS account id.");
		}
		return mdsCurrentAccountId;
	}

	/**
	 * Set App Level Bt Config
	 * @param applicationName application
	 * @param appLevelBTConfig bt config
	 * @return responseCode
	 */
	public int setAppLevelBtConfig(String applicationName, AppLevelBTConfig appLevelBTConfig) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);

		// A null response gives 0. A non-null response must be an Integer, or the cast throws
		// ClassCastException.
		Object object = readPostUrl("setAppLevelBTConfig/" + applicationId, appLevelBTConfig, null);

		int responseCode = 0;
		if(null != object) {
			responseCode = (Integer)object;
		}
		return responseCode;
	}

	/**
	 * Get App Level Bt Config
	 * @param applicationName application
	 * @return AppLevelBTConfig
	 */
	public AppLevelBTConfig getAppLevelBtConfig(String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		AppLevelBTConfig appLevelBtConfig = readGetUrl("getAppLevelBTConfig/" + applicationId, new AppLevelBTConfig());

		//If appLevelBtConfig is null
		if (appLevelBtConfig == null) {
			throw new RuntimeException("AppLevelBtConfig for Application " + applicationName + "not found");
		}
		return appLevelBtConfig;
	}

	/**
	 * Stop POJOPayLoadBrowse Operation
	 * @param sessionID session id
	 * @param operationId operation id
	 * @return server response
	 */
	public String stopPOJOPayLoadBrowseOperation(String sessionID, String operationId) {
		// Posts an empty-string body, and the response is cast to String.
		return (String)readPostUrl("stopPOJOPayLoadBrowseOperation/" + sessionID + "/" + operationId,"", "");
	}

	/**
	 * Get Pojo BTSummaryData
	 * @param sessionGuid session id
	 * @param operationId operation id
	 * @return LiveModeBTSummaryResult
	 */
	public LiveModeBTSummaryResult getPojoBTSummaryData(String sessionGuid, String operationId) {
		// Differs from getServletBTSummaryData only in the "/pojoBts" path suffix.
		return readGetUrl("sessions/" + sessionGuid + "/" + operationId + "/pojoBts", new LiveModeBTSummaryResult());
	}

	/**
	 * Stop ServletPayLoadBrowse Operation
	 * @param sessionID session id
	 * @param operationId operation id
	 * @return server response
	 */
	public String stopServletPayLoadBrowseOperation(String sessionID, String operationId) {
		return (String)readPostUrl("stopServletPayLoadBrowseOperation/" + sessionID + "/" + operationId, "", "");
	}

	/**
	 * Get Servlet BTSummaryData
	 * @param sessionGuid session id
	 * @param operationId operation id
	 * @return LiveModeBTSummaryResult
	 */
	public LiveModeBTSummaryResult getServletBTSummaryData(String sessionGuid, String operationId) {
		return readGetUrl("sessions/" + sessionGuid + "/" + operationId + "/servletBts", new LiveModeBTSummaryResult());
	}

	/**
	 * Start Live Mode Session
	 * @param applicationName application
	 * @param tierName tier name
	 * @param nodeName node name
	 * @return TransientDiscoverySession
	 */
	public TransientDiscoverySession startLiveModeSession(String applicationName, String tierName, String nodeName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		// Both lookups finish before the POST. The node lookup throws if the tier or node is not
		// found.
		long nodeId = nodeUiServiceClient.getNodeIdByApplicationComponentName(applicationName, tierName, nodeName);

		// The body is an array holding exactly one node id.
		return readPostUrl("startLiveModeSession/" + applicationId, new long[] {nodeId}, new TransientDiscoverySession());
	}

	/**
	 * Close Live Mode Session
	 * @param liveModeSessionGuid live mode session id
	 */
	public void closeLiveModeSession(String liveModeSessionGuid) {
		// The session is closed with a GET request, and its result is discarded.
		readGetUrl("closeLiveModeSession/" + liveModeSessionGuid + "/close", null);
	}

	/**
	 * Get Transient session logs
	 * @param sessionID session id
	 * @return TransientSessionLog[]
	 */
	public TransientSessionLog[] getTransientSessionLogs(String sessionID) {
		// The path starts directly with the session id, with no fixed prefix before it.
		return readGetUrl(sessionID + "/sessionLogs", new TransientSessionLog[0]);
	}
}
