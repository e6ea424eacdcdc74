/*
 * Handles registration POSTs by delegating to the injected cluster support, passing it both the
 * validated request body and the servlet request of the current HTTP call.
 */
package com.appdynamics.cluster.rest.impl;

import com.appdynamics.cluster.rest.api.ClusterRegistrationApi;
import com.appdynamics.cluster.support.IClusterSupport;
import com.google.inject.Inject;

import io.swagger.model.ClusterAgentRequestInfo;
import io.swagger.model.ClusterAgentResponseInfo;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.ws.rs.core.Context;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RegistrationResource implements ClusterRegistrationApi {
    private final IClusterSupport clusterSupport;

    /**
     * Injected by jersey.
     */
    @Context
    private HttpServletRequest httpServletRequest;

    @Inject
    public RegistrationResource(IClusterSupport clusterSupport) {
        this.clusterSupport = clusterSupport;
    }

    @Override
    public ClusterAgentResponseInfo registration(@Valid ClusterAgentRequestInfo requestInfo) {
        // Returns whatever the support object builds. This method adds no handling of its own, so
        // any exception from registerAgent propagates out of the resource method.
        return clusterSupport.registerAgent(requestInfo, httpServletRequest);
    }
}
