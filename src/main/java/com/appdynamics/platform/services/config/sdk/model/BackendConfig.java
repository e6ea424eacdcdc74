/*
 * Holds one backend rule in final fields, filled by Jackson through the annotated constructor or
 * by the nested Builder, whose build hands every setting to that same constructor. Because both
 * paths meet there, the match condition and naming config collections are never null in any
 * instance. Getters return fields as stored, and the JSON names they imply match the creator's
 * keys, so a written rule reads back unchanged. Equality and hashing cover all thirteen fields,
 * audit data included, while toString shows only the rule content.
 */
package com.appdynamics.platform.services.config.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

/**
 * Rule discovering and naming backends of one backend type: the backend calls meeting the match
 * conditions are named with the naming configs. Rules of higher priority are applied first.
 */
public class BackendConfig {

    /**
     * Counts in equality and hashing, so two rules alike in all but id are unequal.
     */
    private final UUID id;
    private final Collection<MatchCondition> matchConditions;
    private final Collection<NamingConfig> namingConfigs;
    /**
     * Any int is taken with no range check; a Builder that never sets it gives 0.
     */
    private final int priority;
    private final String backendType;
    private final boolean isEnabled;
    private final boolean isCorrelationEnabled;
    private final String name;
    private final UUID scopeId;
    private final String createdBy;
    private final long createdOnTimeInMilliSeconds;
    private final String modifiedBy;
    private final long modifiedOnTimeInMilliSeconds;

