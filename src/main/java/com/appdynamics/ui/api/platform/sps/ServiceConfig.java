/*
 * Response payload that pairs a service type with its ConfigData and an application id. It is
 * built through the no-arg constructor and the setters.
 */
package com.appdynamics.ui.api.platform.sps;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceConfig {
    private ServiceType serviceType;
    private ConfigData configData;
    /**
     * With NON_DEFAULT, Jackson leaves applicationId out of the JSON when it is 0, the default for
     * long. An id that was never set therefore does not appear in the output.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private long applicationId;

    public ServiceConfig() {

    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

}
