/*
 * Value object for one test of a rule, built only through the Jackson creator with final fields
 * and no defaulting, so a missing matchType, property or match string stays null. Equality and
 * hashing span all six fields, id and enabled flag included, so two conditions making the same
 * test under different ids are unequal.
 */
package com.appdynamics.platform.services.config.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * Condition a backend call must meet for a backend config to apply: the property compared with the
 * match string, optionally negated.
 */
public class MatchCondition {

    private final UUID id;
    private final MatchType matchType;
    private final String propertyToMatch;
    /**
     * Read from the JSON key "negativeCase", which is also the name Jackson derives from the
     * isNegativeCase getter, so the flag round-trips.
     */
    private final boolean isNegativeCase;
    private final boolean isEnabled;
    private final String matchString;

    @JsonCreator
    public MatchCondition(@JsonProperty("id") UUID id,
                          @JsonProperty("matchType") MatchType matchType,
                          @JsonProperty("propertyToMatch") String propertyToMatch,
                          @JsonProperty("negativeCase") boolean isNegativeCase,
                          @JsonProperty("enabled") boolean isEnabled,
                          @JsonProperty("matchString") String matchString) {
        this.id = id;
        this.matchType = matchType;
        this.propertyToMatch = propertyToMatch;
        this.isNegativeCase = isNegativeCase;
        this.isEnabled = isEnabled;
        this.matchString = matchString;
    }

    public UUID getId() {
        return id;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public String getPropertyToMatch() {
        return propertyToMatch;
    }

    public boolean isNegativeCase() {
        return isNegativeCase;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getMatchString() {
        return matchString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check; a null or foreign object gives false before the cast.
        if (o == null || getClass() != o.getClass()) return false;
        MatchCondition that = (MatchCondition) o;
        // matchType is an enum, so == compares it correctly and also copes with null on either
        // side.
        return isNegativeCase == that.isNegativeCase && isEnabled == that.isEnabled && Objects.equals(id, that.id)
                && matchType == that.matchType && Objects.equals(propertyToMatch, that.propertyToMatch)
                && Objects.equals(matchString, that.matchString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, matchType, propertyToMatch, isNegativeCase, isEnabled, matchString);
    }

    @Override
    public String toString() {
        // Prints all six fields, so logged conditions can be told apart by any of them.
        return "MatchCondition{id=" + id + ", matchType=" + matchType + ", propertyToMatch=" + propertyToMatch
                + ", isNegativeCase=" + isNegativeCase + ", isEnabled=" + isEnabled + ", matchString=" + matchString + '}';
    }
}
