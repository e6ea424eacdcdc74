/*
 * Converts the auth entities (API keys, API clients, users and revoked tokens) to protobuf DTOs
 * and back through overloaded static convert methods. Entity-to-DTO methods build the object
 * reference with toObjectReference and copy fields, guarding the nullable ones because protobuf
 * builder setters reject null. DTO-to-entity methods take a reference (the DTO's own, or one
 * passed in), read the id through idOf and the account through accountIdOf, and settle the version
 * through versionOf. The class holds no state and cannot be instantiated.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts the auth persistence entities to their protobuf DTOs and back.
 *
 * <p>The conversions are lossless for the fields both sides have: a DTO converted to an entity and
 * back equals the original, and so does an entity converted to a DTO and back. To keep that true,
 * optional DTO fields are only set for values the entity actually has (a null string stays unset,
 * and a version of 0 means "no version"). The entity id and account id come from the object
 * reference: the one passed in, or the DTO's own.
 */
public final class AuthEntityToDtoMapper {

    private AuthEntityToDtoMapper() {
    }

    // ---------------------------------------------------------------- references

    /**
     * The object reference of an entity: id, type and account (the version is carried by the DTO).
     */
    public static CommonModel.ObjectReference toObjectReference(Entity<UuidEntityId, ?> entity) {
        // No version is set on the reference here, so when the DTO is read back, versionOf relies
        // on the DTO's own version field alone and yields 0 when that field is absent.
        CommonModel.ObjectReference.Builder builder = CommonModel.ObjectReference.newBuilder()
                .setId(entity.getId().getIdString())
                .setType(entity.getTypeId().getIdString());
        // An entity without an account gets a reference without an account id, which accountIdOf
        // turns back into a null account, so the round trip keeps the null.
        if (entity.getAccountId() != null) {
            builder.setAccountId(entity.getAccountId().getIdString());
        }
        return builder.build();
    }

    private static UuidEntityId idOf(CommonModel.ObjectReference reference) {
        // Protobuf getters return a default instance rather than null for an absent message, so a
        // DTO with no object reference still reaches the hasId check and is rejected here with
        // IllegalArgumentException.
        if (reference == null || !reference.hasId()) {
            throw new IllegalArgumentException("The object reference has no id");
        }
        return new UuidEntityId(reference.getId());
    }

    private static UuidEntityId accountIdOf(CommonModel.ObjectReference reference) {
        // An empty account id string counts as no account, so both an unset field and an empty one
        // give a null account id.
        return reference.hasAccountId() && !reference.getAccountId().isEmpty()
                ? new UuidEntityId(reference.getAccountId()) : null;
    }

    // ---------------------------------------------------------------- api keys

    public static Model.ApiKey convert(ApiKeyEntity entity) {
        // Name and key are set without a guard, so an entity with a null name or key makes the
        // protobuf builder throw NullPointerException; the expiry date and the flags are
        // primitives and are copied as they are.
        Model.ApiKey.Builder builder = Model.ApiKey.newBuilder()
                .setObjectReference(toObjectReference(entity))
                .setName(entity.getName())
                .setKey(entity.getKey())
                .setCanExpire(entity.isCanExpire())
                .setIsEnabled(entity.isEnabled())
                .setExpiryDate(entity.getExpiryDate())
                .setActive(entity.isActive());
        if (entity.getDescription() != null) {
            builder.setDescription(entity.getDescription());
        }
        // Version 0 is left unset so that the reverse conversion sees no version, falls through
        // the version-less reference and gets 0 back. An entity at version 0 therefore maps to a
        // DTO without a version and back to version 0.
        if (entity.getVersion() != 0) {
            builder.setVersion(entity.getVersion());
        }
        return builder.build();
    }

    public static ApiKeyEntity convert(Model.ApiKey dto) {
        return convert(dto.getObjectReference(), dto);
    }

