package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;

/**
 * The same rule might apply to two or more tiers, so the result of translating it belongs to several scopes, one
 * scope for each tier. This class captures one of those scopes, and the rules that were translated for it.
 */
public class ScopeAndRules {
    private Config.Scope scope;
    private MappedRules rules;

    /**
     * Both values are stored by reference, with no checks, so either one may be null.
     */
    public ScopeAndRules(Config.Scope scope, MappedRules rules) {
        this.scope = scope;
        this.rules = rules;
    }

    public Config.Scope getScope() {
        return scope;
    }

    public MappedRules getRules() {
        return rules;
    }
}
