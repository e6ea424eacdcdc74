/*
 * Immutable record of one backend configuration for an account: its match conditions, its naming
 * configurations, and its priority, flags, optional scope and audit fields. Instances are made
 * only through the nested Builder. Builder collects fields, and build() passes them to the private
 * constructor, which copies both child collections into immutable lists and wraps the scope in an
 * Optional. equals and hashCode rest on id and accountId alone. isValueEqual compares every field
 * and treats the child collections as unordered by sorting copies before comparing them.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class BackendConfigEntity implements Persistable {
    private final UUID id;
    private final UUID accountId;
    private final String backendType;
    private final String name;
    private final int priority;
    private final boolean isEnabled;
    private final boolean isCorrelationEnabled;
    /**
     * Holds the immutable list copied at construction, so handing it out directly from the getter
     * cannot let callers change the entity.
     */
    private final Collection<MatchConditionEntity> matchConditionEntities;
    private final Collection<NamingConfigEntity> namingConfigEntities;
    /**
     * Never null itself: it is Optional.empty() when the builder's scopeId was null.
     */
    private final Optional<UUID> scopeId;
    private final long createdOnMilliSeconds;
    private final long modifiedOnMilliSeconds;
    private final String modifiedBy;
    private final String createdBy;

    /**
     * Private, so the Builder is the only way to create an instance. Both collections must be
     * non-null and contain no null elements, because Guava's ImmutableList.copyOf throws
     * NullPointerException on nulls. The Builder's empty-list defaults cover collections that were
     * never set.
     */
    private BackendConfigEntity(UUID id, UUID accountId, String backendType, String name, int priority,
                                boolean isEnabled, boolean isCorrelationEnabled,
                                Collection<MatchConditionEntity> matchConditionEntities,
                                Collection<NamingConfigEntity> namingConfigEntities,
                                UUID scopeId, long createdOnMilliSeconds,
                                long modifiedOnMilliSeconds, String modifiedBy, String createdBy) {
        this.id = id;
        this.accountId = accountId;
        this.backendType = backendType;
        this.name = name;
        this.priority = priority;
        this.isEnabled = isEnabled;
        this.isCorrelationEnabled = isCorrelationEnabled;
        // Copying here detaches the entity from the caller's collection, so changes made to that
        // collection after build() do not reach the entity.
        this.matchConditionEntities = ImmutableList.copyOf(matchConditionEntities);
        this.namingConfigEntities = ImmutableList.copyOf(namingConfigEntities);
        // A null scopeId becomes Optional.empty(). Builder.backendConfigEntity turns it back into
        // null, so copying an entity through the builder keeps the absent scope.
        this.scopeId = Optional.ofNullable(scopeId);
        this.createdOnMilliSeconds = createdOnMilliSeconds;
        this.modifiedOnMilliSeconds = modifiedOnMilliSeconds;
        this.modifiedBy = modifiedBy;
        this.createdBy = createdBy;
    }

    /**
     * Returns the immutable copy, and any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public Collection<MatchConditionEntity> getMatchConditionEntities() {
        return this.matchConditionEntities;
    }

    public Collection<NamingConfigEntity> getNamingConfigEntities() {
        return this.namingConfigEntities;
    }

    public UUID getId() {
        return id;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public int getPriority() {
        return priority;
    }

    public String getBackendType() {
        return backendType;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isCorrelationEnabled() {
        return isCorrelationEnabled;
    }

    public String getName() {
        return name;
    }

    public Optional<UUID> getScopeId() {
        return scopeId;
    }

    public long getCreatedOnMilliSeconds() {
        return createdOnMilliSeconds;
    }

    public long getModifiedOnMilliSeconds() {
        return modifiedOnMilliSeconds;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Two entities with the same id and accountId are equal even if every other field differs, so
     * use isValueEqual to detect content changes. hashCode uses the same two fields, which keeps
     * hash-based collections consistent with this method.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackendConfigEntity that = (BackendConfigEntity) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(accountId, that.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, accountId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("matchConditionEntities", matchConditionEntities)
                .add("namingConfigEntities", namingConfigEntities)
                .add("id", id)
                .add("accountId", accountId)
                .add("priority", priority)
                .add("backendType", backendType)
                .add("isEnabled", isEnabled)
                .add("isCorrelationEnabled", isCorrelationEnabled)
                .add("name", name)
                .add("scopeId", scopeId)
                .add("createdOnMilliSeconds", createdOnMilliSeconds)
                .add("modifiedOnMilliSeconds", modifiedOnMilliSeconds)
                .add("modifiedBy", modifiedBy)
                .add("createdBy", createdBy)
                .toString();
    }

    /**
     * Compares field by field, and compares the child collections regardless of order. Each side
     * is sorted into a fresh array by the same keys, then deepEquals walks the arrays pairwise.
     * For example, conditions [B, A] and [A, B] both sort to [A, B] and match, while arrays of
     * different lengths never match. Elements are compared with their own equals, which for the
     * child types here looks only at their ids.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        if (this == other) return true;
        // An exact class match is required rather than instanceof, so only another
        // BackendConfigEntity can pass.
        if (other == null || getClass() != other.getClass()) return false;
        BackendConfigEntity that = (BackendConfigEntity) other;
        return priority == that.priority &&
                isEnabled == that.isEnabled &&
                isCorrelationEnabled == that.isCorrelationEnabled &&
                createdOnMilliSeconds == that.createdOnMilliSeconds &&
                modifiedOnMilliSeconds == that.modifiedOnMilliSeconds &&
                Objects.equals(id, that.id) &&
                Objects.equals(accountId, that.accountId) &&
                Objects.equals(backendType, that.backendType) &&
                Objects.equals(name, that.name) &&
                Objects.equals(scopeId, that.scopeId) &&
                Objects.equals(modifiedBy, that.modifiedBy) &&
                Objects.equals(createdBy, that.createdBy) &&
                Objects.deepEquals(sortMatchCondition(matchConditionEntities), sortMatchCondition(that.matchConditionEntities)) &&
                Objects.deepEquals(sortNamingConfig(namingConfigEntities), sortNamingConfig(that.namingConfigEntities));
    }

    /**
     * Sorts a fresh array from toArray and leaves the immutable list untouched. The order is by
     * id, with backendConfigRuleId breaking ties. Once two elements are compared, a null in either
     * key makes the comparator throw NullPointerException.
     */
    private MatchConditionEntity[] sortMatchCondition(Collection<MatchConditionEntity> matchConditionEntities) {
        MatchConditionEntity[] matchConditions = matchConditionEntities.toArray(new MatchConditionEntity[0]);
        Arrays.sort(matchConditions, 0, matchConditions.length, Comparator.comparing(MatchConditionEntity::getId)
                .thenComparing(MatchConditionEntity::getBackendConfigRuleId));
        return matchConditions;
    }

    /**
     * Follows the same approach as sortMatchCondition, keyed by id and then backendConfigId.
     * Naming entities of different implementing classes are therefore ordered together purely by
     * their UUIDs.
     */
    private NamingConfigEntity[] sortNamingConfig(Collection<NamingConfigEntity> namingConfigEntities) {
        NamingConfigEntity[] namingConfigs = namingConfigEntities.toArray(new NamingConfigEntity[0]);
        Arrays.sort(namingConfigs, 0, namingConfigs.length, Comparator.comparing(NamingConfigEntity::getId)
                .thenComparing(NamingConfigEntity::getBackendConfigId));
        return namingConfigs;
    }

    /**
     * Mutable collector of fields, and every setter returns this for chaining. Unset fields fall
     * back to Java defaults: null references, zero priority and timestamps, and false flags.
     * build() can be called repeatedly, and each call gives an independent entity because the
     * constructor copies the collections.
     */
    public static class Builder {
        /**
         * Starts as an empty list so that build() succeeds when this collection is never set.
         */
        private Collection<MatchConditionEntity> matchConditionEntities = new ArrayList<>();
        private Collection<NamingConfigEntity> namingConfigEntities = new ArrayList<>();
        private UUID id;
        private UUID accountId;
        private int priority;
        private String backendType;
        private boolean isEnabled;
        private boolean isCorrelationEnabled;
        private String name;
        private UUID scopeId;
        private long createdOnMilliSeconds;
        private long modifiedOnMilliSeconds;
        private String modifiedBy;
        private String createdBy;


        /**
         * Seeds every field from an existing entity, so later setter calls override only the
         * fields they touch. The child collections taken here are the entity's own immutable
         * lists. Replace them through the collection setters instead of adding to them.
         */
        public Builder backendConfigEntity(BackendConfigEntity backendConfigEntity) {
            this.accountId = backendConfigEntity.getAccountId();
            this.id = backendConfigEntity.getId();
            this.matchConditionEntities = backendConfigEntity.getMatchConditionEntities();
            this.namingConfigEntities = backendConfigEntity.getNamingConfigEntities();
            this.priority = backendConfigEntity.getPriority();
            this.backendType = backendConfigEntity.getBackendType();
            this.isEnabled = backendConfigEntity.isEnabled();
            this.isCorrelationEnabled = backendConfigEntity.isCorrelationEnabled();
            this.name = backendConfigEntity.getName();
            // Unwraps the Optional back to a nullable UUID, the form the constructor's
            // Optional.ofNullable expects.
            this.scopeId = backendConfigEntity.getScopeId().orElse(null);
            this.createdOnMilliSeconds = backendConfigEntity.getCreatedOnMilliSeconds();
            this.modifiedOnMilliSeconds = backendConfigEntity.getModifiedOnMilliSeconds();
            this.createdBy = backendConfigEntity.getCreatedBy();
            this.modifiedBy = backendConfigEntity.getModifiedBy();
            return this;
        }

        /**
         * Stores the reference, not a copy. The copy is made in build(), so anything added to this
         * collection before build() is included, and passing null makes build() throw.
         */
        public Builder matchConditionEntities(Collection<MatchConditionEntity> matchConditionEntities) {
            this.matchConditionEntities = matchConditionEntities;
            return this;
        }

        public Builder namingConfigEntities(Collection<NamingConfigEntity> namingConfigEntities) {
            this.namingConfigEntities = namingConfigEntities;
            return this;
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder accountId(UUID accountId) {
            this.accountId = accountId;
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

        public Builder isEnabled(boolean enabled) {
            isEnabled = enabled;
            return this;
        }

        public Builder isCorrelationEnabled(boolean correlationEnabled) {
            isCorrelationEnabled = correlationEnabled;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder createdOnMilliSeconds(long createdOnMilliSeconds) {
            this.createdOnMilliSeconds = createdOnMilliSeconds;
            return this;
        }

        public Builder modifiedOnMilliSeconds(long modifiedOnMilliSeconds) {
            this.modifiedOnMilliSeconds = modifiedOnMilliSeconds;
            return this;
        }

        public Builder modifiedBy(String modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder scopeId(UUID scopeId) {
            this.scopeId = scopeId;
            return this;
        }

        /**
         * Creates a new entity from the builder's current state each time it is called.
         */
        public BackendConfigEntity build() {
            return new BackendConfigEntity(id, accountId, backendType, name, priority,
                    isEnabled, isCorrelationEnabled,
                    matchConditionEntities, namingConfigEntities,
                    scopeId, createdOnMilliSeconds, modifiedOnMilliSeconds,
                    modifiedBy, createdBy);

        }
    }
}