    public static ApiKeyEntity convert(CommonModel.ObjectReference reference, Model.ApiKey dto) {
        // The description goes back to null when the DTO lacks it, mirroring the null guard in the
        // opposite conversion.
        ApiKeyEntity entity = new ApiKeyEntity(idOf(reference), dto.getName(), dto.getKey(), accountIdOf(reference),
                dto.getExpiryDate(), dto.getCanExpire(), dto.getIsEnabled(),
                dto.hasDescription() ? dto.getDescription() : null);
        // Active and version are not constructor arguments, so they are applied after
        // construction.
        entity.setActive(dto.getActive());
        entity.setVersion(versionOf(reference, dto.hasVersion(), dto.getVersion()));
        return entity;
    }

    // ---------------------------------------------------------------- api clients

    public static Model.ApiClient convert(ApiClientEntity entity) {
        // The TTLs and the token creation timestamp are primitives and are copied directly;
        // secret, description and temporary token are nullable strings and are set only when
        // present.
        Model.ApiClient.Builder builder = Model.ApiClient.newBuilder()
                .setObjectReference(toObjectReference(entity))
                .setName(entity.getName())
                .setActive(entity.isActive())
                .setDefaultTokenTtl(entity.getDefaultTokenTtl())
                .setTemporaryTokenTtl(entity.getTemporaryTokenTtl())
                .setTokenCreationTimeStamp(entity.getTokenCreationTimeStamp());
        if (entity.getSecret() != null) {
            builder.setSecret(entity.getSecret());
        }
        if (entity.getDescription() != null) {
            builder.setDescription(entity.getDescription());
        }
        if (entity.getTemporaryToken() != null) {
            builder.setTemporaryToken(entity.getTemporaryToken());
        }
        if (entity.getVersion() != 0) {
            builder.setVersion(entity.getVersion());
        }
        return builder.build();
    }

    public static ApiClientEntity convert(Model.ApiClient dto) {
        return convert(dto.getObjectReference(), dto);
    }

    public static ApiClientEntity convert(CommonModel.ObjectReference reference, Model.ApiClient dto) {
        ApiClientEntity entity = new ApiClientEntity(idOf(reference), dto.getName(), accountIdOf(reference));
        // Secret, description and temporary token become null when the DTO leaves them unset,
        // matching the guards in the entity-to-DTO direction.
        entity.setSecret(dto.hasSecret() ? dto.getSecret() : null);
        entity.setDescription(dto.hasDescription() ? dto.getDescription() : null);
        entity.setActive(dto.getActive());
        entity.setDefaultTokenTtl(dto.getDefaultTokenTtl());
        entity.setTemporaryToken(dto.hasTemporaryToken() ? dto.getTemporaryToken() : null);
        entity.setTemporaryTokenTtl(dto.getTemporaryTokenTtl());
        entity.setTokenCreationTimeStamp(dto.getTokenCreationTimeStamp());
        entity.setVersion(versionOf(reference, dto.hasVersion(), dto.getVersion()));
        return entity;
    }

    // ---------------------------------------------------------------- users

    /**
     * The DTO carries the hashed password, never a plain one.
     */
    public static Model.User convert(UserEntity entity) {
        // Unlike the other entity conversions, this one sets the version even when it is 0.
        // getSecurityProvider() is dereferenced without a guard, so a user entity needs a security
        // provider, and a null name makes the builder throw.
        Model.User.Builder builder = Model.User.newBuilder()
                .setObjectReference(toObjectReference(entity))
                .setName(entity.getName())
                .setActive(entity.isActive())
                .setHidden(entity.isHidden())
                .setVersion(entity.getVersion())
                .setSecurityProviderType(entity.getSecurityProvider().getType());
        if (entity.getDisplayName() != null) {
            builder.setDisplayName(entity.getDisplayName());
        }
        if (entity.getEmail() != null) {
            builder.setEmail(entity.getEmail());
        }
        if (entity.getDescription() != null) {
            builder.setDescription(entity.getDescription());
        }
        if (entity.getHashedPassword() != null) {
            builder.setHashedPassword(entity.getHashedPassword());
        }
        if (entity.getPreferences() != null) {
            builder.setPreferences(entity.getPreferences());
        }
        // The provider name is optional inside the security provider, so it gets the same null
        // guard as the user's own optional fields.
        if (entity.getSecurityProvider().getName() != null) {
            builder.setProviderName(entity.getSecurityProvider().getName());
        }
        if (entity.getProviderUniqueName() != null) {
            builder.setProviderUniqueName(entity.getProviderUniqueName());
        }
        return builder.build();
    }

