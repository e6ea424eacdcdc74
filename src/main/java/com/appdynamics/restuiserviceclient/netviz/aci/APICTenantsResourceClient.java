/*
 * Fetches the ACI tenants known to the controller as a collection of ACIEntity objects. It only
 * reads, with one GET on the tenants endpoint and an empty path suffix, decoded through a Jackson
 * TypeReference and cast to the collection type.
 */
package com.appdynamics.restuiserviceclient.netviz.aci;

import com.appdynamics.netviz.api.dto.aci.ACIEntity;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collection;

/**
 * Client for aci teanants
 *
 */
public class APICTenantsResourceClient extends AControllerRestServiceClient {


    public APICTenantsResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/aci/tenants";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    public Collection<ACIEntity> getTenants() {
        final Object apicTenants = readGetUrl("", new TypeReference<Collection<ACIEntity>>(){});
        return (Collection<ACIEntity>) apicTenants;
    }
}
