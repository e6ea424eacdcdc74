/*
 * Holds the custom naming include and exclude rule lists that subclasses such as
 * NetworkRequestsConfigData inherit.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class NamingRuleConfigBase {
    /**
     * Package-private, so subclasses and this package can read them directly; both are null until
     * set, and the setters keep the given list without copying.
     */
    List<IncludeRule> customNamingIncludeRules;
    List<ExcludeRule> customNamingExcludeRules;

    public List<IncludeRule> getCustomNamingIncludeRules() {
        return customNamingIncludeRules;
    }

    public void setCustomNamingIncludeRules(List<IncludeRule> customNamingIncludeRules) {
        this.customNamingIncludeRules = customNamingIncludeRules;
    }

    public List<ExcludeRule> getCustomNamingExcludeRules() {
        return customNamingExcludeRules;
    }

    public void setCustomNamingExcludeRules(List<ExcludeRule> customNamingExcludeRules) {
        this.customNamingExcludeRules = customNamingExcludeRules;
    }

}
