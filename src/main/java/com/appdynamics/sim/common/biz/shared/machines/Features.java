/*
 * An immutable set of feature names with an optional reason. The four shared empty constants
 * differ only in their reason, and of() creates sets without a reason. Equality compares both
 * parts, so EMPTY_REQUESTED and SIM_UNLICENSED are unequal although both are empty, and of() with
 * no arguments equals none of the four constants.
 */
package com.appdynamics.sim.common.biz.shared.machines;

import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

/**
 * A set of machine agent features (e.g. "sim", "basic"). The empty results that name why no
 * feature is granted carry a reason.
 */
public final class Features {

    public static final Features EMPTY_REQUESTED = new Features(ImmutableSet.<String>of(), "No features requested");
    public static final Features SIM_UNLICENSED = new Features(ImmutableSet.<String>of(), "No license for server visibility");
    public static final Features MA_UNLICENSED = new Features(ImmutableSet.<String>of(), "No license for the machine agent");
    public static final Features UNSUPPORTED = new Features(ImmutableSet.<String>of(), "None of the requested features is supported");

    private final Set<String> features;
    private final String reason;

    private Features(Set<String> features, String reason) {
        this.features = features;
        this.reason = reason;
    }

    public static Features of(String... features) {
        // ImmutableSet.copyOf drops duplicates, so of("sim", "sim") holds one element, and it
        // rejects null elements with a NullPointerException.
        return new Features(ImmutableSet.copyOf(features), null);
    }

    public Set<String> getFeatures() {
        return features;
    }

    /**
     * Always false on the four empty constants.
     */
    public boolean has(String feature) {
        return features.contains(feature);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Features)) return false;
        Features that = (Features) o;
        return features.equals(that.features) && Objects.equals(reason, that.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(features, reason);
    }

    @Override
    public String toString() {
        // For example, of("sim") prints "[sim]" and SIM_UNLICENSED prints "[] (No license for
        // server visibility)".
        return reason == null ? features.toString() : features + " (" + reason + ")";
    }
}
