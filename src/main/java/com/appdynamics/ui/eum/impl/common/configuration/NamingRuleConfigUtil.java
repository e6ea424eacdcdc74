package com.appdynamics.ui.eum.impl.common.configuration;

import com.appdynamics.ui.api.eum.common.configuration.IncludeRule;
import com.appdynamics.ui.api.eum.common.configuration.NamingRuleConfigBase;
import com.appdynamics.ui.api.eum.common.configuration.URLMatchRuleBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the custom naming include rules of a naming configuration ordered by priority, lowest
 * first, so the rules are evaluated and shown in priority order.
 */
public final class NamingRuleConfigUtil {

    private static final Comparator<URLMatchRuleBase> BY_PRIORITY = new Comparator<URLMatchRuleBase>() {
        @Override
        public int compare(URLMatchRuleBase first, URLMatchRuleBase second) {
            return Integer.compare(first.getPriority(), second.getPriority());
        }
    };

    private NamingRuleConfigUtil() {
    }

    /**
     * The include rules of the configuration in priority order; an empty list when none are set.
     */
    public static List<IncludeRule> getCustomNamingIncludeRules(NamingRuleConfigBase config) {
        List<IncludeRule> includeRules = config.getCustomNamingIncludeRules();
        if (includeRules == null) {
            return new ArrayList<IncludeRule>();
        }
        sortByPriority(includeRules);
        return includeRules;
    }

    /**
     * Sorts the given rules by priority and stores them in the configuration.
     */
    public static void setCustomNamingIncludeRules(NamingRuleConfigBase config, List<IncludeRule> includeRules) {
        sortByPriority(includeRules);
        config.setCustomNamingIncludeRules(includeRules);
    }

    /**
     * Adds the rule at its priority position.
     */
    public static void addIncludeRule(NamingRuleConfigBase config, IncludeRule includeRule) {
        List<IncludeRule> includeRules = config.getCustomNamingIncludeRules();
        if (includeRules == null) {
            includeRules = new ArrayList<IncludeRule>();
            config.setCustomNamingIncludeRules(includeRules);
        }
        includeRules.add(includeRule);
        sortByPriority(includeRules);
    }

    /**
     * Sorts the rules in place by priority, lowest first; rules of equal priority keep their
     * order. A null list is left alone.
     */
    public static void sortByPriority(List<? extends URLMatchRuleBase> rules) {
        if (rules != null) {
            Collections.sort(rules, BY_PRIORITY);
        }
    }
}
