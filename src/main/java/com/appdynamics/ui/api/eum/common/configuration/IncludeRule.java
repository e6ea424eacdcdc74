package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class IncludeRule extends URLMatchRuleBase {

    /**
     * Starts false, so a rule is not default unless marked. Because the getter is getIsDefault,
     * bean tools see the property as isDefault.
     */
    private boolean isDefault = false;
    /**
     * Null unless set; nothing here falls back to the default naming criteria.
     */
    private IncludeNamingRuleCriteria pageNamingConfig;
    /**
     * Gets page naming config.
     *
     * @return the page naming config
     */
    public IncludeNamingRuleCriteria getPageNamingConfig() {
        return pageNamingConfig;
    }

    /**
     * Sets page naming config.
     *
     * @param pageNamingConfig the page naming config
     */
    public void setPageNamingConfig(IncludeNamingRuleCriteria pageNamingConfig) {
        this.pageNamingConfig = pageNamingConfig;
    }

    /**
     * Get is default.
     *
     * @return Whether the rule is default or not
     */
    public boolean getIsDefault() {
        return this.isDefault;
    }

    /**
     * Set as default.
     *
     * @param aDefault - whether the rule is default or not
     */
    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
