/*
 * A fallback cluster support that looks nothing up: registration returns a fixed placeholder
 * response, and mapping lookups return nothing.
 */
package com.appdynamics.cluster.support;

import io.swagger.model.ClusterAgentRequestInfo;
import io.swagger.model.ClusterAgentResponseInfo;

import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class DefaultClusterSupport implements IClusterSupport {

	@Override
	public ClusterAgentResponseInfo registerAgent(
			final ClusterAgentRequestInfo clusterAgentRequestInfo,
			final HttpServletRequest httpServletRequest) {
		final ClusterAgentResponseInfo defaultResponse = new ClusterAgentResponseInfo();
		// Every registration gets the same sentinel values, -1 IDs and a fixed host ID, whatever
		// the request holds.
		defaultResponse.setId(-1L);
		defaultResponse.setMachineInstanceEntityId("-1");
		defaultResponse.setHostId("DEFAULT_HOST_ID");
		return defaultResponse;
	}

	@Override
	public Set<ContainerApmMap> getApmMapping(final String hostId) {
		// With this implementation, ApmMappingStage builds an empty mapping list for any event
		// that carries containers.
		return Collections.emptySet();
	}

}
