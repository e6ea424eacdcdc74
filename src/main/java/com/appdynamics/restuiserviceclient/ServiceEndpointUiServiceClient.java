/*
 * Client for the controller's service-endpoint (SEP) REST operations: it reads and updates SEP
 * match-point configs at application or tier scope, lists SEPs in a tier, excludes, unexcludes and
 * deletes them. Application and tier names are turned into numeric ids through an
 * ApplicationUiServiceClient built from the same ControllerInfo, and every public call looks them
 * up again. The one piece of shared state is excludedSepIds: excludeSeps appends to it and
 * unExcludeSeps sends all of it. As a result, unexclude only reaches SEPs that this same instance
 * excluded earlier.
 */
package com.appdynamics.restuiserviceclient;

import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.controllerWeb.dto.serviceEndpoint.ServiceEndpointMatchConfigCopyKeys;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ServiceEndpointUiServiceClient extends AControllerRestServiceClient {

    private final ApplicationUiServiceClient applicationUiServiceClient;
    /**
     * Grows on every successful excludeSeps call and is never cleared here, so ids excluded twice
     * appear twice.
     */
    private List<Long> excludedSepIds = new ArrayList<>();

    public ServiceEndpointUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
        this.applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "serviceEndpoint";
    }

    public ServiceEndpointMatchConfig updateSepMatchPointConfig(String applicationName,
            String entryPointType,
            DiscoveryNamingConfig discoveryNamingConfig) {
        // Application-scoped configs are searched case-insensitively for the entry point type and
        // the first match wins. The discovery config is set on that fetched object before it is
        // posted back, and no match throws RuntimeException.
        ServiceEndpointMatchConfig[] SepMatchPointConfigs = getSepMatchPointConfigs(applicationName);
        ServiceEndpointMatchConfig sepMatchPointConfig = null;
        for (ServiceEndpointMatchConfig SepConfig : SepMatchPointConfigs) {
            if (SepConfig.getEntryPointTypeString().equalsIgnoreCase(entryPointType)) {
                sepMatchPointConfig = SepConfig;
                sepMatchPointConfig.setDiscoveryConfig(discoveryNamingConfig);
                break;
            }
        }
        if (sepMatchPointConfig != null) {
            ServiceEndpointMatchConfig updatedConfig
                    = readPostUrl("updateServiceEndpointMatchConfig", sepMatchPointConfig, new ServiceEndpointMatchConfig());
            return updatedConfig;
        } else {
            throw new RuntimeException("No SEP configs to update!!");
        }
    }

    public ServiceEndpointMatchConfig updateSepMatchPointConfig(String applicationName,
            String entryPointType,
            boolean enabled) {
        ServiceEndpointMatchConfig[] SepMatchPointConfigs = getSepMatchPointConfigs(applicationName);
        ServiceEndpointMatchConfig sepMatchPointConfig = null;
        for (ServiceEndpointMatchConfig SepConfig : SepMatchPointConfigs) {
            // Unlike the overload above, this match is case-sensitive, so "servlet" would not find
            // "SERVLET".
            if (SepConfig.getEntryPointTypeString().equals(entryPointType)) {
                sepMatchPointConfig = SepConfig;
                break;
            }
        }
        if (sepMatchPointConfig != null) {
            sepMatchPointConfig.setEnabled(enabled);
            ServiceEndpointMatchConfig updatedConfig
                    = readPostUrl("updateServiceEndpointMatchConfig", sepMatchPointConfig, new ServiceEndpointMatchConfig());
            return updatedConfig;
        } else {
            throw new RuntimeException("No SEP configs to update!!");
        }
    }

    public ServiceEndpointMatchConfig updateSepMatchPointConfigForTier(String applicationName,
            String tierName, 
            String entryPointType, 
            boolean enabled) {
        // The copy is posted before the tier's configs are fetched, so the tier-scoped read that
        // follows sees configs copied from the application level.
        copyApplicationConfigToTier(applicationName, tierName);
        ServiceEndpointMatchConfig[] SepMatchPointConfigs = getSepMatchPointConfigsForTier(applicationName, tierName);
        ServiceEndpointMatchConfig sepMatchPointConfig = null;
        for (ServiceEndpointMatchConfig sepConfig : SepMatchPointConfigs) {
            if (sepConfig.getEntryPointTypeString().equals(entryPointType)) {
                sepMatchPointConfig = sepConfig;
                break;
            }
        }
        if (sepMatchPointConfig != null) {
            sepMatchPointConfig.setEnabled(enabled);
            ServiceEndpointMatchConfig updatedConfig
                    = readPostUrl("updateServiceEndpointMatchConfig", sepMatchPointConfig, new ServiceEndpointMatchConfig());
            return updatedConfig;
        } else {
            throw new RuntimeException("No SEP configs to update!!");
        }

    }

    public void excludeSeps(String applicationName, String tierName, String... sepNames) {
        // Only a null array is rejected; calling with no names passes an empty array, which
        // resolves to no ids and posts an empty exclude.
        if (sepNames != null) {
            long[] sepIds = getSepIds(applicationName, tierName, sepNames);
            readPostUrl("exclude", sepIds, null);
            for (long id : sepIds) {
                // Ids are recorded only after the exclude post returns, so a failing post leaves
                // the list unchanged.
                excludedSepIds.add(id);
            }
        } else {
            throw new RuntimeException("No SEPs to exclude!!");
        }
    }

    public void unExcludeSeps(String applicationName, int durationInMins, String... sepNames) {
        // The given names are only null-checked; the ids sent are every id in excludedSepIds,
        // across all applications and tiers this instance excluded in.
        if (sepNames != null) {
            long[] sepIds = getExcludedSepIds(applicationName, durationInMins);
            readPostUrl("unexclude", sepIds, null);
        } else {
            throw new RuntimeException("No SEPs to exclude!!");
        }
    }

    public ServiceEndpointDefinition[] getSepListForApplication(String applicationName, String tierName, String timeRangeString) {
        // Two lookups resolve the names to ids, and the path becomes for example
        // "list/12/34?time-range=" followed by timeRangeString, appended as given without
        // encoding.
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
        ServiceEndpointDefinition[] sepList
                = readGetUrl("list/" + applicationId + "/" + tierId + "?time-range=" + timeRangeString,
                        new ServiceEndpointDefinition[]{});

        // Only a null response is an error; an empty array is returned to the caller as is.
        if (sepList == null) {
            throw new RuntimeException("No SEPs found for application " + applicationName);
        }
        return sepList;
    }

    public ServiceEndpointDefinition[] getSepListForApplication(String applicationName, String tierName) {
        // Uses the default range built by getTimeRangeString(15).
        return getSepListForApplication(applicationName, tierName, getTimeRangeString(15));
    }

    public List<String> getSepNameListForApplication(String applicationName, String tierName) {

        // Names keep the order the controller returned the SEPs in.
        List<String> serviceEndPoints = new ArrayList<>();
        ServiceEndpointDefinition[] sepDefinitions = getSepListForApplication(applicationName, tierName);
        for (ServiceEndpointDefinition sepDefinition : sepDefinitions) {
            serviceEndPoints.add(sepDefinition.getName());
        }

        return serviceEndPoints;
    }

    public ServiceEndpointDefinition getServiceEndPointByName(String applicationName, String tierName, String serviceEndPointName) {
        ServiceEndpointDefinition[] sepDefinitions = getSepListForApplication(applicationName, tierName);
        for (ServiceEndpointDefinition sepDefinition : sepDefinitions) {
            // Names are compared case-insensitively and the first match is returned; null means no
            // SEP matched. Each call fetches the list again.
            if(sepDefinition.getName().equalsIgnoreCase(serviceEndPointName))
                return sepDefinition;
        }
        
        return null;
        
    }

    public boolean isSepExists(String applicationName, String tierName, String sepName) {
        ServiceEndpointDefinition[] allSeps = getSepListForApplication(applicationName, tierName);
        for (ServiceEndpointDefinition sep : allSeps) {
            // The name comparison here is case-sensitive, unlike getServiceEndPointByName.
            if (sep.getName().equals(sepName)) {
                return true;
            }
        }
        return false;
    }

    private ServiceEndpointMatchConfig[] getSepMatchPointConfigs(String applicationName) {
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EntityDefinition definition = new EntityDefinition();
        definition.setEntityId(applicationId);
        definition.setEntityType(EntityType.APPLICATION);

        // The key ties the lookup to the application entity and the app agent type; callers loop
        // over the result directly.
        HierarchicalConfigKey hKey = new HierarchicalConfigKey(definition, AgentType.APP_AGENT);
        ServiceEndpointMatchConfig[] configs
                = readPostUrl("getServiceEndpointMatchConfigs", hKey, new ServiceEndpointMatchConfig[]{});
        return configs;
    }

    private ServiceEndpointMatchConfig[] getSepMatchPointConfigsForTier(String applicationName, String tierName) {
        long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
        EntityDefinition definition = new EntityDefinition();
        definition.setEntityId(tierId);
        definition.setEntityType(EntityType.APPLICATION_COMPONENT);

        // Same request as the application-level lookup, but keyed to the tier as an
        // APPLICATION_COMPONENT entity.
        HierarchicalConfigKey hKey = new HierarchicalConfigKey(definition, AgentType.APP_AGENT);
        ServiceEndpointMatchConfig[] configs
                = readPostUrl("getServiceEndpointMatchConfigs", hKey, new ServiceEndpointMatchConfig[]{});
        return configs;
    }

    private long[] getSepIds(String applicationName, String tierName, String... sepNames) {
        ServiceEndpointDefinition[] allSeps = getSepListForApplication(applicationName, tierName);
        List<Long> sepIds = new ArrayList<>();
        // Every SEP is checked against every requested name. Names matching no SEP are skipped
        // silently, and a name given twice adds its id twice. For example, SEPs a=5 and b=7 with
        // names ("b", "x") give [7].
        for (ServiceEndpointDefinition sep : allSeps) {
            for (String sepName : sepNames) {
                if (sep.getName().equals(sepName)) {
                    sepIds.add(sep.getId());
                }
            }
        }
        if (sepIds == null) {
            throw new RuntimeException("Specified SEPs not found in application " + applicationName);
        }
        // ArrayUtils.toPrimitive unboxes the Long list into the long[] the exclude request posts.
        return ArrayUtils.toPrimitive(sepIds.toArray(new Long[sepIds.size()]));
    }

    // Returns every SEP id this client has excluded so far; the parameters are not used.
    private long[] getExcludedSepIds(String applicationName, int durationInMins) {
        return ArrayUtils.toPrimitive(excludedSepIds.toArray(new Long[excludedSepIds.size()]));
    }

    /**
     * The source key is the application and the destination key is the tier, both for the app
     * agent type. The copy request's response is not read.
     */
    private void copyApplicationConfigToTier(String applicationName, String tierName) {
        long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
        EntityDefinition applicationDefinition = new EntityDefinition();
        applicationDefinition.setEntityId(applicationId);
        applicationDefinition.setEntityType(EntityType.APPLICATION);

        HierarchicalConfigKey srcKey = new HierarchicalConfigKey();
        srcKey.setAttachedEntity(applicationDefinition);
        srcKey.setAgentType(AgentType.APP_AGENT);

        long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
        EntityDefinition tierDefinition = new EntityDefinition();
        tierDefinition.setEntityId(tierId);
        tierDefinition.setEntityType(EntityType.APPLICATION_COMPONENT);

        HierarchicalConfigKey destKey = new HierarchicalConfigKey();
        destKey.setAttachedEntity(tierDefinition);
        destKey.setAgentType(AgentType.APP_AGENT);

        ServiceEndpointMatchConfigCopyKeys configCopyKeys = new ServiceEndpointMatchConfigCopyKeys();
        configCopyKeys.setSrcKey(srcKey);
        configCopyKeys.setDestKey(destKey);

        readPostUrl("copyServiceEndpointMatchConfig", configCopyKeys, null);
    }

    public void deleteSEP(ServiceEndpointDefinition serviceEndpointDefinition) {
        // Only the definition's id is used, sent as a one-element id array.
        readPostUrl("delete", new long[]{serviceEndpointDefinition.getId()}, null);
    }

}
