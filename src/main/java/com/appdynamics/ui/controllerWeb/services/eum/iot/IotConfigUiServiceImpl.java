/*
 * Reads and writes the network request rules held in the IoT page config of an application key.
 * The getter converts the config's four rule arrays into the DTO. It then appends the config's
 * default page naming as an extra include rule flagged as default. The setter starts from the
 * stored config, rebuilds those four arrays from the DTO and moves the default-flagged include
 * rule back into the default naming fields. It then writes the config back in one call, so the two
 * methods round-trip the default rule through its flag.
 */
package com.appdynamics.ui.controllerWeb.services.eum.iot;

import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudRequestMatchRule;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceIncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.ExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.api.eum.common.configuration.IncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.NetworkRequestsConfigData;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.api.eum.iot.configuration.IotConfigUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.common.configuration.NamingRuleConfigUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLMatchRulesMapperUtil;
import com.appdynamics.ui.eum.impl.common.configuration.URLNamingRulesMapperUtil;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.LinkedList;
import java.util.List;

/**
 * The network request rules of an IoT application: how its requests are named, which are
 * excluded, and which are sent to the event service, kept in the application's IoT page config.
 */
public class IotConfigUiServiceImpl extends AUiService implements IotConfigUiService {

    @Override
    public NetworkRequestsConfigData getNetworkRequestsConfig(long appKeyId) throws ServerException {
        EUMCloudPageConfig config = getUIServiceLocator().getApplicationManager().getEumCloudIotConfig(appKeyId);
        NetworkRequestsConfigData dto = new NetworkRequestsConfigData();
        // Each array is mapped with the DTO rule class and URLMatchCriteria as the target types;
        // the same mapper is used for the two event service lists below.
        dto.setCustomNamingExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getExcludeRules(), ExcludeRule.class, URLMatchCriteria.class));
        NamingRuleConfigUtil.setCustomNamingIncludeRules(dto, URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getCustomMatchRules(), IncludeRule.class, URLMatchCriteria.class));
        // Added after the custom include rules, so the default rule comes after them in the DTO.
        NamingRuleConfigUtil.addIncludeRule(dto, getDefaultCustomNamingRule(config));
        dto.setEventServiceExcludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getAnalyzeExcludeRules(), EventServiceExcludeRule.class, URLMatchCriteria.class));
        dto.setEventServiceIncludeRules(URLMatchRulesMapperUtil.mapConfigRulesToDTOs(
                config.getAnalyzeIncludeRules(), EventServiceIncludeRule.class, URLMatchCriteria.class));
        return dto;
    }

    /**
     * Replaces the application's naming, exclude and event service rules by those of the data; the
     * include rule flagged as default sets the default naming.
     */
    @Override
    public void setNetworkRequestConfig(long appKeyId, NetworkRequestsConfigData newConfigData) throws ServerException {
        // The stored config is the base, so any settings other than the rule arrays and default
        // naming set below keep their stored values when it is written back.
        EUMCloudPageConfig config = getUIServiceLocator().getApplicationManager().getEumCloudIotConfig(appKeyId);
        List<EUMCloudRequestMatchRule> excludeRules = new LinkedList<>();
        // Each array is replaced whole: a stored rule that is absent from the data is dropped.
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(newConfigData.getCustomNamingExcludeRules(), excludeRules);
        config.setExcludeRules(excludeRules.toArray(new EUMCloudRequestMatchRule[excludeRules.size()]));
        List<EUMCloudRequestMatchRule> includeRules = new LinkedList<>();
        for (IncludeRule includeRule : NamingRuleConfigUtil.getCustomNamingIncludeRules(newConfigData)) {
            // A rule flagged as default is kept out of the custom rules; if several are flagged,
            // the last one sets the default naming, and if none are, the stored default naming
            // stays unchanged.
            if (includeRule.getIsDefault()) {
                config.setDefaultPageNamingConfig(URLNamingRulesMapperUtil.mapDTOToConfigNamingRule(includeRule.getPageNamingConfig()));
                config.setDefaultPageNamingEnabled(includeRule.isEnabled());
            } else {
                includeRules.add(URLMatchRulesMapperUtil.mapDTOToConfigRule(includeRule));
            }
        }
        // Holds only the non-default include rules, in the order the data lists them.
        config.setCustomMatchRules(includeRules.toArray(new EUMCloudRequestMatchRule[includeRules.size()]));
        List<EUMCloudRequestMatchRule> eventServiceExcludeRules = new LinkedList<>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(newConfigData.getEventServiceExcludeRules(), eventServiceExcludeRules);
        config.setAnalyzeExcludeRules(eventServiceExcludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceExcludeRules.size()]));
        List<EUMCloudRequestMatchRule> eventServiceIncludeRules = new LinkedList<>();
        URLMatchRulesMapperUtil.mapDTOsToConfigRules(newConfigData.getEventServiceIncludeRules(), eventServiceIncludeRules);
        config.setAnalyzeIncludeRules(eventServiceIncludeRules.toArray(new EUMCloudRequestMatchRule[eventServiceIncludeRules.size()]));
        // One write after all arrays and default fields are set, so nothing reaches the store
        // until every mapping has succeeded.
        getUIServiceLocator().getApplicationManager().setEumCloudIotConfig(appKeyId, config);
    }

    /**
     * The default naming of the config as an include rule flagged as default, ranked last.
     */
    private static IncludeRule getDefaultCustomNamingRule(EUMCloudPageConfig config) {
        IncludeRule includeRule = new IncludeRule();
        includeRule.setEnabled(config.isDefaultPageNamingEnabled());
        includeRule.setPageNamingConfig(URLNamingRulesMapperUtil.mapConfigNamingRuleToDTO(
                config.getDefaultPageNamingConfig(), IncludeNamingRuleCriteria.class));
        includeRule.setIsDefault(true);
        // The setter recognises this rule by its default flag, not by this priority.
        includeRule.setPriority(Integer.MAX_VALUE);
        return includeRule;
    }
}
