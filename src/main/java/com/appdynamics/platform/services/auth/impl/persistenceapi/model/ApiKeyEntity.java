package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An API key of an account. A key that can expire stops being valid at its expiry date (epoch
 * milliseconds); a disabled key is never valid. Names are unique within an account.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class ApiKeyEntity extends VersionedEntity<UuidEntityId, AccountAndNameNaturalKey> implements Cacheable<UuidEntityId, AccountAndNameNaturalKey>, Searchable<UuidEntityId, AccountAndNameNaturalKey>, PubSubSupport, Auditable {

    @SearchInclude private String name;
    private String key;
    @SearchInclude private String description;
    private long expiryDate;
    private boolean canExpire;
    private boolean enabled;

    @JsonCreator
    public ApiKeyEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name,
                        @JsonProperty("key") String key, @JsonProperty("accountId") UuidEntityId accountId,
                        @JsonProperty("expiryDate") long expiryDate, @JsonProperty("canExpire") boolean canExpire,
                        @JsonProperty("enabled") boolean enabled, @JsonProperty("description") String description) {
        super(id, AuthMetadata.API_KEY_ENTITY_TYPE_ID, accountId);
        this.name = name;
        this.key = key;
        this.expiryDate = expiryDate;
        this.canExpire = canExpire;
        this.enabled = enabled;
        this.description = description;
    }

    @Override
    @JsonIgnore
    public AccountAndNameNaturalKey getNaturalKey() {
        return new AccountAndNameNaturalKey(getAccountId(), name);
    }

    /**
     * Whether the key may be used at the given time (epoch milliseconds): it must be active and
     * enabled, and not past its expiry date when it can expire.
     */
    public boolean isUsableAt(long timeMillis) {
        return isActive() && enabled && (!canExpire || timeMillis < expiryDate);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isCanExpire() {
        return canExpire;
    }

    public void setCanExpire(boolean canExpire) {
        this.canExpire = canExpire;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        if (obj == null || obj.getClass() != ApiKeyEntity.class) {
            return false;
        }
        ApiKeyEntity other = (ApiKeyEntity) obj;
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && Objects.equals(this.name, other.name)
            && Objects.equals(this.key, other.key)
            && Objects.equals(this.description, other.description)
            && this.expiryDate == other.expiryDate
            && this.canExpire == other.canExpire
            && this.enabled == other.enabled;
    }
}
