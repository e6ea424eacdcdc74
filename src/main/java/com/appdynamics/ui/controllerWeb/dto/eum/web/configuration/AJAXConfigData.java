/*
 * Holds the AJAX request settings, which add include and exclude lists of event-service rules to
 * the inherited page and iframe settings. The include list is passed through
 * NamingRuleConfigUtil.sortByPriority on every set and every add, and is handed out only as a
 * read-only view. The exclude list is stored and returned exactly as given.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.EventServiceExcludeRule;
import com.appdynamics.ui.api.eum.common.configuration.EventServiceIncludeRule;
import com.appdynamics.ui.api.eum.web.configuration.PagesIFramesConfigData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.eum.impl.common.configuration.NamingRuleConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude=true)
public class AJAXConfigData extends PagesIFramesConfigData{
    List<EventServiceIncludeRule> eventServiceIncludeRules;
    List<EventServiceExcludeRule> eventServiceExcludeRules;
    
    public List<EventServiceIncludeRule> getEventServiceIncludeRules() {
        // Returns null when no include rules exist. Otherwise callers get a read-only view, so
        // they must change the list through the setter or addEventServiceIncludeRule.
        return eventServiceIncludeRules == null ? null : Collections.unmodifiableList(eventServiceIncludeRules);
    }
    public void setEventServiceIncludeRules(List<EventServiceIncludeRule> eventServiceIncludeRules) {
        NamingRuleConfigUtil.sortByPriority(eventServiceIncludeRules);
        // The caller's list itself is kept, not a copy, so later edits to it by the caller show
        // through this object.
        this.eventServiceIncludeRules = eventServiceIncludeRules;
    }
    public void addEventServiceIncludeRule(EventServiceIncludeRule eventServiceIncludeRule) {
        if (this.eventServiceIncludeRules == null) {
            // Created lazily so that rules can be added before the setter is ever called.
            this.eventServiceIncludeRules = new ArrayList<>();
        }
        this.eventServiceIncludeRules.add(eventServiceIncludeRule);
        // Sorted again after each add so that the new rule takes its place among the existing
        // ones.
        NamingRuleConfigUtil.sortByPriority(eventServiceIncludeRules);
    }
    public List<EventServiceExcludeRule> getEventServiceExcludeRules() {
        return eventServiceExcludeRules;
    }
    public void setEventServiceExcludeRules(List<EventServiceExcludeRule> eventServiceExcludeRules) {
        this.eventServiceExcludeRules = eventServiceExcludeRules;
    }
}
