/*
 * Network request configuration: the inherited custom naming rule lists plus event service include
 * and exclude rule lists.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)

public class NetworkRequestsConfigData extends NamingRuleConfigBase {
    /**
     * Like the inherited lists, package-private, null until set and stored by reference.
     */
    List<EventServiceIncludeRule> eventServiceIncludeRules;

    public List<EventServiceIncludeRule> getEventServiceIncludeRules() {
        return eventServiceIncludeRules;
    }

    public void setEventServiceIncludeRules(List<EventServiceIncludeRule> eventServiceIncludeRules) {
        this.eventServiceIncludeRules = eventServiceIncludeRules;
    }

    public List<EventServiceExcludeRule> getEventServiceExcludeRules() {
        return eventServiceExcludeRules;
    }

    public void setEventServiceExcludeRules(List<EventServiceExcludeRule> eventServiceExcludeRules) {
        this.eventServiceExcludeRules = eventServiceExcludeRules;
    }

    /**
     * Declared after its accessors; field position does not change how they behave.
     */
    List<EventServiceExcludeRule> eventServiceExcludeRules;
}
