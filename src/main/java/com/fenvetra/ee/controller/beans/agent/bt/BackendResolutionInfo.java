package com.fenvetra.ee.controller.beans.agent.bt;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedResolvedBackendResolution;
import com.fenvetra.ee.util.compress.CompressedObject;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holder for backend resolution data in both raw and compressed form. Setters store the references
 * they are given without copying, so later changes made by the caller show through here.
 */
public class BackendResolutionInfo {

	private static final AgentVersion APP_AGENT_VERSION_3_8 = new AgentVersion(3, 8, 0, 0);
	private static final AgentVersion APP_AGENT_VERSION_3_7 = new AgentVersion(3, 7, 0, 0);
    private static final AgentVersion APP_AGENT_VERSION_3_2_3 = new AgentVersion(3, 2, 3, 0);  //This is the first app version supporting compression
	private Map<Long, Map<Long, NodeResolutionInfo[]>> ipInfo;

	private Map<Long, Map<Long, NodeResolutionInfo[]>> ipInfoWithUnresolvedBackendId;
	private CompressedObject pre37CompressedObject;
	private CompressedObject post37CompressedObject;
	private boolean newBackendResolutionProtocolEnabled;
	/**
	 * Boxed, so it stays null until set, and the getter returns that null. Unboxing it at a call
	 * site would then throw NullPointerException.
	 */
	private Boolean sendTierSpecificBackendResolutionConfigToAgents;

	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long currentMaxBackendId;
	private Map<Long, Long> backendIdVsComponentId;

	/**
	 * Map between component ID and all resolved backend ID relating to resolved node.
	 */
	private Map<Long, Set<Long>> componentIdVsResolvedBackendIds;
	private UnresolvedBackendCallInfo[] allBackends;
	private UnresolvedBackendCallInfo[] crossAppBackends;
	private CompressedObject allBackendsCompressedObject;
	private CompressedObject crossAppBackendsCompressedObject;
	private List<FederatedResolvedBackendResolution> federatedResolvedBackends;

	public Map<Long, Map<Long, NodeResolutionInfo[]>> getIpInfo() {
		return ipInfo;
	}

	public void setIpInfo(Map<Long, Map<Long, NodeResolutionInfo[]>> ipInfo) {
		this.ipInfo = ipInfo;
	}

	/**
	 * Decides if we should use older (before 3.7) or new (3.7 and onwards) format
	 * to return the data.
	 * @param agentVersion appAgentVersion
	 * @return the compressed IP info in the format matching the agent version
	 */
	public CompressedObject getCompressedIpInfo(AgentVersion agentVersion) {
		if (agentVersion.greaterOrEqualsTo(APP_AGENT_VERSION_3_7)) {
			return this.post37CompressedObject;
		} else {
			return this.pre37CompressedObject;
		}
	}

	public void setIpInfoWithUnresolvedBackendId(Map<Long, Map<Long, NodeResolutionInfo[]>> ipInfoWithUnresolvedBackendId) {
		this.ipInfoWithUnresolvedBackendId = ipInfoWithUnresolvedBackendId;
	}

	public Map<Long, Map<Long, NodeResolutionInfo[]>> getIpInfoWithUnresolvedBackendId() {
		return this.ipInfoWithUnresolvedBackendId;
	}

	public void setPre37CompressedObject(CompressedObject compressedIpInfo) {
		this.pre37CompressedObject = compressedIpInfo;
	}

	public void setPost37CompressedObject(CompressedObject compressedObject) {
		post37CompressedObject = compressedObject;
	}

	@SuppressWarnings("nls")
	private static boolean isJavaOrProxyBasedAgent(AgentType agentType) {

		// Switching on a null agentType throws NullPointerException. DOT_NET_APP_AGENT is not
		// listed, so .NET agents always fall to false here.
		switch (agentType) {

		case APP_AGENT:
		case PHP_APP_AGENT:
		case NODEJS_APP_AGENT:
		case PYTHON_APP_AGENT:
			return true;

		default:
			return false;

		}
	}

	/**
	 * Determines whether the agent type supports compression
	 * @param agentType
	 * @param appAgentVersion
	 * @return Whether compression is supported or not
	 */
	public boolean isCompressionSupported(AgentType agentType, AgentVersion appAgentVersion) {
		return isJavaOrProxyBasedAgent(agentType) &&
				appAgentVersion.greaterOrEqualsTo(APP_AGENT_VERSION_3_2_3);
	}

