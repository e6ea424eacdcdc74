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
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A token that was revoked before it expired. It must be rejected until its own expiry; after that
 * the record is useless and may be purged. Times are epoch seconds. The token string is the natural key.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class RevokedTokenEntity extends VersionedEntity<UuidEntityId, NameNaturalKey> implements Cacheable<UuidEntityId, NameNaturalKey>, Auditable {

    private String token;
    private long ttl;
    private long creationTime;

    /**
     * @param ttl          lifetime of the token in seconds
     * @param creationTime when the token was issued, epoch seconds
     */
    @JsonCreator
    public RevokedTokenEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("accountId") UuidEntityId accountId,
                              @JsonProperty("token") String token, @JsonProperty("ttl") long ttl,
                              @JsonProperty("creationTime") long creationTime) {
        super(id, AuthMetadata.REVOKED_TOKEN_ENTITY_TYPE_ID, accountId);
        this.token = token;
        this.ttl = ttl;
        this.creationTime = creationTime;
    }

    @Override
    @JsonIgnore
    public NameNaturalKey getNaturalKey() {
        return new NameNaturalKey(token);
    }

    /**
     * When the revoked token would have expired, epoch seconds.
     */
    @JsonIgnore
    public long getExpiryTime() {
        return creationTime + ttl;
    }

    /**
     * Whether the token has expired at the given time (epoch seconds), so the record can be purged.
     */
    public boolean isExpiredAt(long timeSeconds) {
        return getExpiryTime() < timeSeconds;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        if (obj == null || obj.getClass() != RevokedTokenEntity.class) {
            return false;
        }
        RevokedTokenEntity other = (RevokedTokenEntity) obj;
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && Objects.equals(this.token, other.token)
            && this.ttl == other.ttl
            && this.creationTime == other.creationTime;
    }
}
