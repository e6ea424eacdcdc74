/*
 * Bundles the parts of the application wide configuration for one reply: a timestamp, an error
 * configuration, three gatherer and async config objects, and three maps from a string key to
 * per-key configuration objects. Every object field starts null and the class never fills it, so
 * the sender chooses which parts to set and the receiver must check each one for null. Getters and
 * setters pass references through without copying.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import java.util.Map;

/**
 * The application wide configuration sent to agents; a part is null when it did not change since the agent last received it.
 */
public class AppWideConfiguration implements SingularitySerializable {

    /**
     * Serialization version id; if the type is written with Java serialization, changing it breaks
     * reading instances written under the old id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it reads 0 until set and cannot mark itself as absent the way the object parts
     * can.
     */
    private long applicationConfigurationTimestamp;
    private DotNetErrorConfiguration errorConfiguration;
    private DataGathererConfigs dataGathererConfigurations;
    private InfoPointGathererConfigs infoPointGathererConfigurations;
    private AsyncTransactionConfigs asyncTransactionConfigurations;
    /**
     * Unlike the maps in the timestamp request, these start null rather than empty, so a part left
     * unset stays distinguishable from a part sent with no entries.
     */
    private Map<String, TransactionMatchPointConfigurations> tierVsTransactionConfigs;
    private Map<String, CustomExitPointDefinitons> tierVsCustomExitPointDefinitions;
    private Map<String, ServiceEndpointDefinitionsWrapper> tierVsServiceEndpointDefinitionsWrapper;

    public AppWideConfiguration() {
    }

    public long getApplicationConfigurationTimestamp() {
        return applicationConfigurationTimestamp;
    }

    public void setApplicationConfigurationTimestamp(long applicationConfigurationTimestamp) {
        this.applicationConfigurationTimestamp = applicationConfigurationTimestamp;
    }

    public DotNetErrorConfiguration getErrorConfiguration() {
        return errorConfiguration;
    }

    public void setErrorConfiguration(DotNetErrorConfiguration errorConfiguration) {
        this.errorConfiguration = errorConfiguration;
    }

    public DataGathererConfigs getDataGathererConfigurations() {
        return dataGathererConfigurations;
    }

    public void setDataGathererConfigurations(DataGathererConfigs dataGathererConfigurations) {
        this.dataGathererConfigurations = dataGathererConfigurations;
    }

    public InfoPointGathererConfigs getInfoPointGathererConfigurations() {
        return infoPointGathererConfigurations;
    }

    public void setInfoPointGathererConfigurations(InfoPointGathererConfigs infoPointGathererConfigurations) {
        this.infoPointGathererConfigurations = infoPointGathererConfigurations;
    }

    public AsyncTransactionConfigs getAsyncTransactionConfigurations() {
        return asyncTransactionConfigurations;
    }

    public void setAsyncTransactionConfigurations(AsyncTransactionConfigs asyncTransactionConfigurations) {
        this.asyncTransactionConfigurations = asyncTransactionConfigurations;
    }

    /**
     * Returns the stored map or null; a returned map is the live one, so changes made to it show
     * in this object.
     */
    public Map<String, TransactionMatchPointConfigurations> getTierVsTransactionConfigs() {
        return tierVsTransactionConfigs;
    }

    public void setTierVsTransactionConfigs(Map<String, TransactionMatchPointConfigurations> tierVsTransactionConfigs) {
        // Accepts null, which the getter then returns; a non-null map is kept by reference.
        this.tierVsTransactionConfigs = tierVsTransactionConfigs;
    }

    public Map<String, CustomExitPointDefinitons> getTierVsCustomExitPointDefinitions() {
        return tierVsCustomExitPointDefinitions;
    }

    public void setTierVsCustomExitPointDefinitions(Map<String, CustomExitPointDefinitons> tierVsCustomExitPointDefinitions) {
        this.tierVsCustomExitPointDefinitions = tierVsCustomExitPointDefinitions;
    }

    public Map<String, ServiceEndpointDefinitionsWrapper> getTierVsServiceEndpointDefinitionsWrapper() {
        return tierVsServiceEndpointDefinitionsWrapper;
    }

    public void setTierVsServiceEndpointDefinitionsWrapper(Map<String, ServiceEndpointDefinitionsWrapper> tierVsServiceEndpointDefinitionsWrapper) {
        this.tierVsServiceEndpointDefinitionsWrapper = tierVsServiceEndpointDefinitionsWrapper;
    }

    @Override
    public String toString() {
        // Unset parts print as null, for example errorConfiguration=null, which shows at a glance
        // which parts a reply carried.
        return "AppWideConfiguration{" + "applicationConfigurationTimestamp=" + applicationConfigurationTimestamp + ", " + "errorConfiguration=" + errorConfiguration + ", " + "dataGathererConfigurations=" + dataGathererConfigurations + ", " + "infoPointGathererConfigurations=" + infoPointGathererConfigurations + ", " + "asyncTransactionConfigurations=" + asyncTransactionConfigurations + ", " + "tierVsTransactionConfigs=" + tierVsTransactionConfigs + ", " + "tierVsCustomExitPointDefinitions=" + tierVsCustomExitPointDefinitions + ", " + "tierVsServiceEndpointDefinitionsWrapper=" + tierVsServiceEndpointDefinitionsWrapper + "}";
    }
}
