/*
 * Holds the UI form of a POJO data gatherer configuration as public fields: name, IDs, APM and
 * analytics flags, auto-attachment to new business transactions, a POJO method definition and its
 * invocation gatherer configs.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataGathererConfig;
import com.appdynamics.ui.api.apm.config.shared.UiPojoMethodDefinition;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiPojoDataGathererConfig {

    public String name;

    /**
     * Boxed, so it may be null, unlike the primitive boolean flags below, which default to false.
     */
    public Long id;

    public Long applicationId;

    public boolean enabledForApm;

    public boolean enabledForAnalytics;

    public boolean attachToNewDiscoveredBTs;

    public UiPojoMethodDefinition pojoMethodDefinition;

    public List<UiMethodInvocationDataGathererConfig> methodInvocationDataGathererConfigs;

}
