/*
 * Defines the cluster back end the pipeline uses: agent registration from an HTTP request, and
 * lookup of APM node mappings by host ID.
 */
package com.appdynamics.cluster.support;

import io.swagger.model.ClusterAgentRequestInfo;
import io.swagger.model.ClusterAgentResponseInfo;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface IClusterSupport {

	public ClusterAgentResponseInfo registerAgent(
			final ClusterAgentRequestInfo clusterAgentRequestInfo,
			final HttpServletRequest httpServletRequest);

	/**
	 * ApmMappingStage calls this once per container host and merges the results.
	 */
	public Set<ContainerApmMap> getApmMapping(final String hostId);

}
