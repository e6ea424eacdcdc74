/*
 * Wraps the controller's JavaScript agent injection endpoints for one application: reading and
 * updating its injection config, fetching the business transaction selector data used for
 * auto-injection, and listing the app's business transactions. Each method builds a relative path
 * from an operation name followed by the numeric application id. The HTTP call and the mapping of
 * the response are left to the inherited readGetUrl and readPostUrl methods.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiJsAgentInjectionConfig;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiSimpleBtSelectorData;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiSimpleBusinessTransaction;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class JsAgentInjectionConfigUiServiceClient extends AControllerRestServiceClient {
    public JsAgentInjectionConfigUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        // Base path for the service; every operation path built below is relative to it.
        return "configuration/userExperienceAppIntegration/jsAgentInjectionConfigUiService";

    }

    public UiJsAgentInjectionConfig getConfiguration(long applicationId) {
        UiJsAgentInjectionConfig config = readGetUrl("getConfiguration/" + applicationId, new UiJsAgentInjectionConfig());
        return config;
    }

    /**
     * Posts the whole configuration and returns what readPostUrl yields for the response, not the
     * argument itself; for example, application 42 posts to updateConfiguration/42.
     */
    public UiJsAgentInjectionConfig updateConfiguration(UiJsAgentInjectionConfig configuration, long applicationId) {
        UiJsAgentInjectionConfig updatedConfig =  readPostUrl("updateConfiguration/" + applicationId, configuration, new UiJsAgentInjectionConfig());
        return updatedConfig;
    }

    public UiSimpleBtSelectorData getAutoInjectBtSelectorData(long applicationId) {
        UiSimpleBtSelectorData autoInjectBtSelectorData = readGetUrl("getAutoInjectBtSelectorData/" + applicationId, new UiSimpleBtSelectorData());
        return autoInjectBtSelectorData;
    }

    public List<UiSimpleBusinessTransaction> getBtListForApp(long applicationId) {
        // A TypeReference is used because a generic List cannot be named by a class literal; the
        // anonymous subclass keeps List<UiSimpleBusinessTransaction> visible to Jackson at
        // runtime.
        List<UiSimpleBusinessTransaction> businessTransactionList = readGetUrl("getBtListForApp/"+ applicationId, new TypeReference<List<UiSimpleBusinessTransaction>>(){});
        return businessTransactionList;
    }
}