    /**
     * Single constructor behind both Jackson and the Builder; JSON keys "enabled" and
     * "correlationEnabled" feed the flag parameters, and every other key equals its parameter
     * name.
     */
    @JsonCreator
    public BackendConfig(@JsonProperty("id") UUID id,
                         @JsonProperty("matchConditions") Collection<MatchCondition> matchConditions,
                         @JsonProperty("namingConfigs") Collection<NamingConfig> namingConfigs,
                         @JsonProperty("priority") int priority,
                         @JsonProperty("backendType") String backendType,
                         @JsonProperty("enabled") boolean isEnabled,
                         @JsonProperty("correlationEnabled") boolean isCorrelationEnabled,
                         @JsonProperty("name") String name,
                         @JsonProperty("scopeId") UUID scopeId,
                         @JsonProperty("createdBy") String createdBy,
                         @JsonProperty("createdOnTimeInMilliSeconds") long createdOnTimeInMilliSeconds,
                         @JsonProperty("modifiedBy") String modifiedBy,
                         @JsonProperty("modifiedOnTimeInMilliSeconds") long modifiedOnTimeInMilliSeconds) {
        this.id = id;
        // A missing or null collection becomes the shared immutable empty list, e.g. JSON with no
        // matchConditions key yields a rule with zero conditions; a non-null collection is stored
        // as that same object, not copied.
        this.matchConditions = matchConditions == null ? Collections.<MatchCondition>emptyList() : matchConditions;
        this.namingConfigs = namingConfigs == null ? Collections.<NamingConfig>emptyList() : namingConfigs;
        this.priority = priority;
        this.backendType = backendType;
        this.isEnabled = isEnabled;
        this.isCorrelationEnabled = isCorrelationEnabled;
        this.name = name;
        this.scopeId = scopeId;
        this.createdBy = createdBy;
        this.createdOnTimeInMilliSeconds = createdOnTimeInMilliSeconds;
        this.modifiedBy = modifiedBy;
        this.modifiedOnTimeInMilliSeconds = modifiedOnTimeInMilliSeconds;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Returns the stored collection itself, so changes by whoever passed it in show through, and
     * adding to the empty default throws UnsupportedOperationException.
     */
    public Collection<MatchCondition> getMatchConditions() {
        return matchConditions;
    }

    public Collection<NamingConfig> getNamingConfigs() {
        return namingConfigs;
    }

    public int getPriority() {
        return priority;
    }

    public String getBackendType() {
        return backendType;
    }

    /**
     * Jackson names this property "enabled" from the is-getter, the key the constructor reads, so
     * the flag round-trips; isCorrelationEnabled likewise yields "correlationEnabled".
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isCorrelationEnabled() {
        return isCorrelationEnabled;
    }

    public String getName() {
        return name;
    }

    /**
     * The configuration scope the rule belongs to; null for a rule of the whole application.
     */
    public UUID getScopeId() {
        return scopeId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getCreatedOnTimeInMilliSeconds() {
        return createdOnTimeInMilliSeconds;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public long getModifiedOnTimeInMilliSeconds() {
        return modifiedOnTimeInMilliSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Demands the exact runtime class, so a subclass instance never equals a plain rule; null
        // gives false.
        if (o == null || getClass() != o.getClass()) return false;
        BackendConfig that = (BackendConfig) o;
        // Primitives compare first and short-circuit; object fields go through Objects.equals,
        // treating two nulls as equal, and collections use their own equals, so for lists order
        // matters: conditions [a, b] versus [b, a] make unequal rules.
        return priority == that.priority && isEnabled == that.isEnabled && isCorrelationEnabled == that.isCorrelationEnabled
                && createdOnTimeInMilliSeconds == that.createdOnTimeInMilliSeconds
                && modifiedOnTimeInMilliSeconds == that.modifiedOnTimeInMilliSeconds && Objects.equals(id, that.id)
                && Objects.equals(matchConditions, that.matchConditions) && Objects.equals(namingConfigs, that.namingConfigs)
                && Objects.equals(backendType, that.backendType) && Objects.equals(name, that.name)
                && Objects.equals(scopeId, that.scopeId) && Objects.equals(createdBy, that.createdBy)
                && Objects.equals(modifiedBy, that.modifiedBy);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields equals compares, so equal rules always hash alike.
        return Objects.hash(id, matchConditions, namingConfigs, priority, backendType, isEnabled, isCorrelationEnabled,
                name, scopeId, createdBy, createdOnTimeInMilliSeconds, modifiedBy, modifiedOnTimeInMilliSeconds);
    }

    @Override
    public String toString() {
        // Omits createdBy, modifiedBy and both timestamps, so rules differing only in audit data
        // print the same; nested conditions and configs print through their own toString.
        return "BackendConfig{id=" + id + ", name=" + name + ", backendType=" + backendType + ", priority=" + priority
                + ", isEnabled=" + isEnabled + ", isCorrelationEnabled=" + isCorrelationEnabled + ", scopeId=" + scopeId
                + ", matchConditions=" + matchConditions + ", namingConfigs=" + namingConfigs + '}';
    }

    /**
     * Mutable builder whose unset fields stay null, 0 or false; build can run more than once, each
     * call making a fresh rule from the current settings.
     */
    public static class Builder {
        private UUID id;
        private Collection<MatchCondition> matchConditions;
        private Collection<NamingConfig> namingConfigs;
        private int priority;
        private String backendType;
        private boolean isEnabled;
        private boolean isCorrelationEnabled;
        private String name;
        private UUID scopeId;
        private String createdBy;
        /**
         * Supplies the constructor's createdOnTimeInMilliSeconds argument under a shorter name, as
         * modifiedOnMilliSeconds does for its timestamp.
         */
        private long createdOnMilliSeconds;
        private String modifiedBy;
        private long modifiedOnMilliSeconds;

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder matchConditions(Collection<MatchCondition> matchConditions) {
            this.matchConditions = matchConditions;
            return this;
        }

        public Builder namingConfigs(Collection<NamingConfig> namingConfigs) {
            this.namingConfigs = namingConfigs;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder backendType(String backendType) {
            this.backendType = backendType;
            return this;
        }

        public Builder isEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }

        public Builder isCorrelationEnabled(boolean isCorrelationEnabled) {
            this.isCorrelationEnabled = isCorrelationEnabled;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder scopeId(UUID scopeId) {
            this.scopeId = scopeId;
            return this;
        }

        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder createdOnMilliSeconds(long createdOnMilliSeconds) {
            this.createdOnMilliSeconds = createdOnMilliSeconds;
            return this;
        }

        public Builder modifiedBy(String modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        public Builder modifiedOnMilliSeconds(long modifiedOnMilliSeconds) {
            this.modifiedOnMilliSeconds = modifiedOnMilliSeconds;
            return this;
        }

        public BackendConfig build() {
            // Arguments must follow the constructor's order: neighbours such as the String audit
            // fields or the two long timestamps share a type, so a swap compiles yet misplaces
            // values.
            return new BackendConfig(id, matchConditions, namingConfigs, priority, backendType, isEnabled,
                    isCorrelationEnabled, name, scopeId, createdBy, createdOnMilliSeconds, modifiedBy, modifiedOnMilliSeconds);
        }
    }
}
