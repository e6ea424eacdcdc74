/*
 * Models a tier that belongs to one application and one account, as a versioned entity-store
 * record that can be cached, published and searched. Jackson rebuilds an instance through the
 * four-argument constructor and the "@class" property; every field other than id, name,
 * application and account starts at its Java default until a setter fills it. The natural key is
 * rebuilt from applicationId, name and account id on each call, so it follows later setName or
 * setApplicationId calls. isValueEqual is the deep comparison that callers such as the cache
 * round-trip test use, as opposed to the base equals.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
public class TierEntity extends VersionedEntity<UuidEntityId, ApplicationIdScopedNameNaturalKey>
    implements Cacheable<UuidEntityId, ApplicationIdScopedNameNaturalKey>,
        PubSubSupport,
        Searchable<UuidEntityId, ApplicationIdScopedNameNaturalKey>
{
    @SearchInclude
    private String name;

    @SearchInclude
    private TierType type;

    @SearchInclude
    private String description;

    @SearchInclude
    private boolean scalingEnabled;

    @SearchInclude
    private String visualization;

    @SearchInclude
    private long matchPointConfigChangeTimestamp;

    @SearchInclude
    private int discoveredBtLimit;

    @SearchInclude
    private long btTimestampMs;

    @SearchInclude
    private UuidEntityId applicationId;

    /**
     * createdOn is set only through its setter and is not among the fields that isValueEqual
     * compares, so two tiers that differ only in creation time still compare value-equal.
     */
    @SearchInclude
    private long createdOn;

    static {
        // Runs once, when the class is initialised, and only when the JVM has assertions enabled;
        // it checks that the tier type id's string is exactly this class's fully qualified name.
        assert TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString().equals(TierEntity.class.getName());
    }

    /**
     * Jackson creator: the JSON property "accountId" feeds ownerAccountId. Type, description,
     * scaling, visualization, timestamps, the BT limit and createdOn stay null, false or 0 until
     * their setters are called.
     */
    public TierEntity(@JsonProperty("id") UuidEntityId id,
                      @JsonProperty("name") String name,
                      @JsonProperty("applicationId") UuidEntityId applicationId,
                      @JsonProperty("accountId") UuidEntityId ownerAccountId)
    {
        super(id, TopologyMetadata.TIER_ENTITY_TYPE_ID, ownerAccountId);
        this.name = name;
        this.applicationId = applicationId;
    }

    public TierEntity(String name,
                      UuidEntityId applicationId,
                      UuidEntityId ownerAccountId)
    {
        // For callers that have no id yet: it hands the base constructor the id class rather than
        // an id value.
        super(UuidEntityId.class, TopologyMetadata.TIER_ENTITY_TYPE_ID, ownerAccountId);
        this.name = name;
        this.applicationId = applicationId;
    }

    @Override
    @JsonIgnore
    public ApplicationIdScopedNameNaturalKey getNaturalKey() {
        // A new key object is built on every call; for example, after setName("B") the key holds
        // "B" rather than the old name.
        return new ApplicationIdScopedNameNaturalKey(applicationId, name, getAccountId());
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TierType getType() {
        return type;
    }

    public void setType(TierType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScalingEnabled(boolean scalingEnabled) {
        this.scalingEnabled = scalingEnabled;
    }

    public boolean isScalingEnabled() {
        return scalingEnabled;
    }

    public String getVisualization() {
        return visualization;
    }

    public void setVisualization(String visualization) {
        this.visualization = visualization;
    }

    public long getMatchPointConfigChangeTimestamp() {
        return matchPointConfigChangeTimestamp;
    }

    public void setMatchPointConfigChangeTimestamp(long matchPointConfigChangeTimestamp) {
        this.matchPointConfigChangeTimestamp = matchPointConfigChangeTimestamp;
    }

    public int getDiscoveredBtLimit() {
        return discoveredBtLimit;
    }

    public void setDiscoveredBtLimit(int discoveredBtLimit) {
        this.discoveredBtLimit = discoveredBtLimit;
    }

    public long getBtTimestampMs() {
        return btTimestampMs;
    }

    public void setBtTimestampMs(long btTimestampMs) {
        this.btTimestampMs = btTimestampMs;
    }

    public UuidEntityId getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(UuidEntityId applicationId) {
        this.applicationId = applicationId;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public boolean isValueEqual(Persistable obj) {
        // Requires the exact class, so an instance of any subclass never matches, and a null
        // argument falls through to false.
        if ((obj != null) && obj.getClass().equals(TierEntity.class)) {
            TierEntity other = TierEntity.class.cast(obj);

            // Starts from the base equals and then also requires the same version and the same
            // values in each tier field; a version of 10 against 11 is enough to return false.
            return ( equals(other) &&
                    Objects.equals(name, other.name) &&
                    (this.getVersion() == other.getVersion()) &&
                    Objects.equals(applicationId, other.applicationId) &&
                    Objects.equals(type, other.type) &&
                    Objects.equals(description, other.description) &&
                    (this.isScalingEnabled() == other.isScalingEnabled()) &&
                    Objects.equals(visualization, other.visualization) &&
                    (this.getMatchPointConfigChangeTimestamp() == other.getMatchPointConfigChangeTimestamp()) &&
                    (this.getDiscoveredBtLimit() == other.getDiscoveredBtLimit()) &&
                    (this.getBtTimestampMs() == other.getBtTimestampMs()));
        }
        return false;

    }
}