	/**
	 * Decides whether to use the IP info which has the unresolved backends.
	 * @param agentType
	 * @param appAgentVersion
	 * @return true if IP info which contains the unresolved backends to be used
	 */
	public boolean useIPInfoWithUnresolvedBackendId(AgentType agentType, AgentVersion appAgentVersion) {
		if (isJavaOrProxyBasedAgent(agentType)) {
			return appAgentVersion.greaterOrEqualsTo(APP_AGENT_VERSION_3_7);
		} else if (agentType == AgentType.DOT_NET_APP_AGENT) {
			return appAgentVersion.greaterOrEqualsTo(APP_AGENT_VERSION_3_8);
		}
		return false;
	}

	public void setNewBackendResolutionProtocolEnabled(boolean newBackendResolutionProtocolEnabled) {
		this.newBackendResolutionProtocolEnabled = newBackendResolutionProtocolEnabled;
	}

	public boolean isNewBackendResolutionProtocolEnabled() {
		return newBackendResolutionProtocolEnabled;
	}

	/**
	 * @param sendTierSpecificConfig
	 *            whether tier specific backend resolution config is sent to agents
	 */
	public void setSendTierSpecificBackendResolutionConfigToAgents(Boolean sendTierSpecificConfig) {
		this.sendTierSpecificBackendResolutionConfigToAgents = sendTierSpecificConfig;
	}

	/**
	 * @return whether tier specific backend resolution config is sent to agents
	 */
	public Boolean isSendTierSpecificBackendResolutionConfigToAgents() {
		return sendTierSpecificBackendResolutionConfigToAgents;
	}

	/**
	 * @param currentMaxBackendId the currentMaxBackendId to set
	 */
	public void setCurrentMaxBackendId(long currentMaxBackendId) {
		this.currentMaxBackendId = currentMaxBackendId;
	}

	/**
	 * @return the currentMaxBackendId
	 */
	public long getCurrentMaxBackendId() {
		return currentMaxBackendId;
	}

	/**
	 * @param backendIdVsComponentId the backendIdVsComponentId to set
	 */
	public void setBackendIdVsComponentId(Map<Long, Long> backendIdVsComponentId) {
		this.backendIdVsComponentId = backendIdVsComponentId;
	}

	/**
	 * @return the backendIdVsComponentId
	 */
	public Map<Long, Long> getBackendIdVsComponentId() {
		return backendIdVsComponentId;
	}

	/**
	 * @param componentIdVsResolvedBackendIds the componentIdVsResolvedBackendIds to set
	 */
	public void setComponentIdVsResolvedBackendIds(Map<Long, Set<Long>> componentIdVsResolvedBackendIds) {
		this.componentIdVsResolvedBackendIds = componentIdVsResolvedBackendIds;
	}

	/**
	 * @return the componentIdVsResolvedBackendIds
	 */
	public Map<Long, Set<Long>> getComponentIdVsResolvedBackendIds() {
		return componentIdVsResolvedBackendIds;
	}

	/**
	 * @param allBackends the allBackends to set
	 */
	public void setAllBackends(UnresolvedBackendCallInfo[] allBackends) {
		this.allBackends = allBackends;
	}

	public UnresolvedBackendCallInfo[] getAllBackends() {
		return this.allBackends;
	}

	/**
	 * @param crossAppBackends the crossAppBackends to set
	 */
	public void setCrossAppBackends(UnresolvedBackendCallInfo[] crossAppBackends) {
		this.crossAppBackends = crossAppBackends;
	}

	public UnresolvedBackendCallInfo[] getCrossAppBackends() {
		return this.crossAppBackends;
	}

	/**
	 * @param allBackendsCompressedObject the allBackendsCompressedObject to set
	 */
	public void setAllBackendsCompressedObject(CompressedObject allBackendsCompressedObject) {
		this.allBackendsCompressedObject = allBackendsCompressedObject;
	}

	/**
	 * @return the allBackendsCompressedObject
	 */
	public CompressedObject getAllBackendsCompressedObject() {
		return allBackendsCompressedObject;
	}

	/**
	 * @param crossAppBackendsCompressedObject the crossAppBackendsCompressedObject to set
	 */
	public void setCrossAppBackendsCompressedObject(CompressedObject crossAppBackendsCompressedObject) {
		this.crossAppBackendsCompressedObject = crossAppBackendsCompressedObject;
	}

	/**
	 * @return the crossAppBackendsCompressedObject
	 */
	public CompressedObject getCrossAppBackendsCompressedObject() {
		return crossAppBackendsCompressedObject;
	}

	public List<FederatedResolvedBackendResolution> getFederatedResolvedBackends() {
		return federatedResolvedBackends;
	}

	public void setFederatedResolvedBackends(List<FederatedResolvedBackendResolution> federatedResolvedBackends) {
		this.federatedResolvedBackends = federatedResolvedBackends;
	}
}
