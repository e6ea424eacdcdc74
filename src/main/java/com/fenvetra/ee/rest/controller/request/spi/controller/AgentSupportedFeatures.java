/*
 * Wraps the feature names an agent reports and answers membership questions, with one named
 * shortcut per feature constant. The set is fixed at construction: it is copied in and handed out
 * only as a read-only view.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The optional features an agent reports it supports.
 */
public class AgentSupportedFeatures implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String TRANSACTION_MATCH_POINT_CONFIG_V2 = "transaction-match-point-config-v2";
    public static final String BACKEND_CONFIG_V2 = "backend-config-v2";
    public static final String AGENTLESS_ANALYTICS = "agentless-analytics";
    public static final String AUTO_DATA_COLLECTION = "auto-data-collection";
    public static final String ANALYTICS_BT_TYPE_CONVERSION = "analytics-bt-type-conversion";

    private final Set<String> features;

    public AgentSupportedFeatures(Set<String> features)
    {
        // Null becomes the empty set, so every supports check returns false. Otherwise the set is
        // copied, so later changes to the caller's set don't show here.
        this.features = features == null ? Collections.<String>emptySet() : new HashSet<>(features);
    }

    public boolean supports(String feature)
    {
        // Exact, case-sensitive match: "Backend-Config-V2" does not match BACKEND_CONFIG_V2.
        return features.contains(feature);
    }

    public boolean supportsTransactionMatchPointConfigV2()
    {
        return supports(TRANSACTION_MATCH_POINT_CONFIG_V2);
    }

    public boolean supportsBackendConfigV2()
    {
        return supports(BACKEND_CONFIG_V2);
    }

    public boolean supportsAgentlessAnalytics()
    {
        return supports(AGENTLESS_ANALYTICS);
    }

    public boolean supportsAutoDataCollection()
    {
        return supports(AUTO_DATA_COLLECTION);
    }

    public boolean supportsAnalyticsBtTypeConversion()
    {
        return supports(ANALYTICS_BT_TYPE_CONVERSION);
    }

    public Set<String> getFeatures()
    {
        // Callers get a view that throws on modification.
        return Collections.unmodifiableSet(features);
    }
}
