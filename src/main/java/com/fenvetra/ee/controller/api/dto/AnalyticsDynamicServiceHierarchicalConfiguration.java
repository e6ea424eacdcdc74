/*
 * Wraps one AnalyticsDynamicServiceConfiguration inside a hierarchical config object built on
 * AGlobalHierarchicalConfigObject. The constructor always creates an empty inner config, so
 * getDefaultConfiguration can set flags on it without a null check. deepCopy copies this object
 * into a target: first the inherited state through super.deepCopy, then a fresh copy of the inner
 * config.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;

/**
 * This class represents the hierarchical analytics dynamic service configuration.
 */
@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude=true)
public class AnalyticsDynamicServiceHierarchicalConfiguration extends AGlobalHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;
    private AnalyticsDynamicServiceConfiguration dynamicServiceConfig;

    public AnalyticsDynamicServiceHierarchicalConfiguration() {
        dynamicServiceConfig = new AnalyticsDynamicServiceConfiguration();
    }

    public AnalyticsDynamicServiceConfiguration getDynamicServiceConfig() {
        return this.dynamicServiceConfig;
    }

    /**
     * Accepts null; after that, deepCopy leaves the target's inner config untouched.
     */
    public void setDynamicServiceConfig(AnalyticsDynamicServiceConfiguration dynamicServiceConfig) {
        this.dynamicServiceConfig = dynamicServiceConfig;
    }

    /**
     * This object is the source and dto is the target that gets overwritten.
     */
    public void deepCopy(AnalyticsDynamicServiceHierarchicalConfiguration dto) {
        super.deepCopy(dto);
        AnalyticsDynamicServiceConfiguration dynamicServiceConfigSrc = getDynamicServiceConfig();
        // When the source's inner config is null, the target keeps its own config, such as the
        // empty one from its constructor, instead of becoming null.
        if (dynamicServiceConfigSrc != null) {
            dto.setDynamicServiceConfig(dynamicServiceConfigSrc.deepCopy());
        }
    }

    /**
     * Produces a new object with enabled set from the argument and agentless always false.
     */
    public static AnalyticsDynamicServiceHierarchicalConfiguration getDefaultConfiguration(boolean enableAnalytics) {
        AnalyticsDynamicServiceHierarchicalConfiguration defaultConfig = new AnalyticsDynamicServiceHierarchicalConfiguration();
        AnalyticsDynamicServiceConfiguration dynamicServiceConfig =  defaultConfig.getDynamicServiceConfig();
        dynamicServiceConfig.setEnabled(enableAnalytics);
        dynamicServiceConfig.setAgentless(false);
        return defaultConfig;
    }
}
