/*
 * Builds an AppServerAgent DTO from an application component node, copying the agent summary,
 * machine id, machine IP address as host name, license units, and node id and name. The component
 * and application ids and names are filled in only when the node is registered; for unregistered
 * nodes those fields are left unset. A node without an app agent produces no DTO at all.
 */
package com.appdynamics.util.entity.dto;

import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

public class NodeEntityToAppServerAgentDtoConverter
{
	public AppServerAgent createAppServerAgentFromApplicationComponentNodeEntity(ApplicationComponentNodeEntity node)
	{
		// Callers get null here rather than a partly filled DTO, so they must handle a null
		// result.
		if (null == node.getAppAgent())
		{
			return null;
		}

		AppServerAgent appServerAgent = new AppServerAgent();
		appServerAgent.setAgentDetails(node.getAppAgent().toSummaryDTO());

		MachineInstanceEntity machine = node.getMachine();
		appServerAgent.setMachineId(machine.getId());
		appServerAgent.setHostName(machine.getIpAddress());
		appServerAgent.setNumberOfLicenseUnits(node.getNumberOfLicenseUnits());

		appServerAgent.setApplicationComponentNodeId(node.getId());
		appServerAgent.setApplicationComponentNodeName(node.getName());

		// The component is looked up only for registered nodes, so an unregistered node's DTO
		// carries no component or application data.
		boolean isRegistered = !node.isUnregistered();

		appServerAgent.setRegisteredNode(isRegistered);

		if (isRegistered)
		{
			appServerAgent.setRegisteredNode(true);

			ApplicationComponentEntity applicationComponentEntity = node.getComponent();

			appServerAgent.setApplicationComponentId(applicationComponentEntity.getId());
			appServerAgent.setApplicationComponentName(applicationComponentEntity.getName());

			ApplicationEntity applicationEntity = applicationComponentEntity.getApplication();

			appServerAgent.setApplicationId(applicationEntity.getId());
			appServerAgent.setApplicationName(applicationEntity.getName());
		}

		return appServerAgent;
	}
}
