/*
 * Groups translated protobuf rules into three buckets: a list of ATD rules, plus custom and
 * exclude rules held in maps keyed by a Long. The add methods ignore null rules, and a repeated
 * key replaces the earlier rule. The getters hand out the live collections, so a caller's changes
 * alter this container. getAllRules flattens everything into a new list in the order ATD, custom,
 * exclude. Within the two maps, the order follows HashMap iteration, not insertion.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Container to hold the various rules
 */
public class MappedRules
{
    private Collection<Config.Rule> atdRules = new ArrayList<Config.Rule>();
    private Map<Long, Config.Rule> customRules = new HashMap<Long, Config.Rule>();
    private Map<Long, Config.Rule> excludeRules = new HashMap<Long, Config.Rule>();

    public Collection<Config.Rule> getATDRules()
    {
        return atdRules;
    }

    public Map<Long, Config.Rule> getCustomRules()
    {
        return customRules;
    }

    public Map<Long, Config.Rule> getExcludeRules()
    {
        return excludeRules;
    }

    public void addATDRule(Config.Rule rule)
    {
        if (rule != null) {
            atdRules.add(rule);
        }
    }

    public void addCustomRule(Long type, Config.Rule rule)
    {
        if (rule != null) {
            customRules.put(type, rule);
        }
    }

    public void addExcludeRule(Long type, Config.Rule rule)
    {
        if (rule != null) {
            excludeRules.put(type, rule);
        }
    }

    public boolean isEmpty()
    {
        return (atdRules.isEmpty() && customRules.isEmpty() && excludeRules.isEmpty());
    }

    public Collection<Config.Rule> getAllRules()
    {
        // A fresh list is built, so edits to the result do not reach the buckets.
        Collection<Config.Rule> result = new LinkedList<Config.Rule>();
        result.addAll(atdRules);
        result.addAll(customRules.values());
        result.addAll(excludeRules.values());
        return result;
    }

}
