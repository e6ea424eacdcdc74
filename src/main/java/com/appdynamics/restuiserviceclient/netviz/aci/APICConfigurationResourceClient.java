/*
 * Reads and writes the ACI APIC configuration held by a controller as one object for the whole
 * endpoint. getServiceUrl supplies the endpoint path and getBaseUrl an empty base, while the
 * inherited readGetUrl and readPostUrl do the requests with an empty path suffix.
 */
package com.appdynamics.restuiserviceclient.netviz.aci;

import com.appdynamics.netviz.api.dto.aci.APICConfiguration;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.reflect.TypeToken;

/**
 * Client for aci conifguraiton
 *
 */
public class APICConfigurationResourceClient extends AControllerRestServiceClient {


    public APICConfigurationResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/aci/apic/config";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    public APICConfiguration getAPICConfiguration() {
        final Object apicConfiguration = readGetUrl("", new TypeToken<APICConfiguration>(){});
        return (APICConfiguration) apicConfiguration;
    }

    /**
     * Create and update share this one POST, and whatever the helper returns is ignored.
     */
    public void createOrUpdateAPICConfiguration(APICConfiguration apicConfiguration) {
        readPostUrl("", apicConfiguration, "");
    }
}
