/*
 * Holds one API client record of an account: its name, description, secret, a default token TTL,
 * and the last temporary token with its TTL and creation stamp. The only constructor is the
 * JsonCreator one, so callers and Jackson alike must supply the id, name and owning account. All
 * other fields start as null or 0 and are set through setters. The natural key pairs the owning
 * account with the name, and isValueEqual compares every field, tags included.
 */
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
 * An API client of an account: a named client with a secret that exchanges it for access tokens.
 * The temporary token fields hold the last token issued and its lifetime; the default token TTL
 * applies to tokens issued without an explicit lifetime. Names are unique within an account.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class ApiClientEntity extends VersionedEntity<UuidEntityId, AccountAndNameNaturalKey> implements Cacheable<UuidEntityId, AccountAndNameNaturalKey>, Searchable<UuidEntityId, AccountAndNameNaturalKey>, PubSubSupport, Auditable {

    @SearchInclude private String name;
    @SearchInclude private String description;
    private String secret;
    /**
     * This and the other long fields are primitives, so an unset value reads as 0 rather than
     * null.
     */
    private long defaultTokenTtl;
    private String temporaryToken;
    private long temporaryTokenTtl;
    private long tokenCreationTimeStamp;

    /**
     * With no constructor that creates an id, even a new client must be given its id here. The
     * entity type id constant marks it as an API client.
     */
    @JsonCreator
    public ApiClientEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("name") String name,
                           @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, AuthMetadata.API_CLIENT_ENTITY_TYPE_ID, accountId);
        this.name = name;
    }

    /**
     * Built from getAccountId() and the current name on each call, so the same name may exist once
     * in each account.
     */
    @Override
    @JsonIgnore
    public AccountAndNameNaturalKey getNaturalKey() {
        return new AccountAndNameNaturalKey(getAccountId(), name);
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming changes the natural key returned by getNaturalKey.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getDefaultTokenTtl() {
        return defaultTokenTtl;
    }

    public void setDefaultTokenTtl(long defaultTokenTtl) {
        this.defaultTokenTtl = defaultTokenTtl;
    }

    public String getTemporaryToken() {
        return temporaryToken;
    }

    public void setTemporaryToken(String temporaryToken) {
        this.temporaryToken = temporaryToken;
    }

    public long getTemporaryTokenTtl() {
        return temporaryTokenTtl;
    }

    public void setTemporaryTokenTtl(long temporaryTokenTtl) {
        this.temporaryTokenTtl = temporaryTokenTtl;
    }

    public long getTokenCreationTimeStamp() {
        return tokenCreationTimeStamp;
    }

    public void setTokenCreationTimeStamp(long tokenCreationTimeStamp) {
        this.tokenCreationTimeStamp = tokenCreationTimeStamp;
    }


    /**
     * Same class, same reference, and equal values in every field, the active flag, the version and the tags.
     * The modification time is not compared, since storing an entity touches it.
     */
    @Override
    public boolean isValueEqual(Persistable obj) {
        // Requires the exact class, so a subclass instance never matches; a null argument returns
        // false.
        if (obj == null || obj.getClass() != ApiClientEntity.class) {
            return false;
        }
        ApiClientEntity other = (ApiClientEntity) obj;
        // The long fields are compared with == as primitives, so 0 on both sides counts as equal.
        // For example, two copies that differ only in tokenCreationTimeStamp return false at the
        // last comparison.
        return this.equals(other)
            && this.isActive() == other.isActive()
            && this.getVersion() == other.getVersion()
            && tagsMatch(other)
            && Objects.equals(this.name, other.name)
            && Objects.equals(this.description, other.description)
            && Objects.equals(this.secret, other.secret)
            && this.defaultTokenTtl == other.defaultTokenTtl
            && Objects.equals(this.temporaryToken, other.temporaryToken)
            && this.temporaryTokenTtl == other.temporaryTokenTtl
            && this.tokenCreationTimeStamp == other.tokenCreationTimeStamp;
    }
}
