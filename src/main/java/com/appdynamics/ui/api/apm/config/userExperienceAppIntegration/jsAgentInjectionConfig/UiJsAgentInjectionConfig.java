/*
 * Gathers the whole JavaScript agent injection configuration that the injection service returns
 * and accepts. It covers the targeted EUM app, the auto-injection switch with its transaction
 * selection and request rules, the injection rules and attribute injection.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiJsAgentInjectionConfig {



    /**
     * A boxed Long, so unlike the primitive fields it can be null.
     */
    public Long targetedEUMAppId;

    /**
     * Maps ids to names, and the key type matches targetedEUMAppId.
     */
    public Map<Long, String> eumAppsById;

    public boolean isAutoInjectionEnabled;

    public UiSimpleBtSelectorData autoInjectBtSelectorData;

    public List<UiAutoAgentInjectionHttpRequestMatchRule> autoInjectHttpRequestIncludeRules;

    public List<UiAutoAgentInjectionHttpRequestMatchRule> autoInjectHttpRequestExcludeRules;

    public List<UiEumInjectionRule> eumInjectionRules;

    public boolean enableAttributeInjection;

    public List<UiSimpleBusinessTransaction> allBtsForApp;
    
}