    public static UserEntity convert(Model.User dto) {
        return convert(dto.getObjectReference(), dto);
    }

    /**
     * A plain password in the DTO is hashed (PBKDF2); otherwise a hashed password in the DTO is
     * taken over as is.
     */
    public static UserEntity convert(CommonModel.ObjectReference reference, Model.User dto) {
        // A DTO without a security provider type gets INTERNAL, so callers that never set the type
        // produce internal users.
        UserEntity.Builder builder = UserEntity.newBuilder(idOf(reference), accountIdOf(reference))
                .setName(dto.getName())
                .setActive(dto.getActive())
                .setHidden(dto.getHidden())
                .setVersion(versionOf(reference, dto.hasVersion(), dto.getVersion()))
                .setSecurityProviderType(dto.hasSecurityProviderType() ? dto.getSecurityProviderType()
                        : Model.SecurityProviderType.INTERNAL);
        if (dto.hasDisplayName()) {
            builder.setDisplayName(dto.getDisplayName());
        }
        if (dto.hasEmail()) {
            builder.setEmail(dto.getEmail());
        }
        if (dto.hasDescription()) {
            builder.setDescription(dto.getDescription());
        }
        if (dto.hasPreferences()) {
            builder.setPreferences(dto.getPreferences());
        }
        if (dto.hasProviderName()) {
            builder.setProviderName(dto.getProviderName());
        }
        if (dto.hasProviderUniqueName()) {
            builder.setProviderUniqueName(dto.getProviderUniqueName());
        }
        // A non-empty plain password wins over a hashed password in the same DTO. When both are
        // set, the entity gets a fresh PBKDF2 hash of the plain password and the given hash is
        // dropped. An empty password string counts as absent, so the DTO's hashed password is used
        // if it has one, and with neither no hashed password is set on the builder.
        if (StringUtils.isNotEmpty(dto.getPassword())) {
            builder.setHashedPassword(PasswordHashingUtil.hashPassword(dto.getPassword(),
                    IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
        } else if (dto.hasHashedPassword()) {
            builder.setHashedPassword(dto.getHashedPassword());
        }
        return builder.build();
    }

    // ---------------------------------------------------------------- revoked tokens

    /**
     * The DTO carries the expiry time (epoch seconds) only.
     */
    public static Model.RevokedToken convert(RevokedTokenEntity entity) {
        // Token and expiry time are set without a guard, so a null token makes the protobuf
        // builder throw NullPointerException.
        Model.RevokedToken.Builder builder = Model.RevokedToken.newBuilder()
                .setObjectReference(toObjectReference(entity))
                .setToken(entity.getToken())
                .setExpiryDate(entity.getExpiryTime());
        if (entity.getVersion() != 0) {
            builder.setVersion(entity.getVersion());
        }
        return builder.build();
    }

    /**
     * The DTO has no creation time, so the entity gets a TTL of 0 and the expiry time as its
     * creation time; its expiry time is the DTO's.
     */
    public static RevokedTokenEntity convert(CommonModel.ObjectReference reference, Model.RevokedToken dto) {
        RevokedTokenEntity entity = new RevokedTokenEntity(idOf(reference), accountIdOf(reference), dto.getToken(),
                0L, dto.getExpiryDate());
        entity.setVersion(versionOf(reference, dto.hasVersion(), dto.getVersion()));
        return entity;
    }

    /**
     * The DTO's version takes precedence over the reference's. For example, a DTO without a
     * version and a reference at version 7 give 7, a DTO at version 3 with a reference at 7 gives
     * 3, and neither gives 0.
     */
    private static long versionOf(CommonModel.ObjectReference reference, boolean dtoHasVersion, long dtoVersion) {
        if (dtoHasVersion) {
            return dtoVersion;
        }
        return reference.hasVersion() ? reference.getVersion() : 0L;
    }
}
