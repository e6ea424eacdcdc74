/*
 * Packs an array of endpoint definitions with a long timestamp. It can be built empty and filled
 * through setters, or built in one step by the two-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The service endpoint definitions of a tier, with the time they were last updated.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointDefinitionsWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private ServiceEndpointDefinition[] serviceEndpointDefinitions;
    /**
     * A plain long with no unit fixed here, reading 0 when unset.
     */
    private long lastUpdatedTimestamp;

    public ServiceEndpointDefinitionsWrapper() {
    }

    /**
     * Keeps the given array reference as is, so later changes the caller makes to that array show
     * through this wrapper; null is accepted.
     */
    public ServiceEndpointDefinitionsWrapper(ServiceEndpointDefinition[] serviceEndpointDefinitions, long lastUpdatedTimestamp) {
        this.serviceEndpointDefinitions = serviceEndpointDefinitions;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public ServiceEndpointDefinition[] getServiceEndpointDefinitions() {
        return serviceEndpointDefinitions;
    }

    public void setServiceEndpointDefinitions(ServiceEndpointDefinition[] serviceEndpointDefinitions) {
        this.serviceEndpointDefinitions = serviceEndpointDefinitions;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
