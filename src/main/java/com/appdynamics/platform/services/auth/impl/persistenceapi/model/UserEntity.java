/*
 * Stores an account's user as a versioned, searchable entity: name, display name, email and
 * description are marked for search, alongside a hashed password, preferences, a hidden flag and
 * the security provider. The constructor is package-private; Jackson uses it, and other code goes
 * through a Builder. A Builder wraps either a new user or a field-by-field copy of an existing
 * one. It keeps the provider type and name apart and turns them into a SecurityProvider only in
 * build, which also rejects a missing name and then detaches the builder from the user. The user's
 * own fields have no setters, so after build they change only through another builder copy.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.features.Cacheable;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.features.PubSubSupport;
import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.features.Searchable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A user of an account. Users are built with {@link #newBuilder(UuidEntityId, UuidEntityId)} or
 * copied and changed with {@link #newBuilder(UserEntity)}. The natural key is the account, the
 * name and the security provider type, so the same name can exist once per provider type. Only the
 * hashed password is kept, never the plain one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class UserEntity extends VersionedEntity<UuidEntityId, NameAndSecurityProviderNaturalKey>
        implements Cacheable<UuidEntityId, NameAndSecurityProviderNaturalKey>,
        Searchable<UuidEntityId, NameAndSecurityProviderNaturalKey>, PubSubSupport, Auditable {

    @SearchInclude private String name;
    @SearchInclude private String displayName;
    @SearchInclude private String email;
    @SearchInclude private String description;
    private String hashedPassword;
    private String preferences;
    private boolean hidden;
    /**
     * Default for a user whose JSON lacks a security provider: INTERNAL with no name.
     */
    private SecurityProvider securityProvider = new SecurityProvider(Model.SecurityProviderType.INTERNAL, null);

    /**
     * Package-private, so outside the package users come from a builder or from Jackson.
     */
    @JsonCreator
    UserEntity(@JsonProperty("id") UuidEntityId id, @JsonProperty("accountId") UuidEntityId accountId) {
        super(id, AuthMetadata.USER_ENTITY_TYPE_ID, accountId);
    }

    public static Builder newBuilder(UuidEntityId id, UuidEntityId accountId) {
        return new Builder(new UserEntity(id, accountId));
    }

    /**
     * A builder that starts from a copy of the given user; the user itself is not changed.
     */
    public static Builder newBuilder(UserEntity from) {
        // Copies field by field into a new instance with the same id and account, so builder calls
        // change the copy and never from.
        UserEntity copy = new UserEntity(from.getId(), from.getAccountId());
        copy.name = from.name;
        copy.displayName = from.displayName;
        copy.email = from.email;
        copy.description = from.description;
        copy.hashedPassword = from.hashedPassword;
        copy.preferences = from.preferences;
        copy.hidden = from.hidden;
        // Sharing the reference is fine because SecurityProvider is immutable.
        copy.securityProvider = from.securityProvider;
        copy.setActive(from.isActive());
        copy.setVersion(from.getVersion());
        copy.setModifiedOn(from.getModifiedOn());
        copy.addAllTags(from.getTags());
        return new Builder(copy);
    }

    @Override
    @JsonIgnore
    public NameAndSecurityProviderNaturalKey getNaturalKey() {
        // Only the provider type is passed into the key, not the provider name, so users that
        // differ only in provider name get keys built from the same values.
        return new NameAndSecurityProviderNaturalKey(getAccountId(), name, securityProvider.getType());
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public String getPreferences() {
        return preferences;
    }

    public boolean isHidden() {
        return hidden;
    }

    public SecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    /**
     * The name of the user at its security provider (the provider name of the security provider).
     */
    @JsonIgnore
    public String getProviderUniqueName() {
        // Returns the provider name; the builder's setProviderUniqueName and setProviderName write
        // this same value.
        return securityProvider.getName();
    }

    @Override
    public boolean isValueEqual(Persistable obj) {
        if (obj == null || obj.getClass() != UserEntity.class) {
            return false;
        }
        UserEntity other = (UserEntity) obj;
        // Compares the whole SecurityProvider, so a changed provider name alone makes two users
        // unequal even though their natural keys are built from the same values.
        return this.equals(other)
                && isActive() == other.isActive()
                && getVersion() == other.getVersion()
                && tagsMatch(other)
                && hidden == other.hidden
                && Objects.equals(name, other.name)
                && Objects.equals(displayName, other.displayName)
                && Objects.equals(email, other.email)
                && Objects.equals(description, other.description)
                && Objects.equals(hashedPassword, other.hashedPassword)
                && Objects.equals(preferences, other.preferences)
                && Objects.equals(securityProvider, other.securityProvider);
    }

    /**
     * Sets the fields of a user under construction. {@link #build()} checks that a name was given
     * and hands the user out; the builder must not be used afterwards.
     */
    public static final class Builder {
        private UserEntity user;
        /**
         * Held apart from the user until build, so type and name can be set in any order and the
         * default or copied provider is replaced in one step.
         */
        private Model.SecurityProviderType providerType;
        private String providerName;

        private Builder(UserEntity user) {
            this.user = user;
            // Seeded from the wrapped user, so a copying builder keeps the old provider unless a
            // setter changes it.
            this.providerType = user.securityProvider.getType();
            this.providerName = user.securityProvider.getName();
        }

        /**
         * Every builder method passes through here, so any call after build throws
         * IllegalStateException.
         */
        private UserEntity user() {
            if (user == null) {
                throw new IllegalStateException("build() was already called");
            }
            return user;
        }

        public Builder setVersion(long version) {
            user().setVersion(version);
            return this;
        }

        public Builder setModifiedOn(long modifiedOn) {
            user().setModifiedOn(modifiedOn);
            return this;
        }

        public Builder setActive(boolean active) {
            user().setActive(active);
            return this;
        }

        public Builder setName(String name) {
            user().name = name;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            user().displayName = displayName;
            return this;
        }

        public Builder setEmail(String email) {
            user().email = email;
            return this;
        }

        public Builder setDescription(String description) {
            user().description = description;
            return this;
        }

        public Builder setHashedPassword(String hashedPassword) {
            user().hashedPassword = hashedPassword;
            return this;
        }

        public Builder setPreferences(String preferences) {
            user().preferences = preferences;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            user().hidden = hidden;
            return this;
        }

        public Builder setSecurityProviderType(Model.SecurityProviderType type) {
            // Called only for its check; the type itself is applied in build.
            user();
            this.providerType = type;
            return this;
        }

        public Builder setProviderName(String providerName) {
            user();
            this.providerName = providerName;
            return this;
        }

        public Builder setProviderUniqueName(String providerUniqueName) {
            return setProviderName(providerUniqueName);
        }

        public Builder addTag(Tag tag) {
            user().addTag(tag);
            return this;
        }

        public UserEntity build() {
            UserEntity result = user();
            // A null or empty name throws, while a blank name such as " " passes. If this throws,
            // user is still set, so the caller can set a name and call build again.
            if (result.name == null || result.name.isEmpty()) {
                throw new IllegalStateException("a user needs a name");
            }
            // A null providerType becomes INTERNAL inside SecurityProvider. For example,
            // setSecurityProviderType(null) with providerName "x" yields type INTERNAL and name
            // "x".
            result.securityProvider = new SecurityProvider(providerType, providerName);
            // Drops the reference so that later builder calls cannot change the returned user.
            user = null;
            return result;
        }
    }
}
