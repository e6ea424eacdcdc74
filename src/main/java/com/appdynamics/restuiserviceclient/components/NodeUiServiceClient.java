package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * Client for the "nodeUiService" endpoints. Nodes are looked up by name inside a tier, and
 * ApplicationUiServiceClient turns the tier name into its id.
 */
public class NodeUiServiceClient extends AControllerRestServiceClient {

	private final ApplicationUiServiceClient applicationUiServiceClient;

	public NodeUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		// Built from the same controllerInfo, so tier lookups go to the same controller as node
		// calls.
		applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "nodeUiService";
	}

	/**
	 * Get node id by node name in given app in given tier
	 * @param applicationName application name
	 * @param tierName name of the tier
	 * @param nodeName node name
	 * @return node id
	 */
	public long getNodeIdByApplicationComponentName(String applicationName,
			String tierName, String nodeName) {
		// The node list endpoint takes the tier id, not its name. For example, tier id 42 gives
		// "tiers/42/nodes".
		long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
		ApplicationComponentNode[] nodes = readGetUrl("tiers/" + tierId + "/nodes", new ApplicationComponentNode[0]);

		if (nodes != null) {
			for (ApplicationComponentNode node : nodes) {
				// Names must match exactly, including case, and the first matching node is
				// returned.
				if (node.getName().equals(nodeName)) {
					return node.getId();
				}
			}
			// An empty array also ends here, so both "no nodes" and "no match" throw rather than
			// return a default id.
			throw new RuntimeException("Node " + nodeName + " not found in application " + applicationName);
		}
		throw new RuntimeException("No nodes found in application " + applicationName);
	}

	/**
	 * Get all nodes from given tier in given application
	 * @param applicationName application
	 * @param tierName name of the tier
	 * @return nodes of the tier
	 */
	public ApplicationComponentNode[] getApplicationComponentNodesByTierName(String applicationName, String tierName) {
		long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
		// The result is returned as it is, with no null or empty check, unlike
		// getNodeIdByApplicationComponentName.
		ApplicationComponentNode[] nodes = readGetUrl("tiers/" + tierId + "/nodes", new ApplicationComponentNode[0]);
		return nodes;
	}

	/**
	 * Get app agent
	 * @param nodeId id of the component node
	 * @return agent of the node
	 */
	public AAppDynamicsAgent getAppAgentByComponentNodeId(long nodeId) {
		AAppDynamicsAgent agent = readGetUrl("appAgentByNodeId/" + nodeId, new AAppDynamicsAgent());

		return agent;
	}

	/**
	 * Request agent log files
	 * @param applicationName application name
	 * @param tierName tier name
	 * @param nodeName node name
	 */
	public void requestAgentLogFiles(String applicationName, String tierName,
			String nodeName) {

		// Throws if the node name is not found, so nothing is posted for an unknown node.
		long nodeId = getNodeIdByApplicationComponentName(applicationName, tierName, nodeName);
		AppAgentOperation appAgentOperation = new AppAgentOperation();
		EntityDefinition affectedEntityDefinition = new EntityDefinition();

		affectedEntityDefinition.setEntityId(nodeId);
		affectedEntityDefinition.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);

		appAgentOperation.setAffectedEntity(affectedEntityDefinition);
		// The node id is set both on the affected entity and on the operation itself.
		appAgentOperation.setApplicationComponentNodeId(nodeId);
		appAgentOperation.setDescription("");
		appAgentOperation.setOperationName("OPERATION_APP_AGENT_LOGS");

		readPostUrl("createAppAgentOperationOnNode", appAgentOperation, null);
	}
}
