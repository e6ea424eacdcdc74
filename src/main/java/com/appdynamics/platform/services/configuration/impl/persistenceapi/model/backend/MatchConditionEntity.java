/*
 * One match condition of a backend config rule: a property to test, a match type, a match string,
 * and flags for negation and enablement. Identity is the pair of backendConfigRuleId and id, which
 * equals and hashCode use. isValueEqual compares every field. BackendConfigEntity sorts these by
 * id and then backendConfigRuleId before comparing its lists.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

public class MatchConditionEntity implements Persistable {
    private final UUID backendConfigRuleId;
    private final UUID id;
    private final MatchType matchType;
    private final String propertyToMatch;
    private final boolean isNegativeCase;
    private final boolean isEnabled;
    private final String matchString;

    /**
     * The rule id comes first and the condition's own id second. Both are UUIDs, so swapping them
     * still compiles but changes the condition's identity and sort order.
     */
    public MatchConditionEntity(UUID backendConfigRuleId, UUID id, MatchType matchType,
                                String propertyToMatch, boolean isNegativeCase, boolean isEnabled, String matchString) {
        this.backendConfigRuleId = backendConfigRuleId;
        this.id = id;
        this.matchType = matchType;
        this.propertyToMatch = propertyToMatch;
        this.isNegativeCase = isNegativeCase;
        this.isEnabled = isEnabled;
        this.matchString = matchString;
    }

    public UUID getBackendConfigRuleId() {
        return backendConfigRuleId;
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

    /**
     * Ignores the match settings, so a changed match string or match type on the same ids still
     * counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MatchConditionEntity that = (MatchConditionEntity) o;
        return Objects.equals(backendConfigRuleId, that.backendConfigRuleId) &&
                Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backendConfigRuleId, id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("backendConfigRuleId", backendConfigRuleId)
                .add("id", id)
                .add("matchType", matchType)
                .add("propertyToMatch", propertyToMatch)
                .add("isNegativeCase", isNegativeCase)
                .add("isEnabled", isEnabled)
                .add("matchString", matchString)
                .toString();
    }

    /**
     * matchType is an enum compared with ==. The ids and strings go through Objects.equals, so
     * nulls on both sides match.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        MatchConditionEntity that = (MatchConditionEntity) other;
        return isNegativeCase == that.isNegativeCase &&
                isEnabled == that.isEnabled &&
                Objects.equals(backendConfigRuleId, that.backendConfigRuleId) &&
                Objects.equals(id, that.id) &&
                matchType == that.matchType &&
                Objects.equals(propertyToMatch, that.propertyToMatch) &&
                Objects.equals(matchString, that.matchString);
    }
}
