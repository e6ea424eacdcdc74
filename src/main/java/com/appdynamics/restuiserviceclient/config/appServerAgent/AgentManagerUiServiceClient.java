/*
 * Wraps the controller's agentManager REST service in typed Java calls. These calls read, update,
 * copy and delete agent configurations, and list application components and their nodes. Each
 * method builds a relative path, which may carry an application ID, and makes one call to the
 * inherited readGetUrl or readPostUrl, posting a request body where one is needed. The class keeps
 * no state of its own, so its methods can be called in any order. Every method declares
 * ServerException, leaving error handling to the caller.
 */
package com.appdynamics.restuiserviceclient.config.appServerAgent;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.ui.api.apm.dto.AgentConfigTree;
import com.appdynamics.ui.api.apm.dto.HierarchicalConfigData;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class AgentManagerUiServiceClient extends AControllerRestServiceClient {

	@Override
	public String getServiceUrl() {
		return "agentManager";
	}

	
	public AgentConfiguration getAgentConfiguration(HierarchicalConfigData hierarchicalConfigurationDataIn) throws ServerException
	{
		// The HierarchicalConfigData is posted as the body, and an empty AgentConfiguration is
		// passed as the template for the reply.
		return readPostUrl("getAgentConfiguration", hierarchicalConfigurationDataIn, new AgentConfiguration());
	}

	public AgentConfiguration updateAgentConfiguration(AgentConfiguration agentConfigurationIn) throws ServerException
	{
		return readPostUrl("updateAgentConfiguration", agentConfigurationIn, new AgentConfiguration());
	}

	public ApplicationComponent[] getAllApplicationComponents(long applicationID) throws ServerException
	{	
		// The application ID is appended as a path segment, so ID 42 gives
		// getAllApplicationComponents/42. The cast matches the element type of the empty array
		// template.
		return (ApplicationComponent[])readGetUrl("getAllApplicationComponents/" + applicationID, new ApplicationComponent[0]);
	}

	public ApplicationComponentNode[] getApplicationComponentNodesByIds(long... applicationComponentNodeIds) throws ServerException
	{
		// The varargs IDs travel as the POST body, so a call with no IDs posts an empty long
		// array.
		return (ApplicationComponentNode[])readPostUrl("getApplicationComponentNodesById", applicationComponentNodeIds, new ApplicationComponentNode[0]);
	}
	
	public List<AgentConfigTree> getAllApplicationComponentsWithNodes(long applicationID) throws ServerException
	{
		// The empty raw ArrayList is the reply template, and it comes back as
		// List<AgentConfigTree> through an unchecked conversion.
		return readGetUrl("getAllApplicationComponentsWithNodes/" + applicationID, new ArrayList());
	}


	public void copyAgentConfiguration( HierarchicalConfigKey[] keyArray ) throws ServerException
	{
		// null is passed where other calls give a reply template, and whatever the reader returns
		// is discarded. The two calls below follow the same pattern.
		readPostUrl("copyAgentConfiguration", keyArray, null);
	}
	
	public void deleteCustomAgentConfiguration( AgentConfiguration agentConfiguration ) throws ServerException
	{
		readPostUrl("deleteCustomAgentConfiguration", agentConfiguration, null);
	}

	public void removeChildrenCustomAgentConfiguration( HierarchicalConfigKey parentHierarchicalConfigurationKey ) throws ServerException
	{
		readPostUrl("removeChildrenCustomAgentConfiguration", parentHierarchicalConfigurationKey, null);
	}

	/**
	 * Takes and returns the same types as updateAgentConfiguration but posts to a separate
	 * endpoint, so the caller chooses which server path runs.
	 */
	public AgentConfiguration updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded( AgentConfiguration agentConfiguration )  throws ServerException
	{
		return readPostUrl("updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded", agentConfiguration, new AgentConfiguration());
	}

	public AgentConfiguration[] getAllSummaryAgentConfigurationsUnderApplication(
			long applicationID) throws ServerException {
		return (AgentConfiguration[]) this.readGetUrl("getAllSummaryAgentConfigurationsUnderApplication/"+applicationID,
				new AgentConfiguration[0]);
	}
	
}
