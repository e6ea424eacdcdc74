/*
 * Pairs an application's full list of business transactions with the chosen subset, as returned by
 * getAutoInjectBtSelectorData.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiSimpleBtSelectorData {
    public List<UiSimpleBusinessTransaction> allBts;
    public List<UiSimpleBusinessTransaction> selectedBts;
}
