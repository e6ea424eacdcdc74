/*
 * Mutable holder that pairs one service type, config type and application id with the Config
 * records fetched for them; the export path serializes one instance per config type with Jackson,
 * so the four getters set the keys of each element in the exported JSON array.
 */
package com.fenvetra.ee.controller.beans.sps;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;
import com.fenvetra.ee.controller.api.constants.sps.ServiceType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AS3CodeGen(
        exclude = true
)
public class ServiceConfigExport {

    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigExport.class);
    private ServiceType serviceType;
    private ConfigType configType;
    private long applicationId;
    /**
     * Holds whatever list the constructor or setter receives; on the export path this is the list
     * from getServiceConfigs, which can be empty.
     */
    private List<Config> data;

    /**
     * Keeps the given list reference as is, without copying it, so later changes to that list show
     * through getData.
     */
    public ServiceConfigExport(ServiceType serviceType, ConfigType configType, long applicationId, List<Config> data) {
        this.serviceType = serviceType;
        this.configType = configType;
        this.applicationId = applicationId;
        this.data = data;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(ConfigType configType) {
        this.configType = configType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public List<Config> getData() {
        return data;
    }

    public void setData(List<Config> data) {
        this.data = data;
    }

}
