/*
 * Checks that AuthEntityToDtoMapper copies fields correctly in both directions for users, API keys
 * and API clients. Each entity-to-dto test builds an entity with an id, calls the single-argument
 * convert, and compares the dto's getters with the entity's. Each dto-to-entity test builds an
 * ObjectReference holding the id, the account and the entity type id, attaches it to a dto
 * builder, then converts with either convert(reference, dto) or convert(dto) alone. The "NoRef"
 * variants show that the dto's own object reference is enough to rebuild the entity id.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.testng.Assert;
import org.testng.annotations.Test;

public class AuthEntityToDtoMapperTest {
    /**
     * Fixed account id used as the owning account for every entity and every ObjectReference in
     * these tests, so a reference's account id always matches the one the entities are built with.
     */
    static final UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    @Test
    public void testUserEntityToDtoMapping() {
        // A fresh random id per test keeps the id assertions from passing by coincidence with a
        // value left by another test.
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The builder takes the entity id and the owning account up front; the remaining fields
        // are set one by one before build().
        UserEntity.Builder userBuilder = UserEntity.newBuilder(entityId, SYSTEM_ACCOUNT_UUID);
        userBuilder.setVersion(1);
        userBuilder.setName("name");
        userBuilder.setDisplayName("displayName");
        userBuilder.setEmail("email");
        userBuilder.setHashedPassword("password");
        userBuilder.setActive(true);
        userBuilder.setSecurityProviderType(Model.SecurityProviderType.INTERNAL);
        userBuilder.setPreferences("preferences");
        userBuilder.setProviderName("providerName");
        userBuilder.setHidden(false);
        // Build the entity
        UserEntity userEntity = userBuilder.build();
        // Overload resolution on the UserEntity argument picks the entity-to-dto direction of
        // convert.
        Model.User dto = AuthEntityToDtoMapper.convert(userEntity);
        Assert.assertNotNull(dto);
        // The type id and entity reference are read from the entity itself; these two checks
        // confirm that the builder fills them from the arguments given to newBuilder.
        Assert.assertEquals(AuthMetadata.USER_ENTITY_TYPE_ID, userEntity.getTypeId());
        Assert.assertEquals(entityId, userEntity.getEntityReference().getId());
        Assert.assertEquals(dto.getVersion(), userEntity.getVersion());
        Assert.assertEquals(dto.getName(), userEntity.getName());
        Assert.assertEquals(dto.getDisplayName(), userEntity.getDisplayName());
        Assert.assertEquals(dto.getEmail(), userEntity.getEmail());
        Assert.assertEquals(dto.getHashedPassword(), userEntity.getHashedPassword());
        Assert.assertEquals(dto.getActive(), userEntity.isActive());
        Assert.assertEquals(dto.getHidden(), userEntity.isHidden());
        Assert.assertEquals(dto.getPreferences(), userEntity.getPreferences());
        // On the entity, the provider type and provider name sit together under
        // getSecurityProvider(), while the dto keeps them as two flat fields.
        Assert.assertEquals(dto.getSecurityProviderType(), userEntity.getSecurityProvider().getType());
        Assert.assertEquals(dto.getProviderName(), userEntity.getSecurityProvider().getName());
    }

    @Test
    public void testUserDtoToEntityMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The reference carries the id, the account and the USER type id as strings;
        // convert(reference, dto) uses it to form the entity's identity.
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.USER_ENTITY_TYPE_ID.getIdString())
                .build();
        // setVersion(2) is overwritten by setVersion(1) on the next line, because a later set on
        // the same builder field replaces the earlier value, so the dto's version is 1.
        Model.User.Builder builder = Model.User.newBuilder().setObjectReference(reference).setVersion(2);
        builder.setVersion(1);
        builder.setName("name");
        builder.setDisplayName("displayName");
        builder.setEmail("email");
        // The dto carries a plain password through setPassword, unlike the entity test above,
        // which sets a hashed password directly.
        builder.setPassword("password");
        builder.setActive(true);
        builder.setSecurityProviderType(Model.SecurityProviderType.INTERNAL);
        builder.setPreferences("preferences");
        builder.setHidden(false);

        Model.User dto = builder.build();
        // The two-argument convert goes from dto to entity, with the identity taken from the
        // separate reference.
        UserEntity entity = AuthEntityToDtoMapper.convert(reference, dto);
        Assert.assertNotNull(dto);
        // The entity's id string must equal the id placed in the reference, which shows that the
        // UUID round-trips through its string form.
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getVersion(), entity.getVersion());
        Assert.assertEquals(dto.getVersion(), entity.getVersion());
        Assert.assertEquals(dto.getName(), entity.getName());
        Assert.assertEquals(dto.getDisplayName(), entity.getDisplayName());
        Assert.assertEquals(dto.getEmail(), entity.getEmail());
        // The entity stores a hash that the mapping derives from the plain password, so this
        // checks only that a hash is present, not its value.
        Assert.assertTrue(StringUtils.isNotEmpty(entity.getHashedPassword()));
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getHidden(), entity.isHidden());
        Assert.assertEquals(dto.getPreferences(), entity.getPreferences());
        Assert.assertEquals(dto.getSecurityProviderType(), entity.getSecurityProvider().getType());
        // providerName is never set on this dto, and the mapping is expected to leave the entity's
        // provider name null rather than copy an empty string.
        Assert.assertNull(entity.getSecurityProvider().getName());
    }

    @Test
    public void testApiKeyEntityToDtoMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // Suffixing the current time gives the name and key values that differ from run to run.
        String name = "name" + System.currentTimeMillis();
        String key = "key" + System.currentTimeMillis();
        // 1000 * 10 is 10,000 ms, so the expiry is ten seconds after the moment the test builds
        // the key.
        long expiryDate = System.currentTimeMillis() + 1000 * 10;
        // The constructor takes the id, name, key, account, expiry, two booleans and a
        // description. The assertions below show that the two booleans map to active and
        // canExpire, in that order.
        ApiKeyEntity apiKeyEntity = new ApiKeyEntity(entityId, name, key, SYSTEM_ACCOUNT_UUID,
                expiryDate, true, true, "description");

        // Overload resolution on ApiKeyEntity picks the API key entity-to-dto conversion.
        Model.ApiKey dto = AuthEntityToDtoMapper.convert(apiKeyEntity);
        Assert.assertNotNull(dto);
        Assert.assertEquals(AuthMetadata.API_KEY_ENTITY_TYPE_ID, apiKeyEntity.getTypeId());
        Assert.assertEquals(entityId, apiKeyEntity.getEntityReference().getId());
        Assert.assertEquals(dto.getName(), apiKeyEntity.getName());
        Assert.assertEquals(dto.getKey(), apiKeyEntity.getKey());
        Assert.assertEquals(dto.getDescription(), apiKeyEntity.getDescription());
        Assert.assertEquals(dto.getActive(), apiKeyEntity.isActive());
        Assert.assertEquals(dto.getCanExpire(), apiKeyEntity.isCanExpire());
        // Expiry dates are compared as raw long values, with no time-zone or unit conversion
        // between entity and dto.
        Assert.assertEquals(dto.getExpiryDate(), apiKeyEntity.getExpiryDate());
    }

    @Test
    public void testApiKeyDtoToEntityMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString())
                .build();
        Model.ApiKey.Builder builder = Model.ApiKey
                .newBuilder()
                .setObjectReference(reference);
        builder.setName("name");
        builder.setKey("key");
        builder.setDescription("description");
        // A tiny literal expiry such as 2 is enough here, because the test checks only that the
        // number is copied, not whether it is in the future.
        builder.setExpiryDate(2l);
        builder.setActive(true);
        builder.setCanExpire(true);
        Model.ApiKey dto = builder.build();

        // The reference given here holds the same id as the dto's own object reference, so the
        // result does not show which one the mapping reads the id from.
        ApiKeyEntity entity = AuthEntityToDtoMapper.convert(reference, dto);
        Assert.assertNotNull(dto);
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getName(), entity.getName());
        Assert.assertEquals(dto.getKey(), entity.getKey());
        Assert.assertEquals(dto.getDescription(), entity.getDescription());
        Assert.assertEquals(dto.getExpiryDate(), entity.getExpiryDate());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getCanExpire(), entity.isCanExpire());
    }


    @Test
    public void testApiKeyDtoToEntityMappingNoRef() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString())
                .build();
        Model.ApiKey.Builder builder = Model.ApiKey
                .newBuilder()
                .setObjectReference(reference);
        builder.setName("name");
        builder.setKey("key");
        builder.setDescription("description");
        builder.setExpiryDate(2l);
        builder.setActive(true);
        builder.setCanExpire(true);
        Model.ApiKey dto = builder.build();

        // Only the dto is passed, so the entity id can come only from the dto's embedded object
        // reference. The id assertion below confirms that it does.
        ApiKeyEntity entity = AuthEntityToDtoMapper.convert(dto);
        Assert.assertNotNull(dto);
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getName(), entity.getName());
        Assert.assertEquals(dto.getKey(), entity.getKey());
        Assert.assertEquals(dto.getDescription(), entity.getDescription());
        Assert.assertEquals(dto.getExpiryDate(), entity.getExpiryDate());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getCanExpire(), entity.isCanExpire());
    }

    @Test
    public void testApiClientEntityToDtoMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        String name = "name" + System.currentTimeMillis();
        String key = "key" + System.currentTimeMillis();
        long expiryDate = System.currentTimeMillis() + 1000 * 10;
        // This constructor sets only the id, the name and the account; the secret, the description
        // and the default token TTL are assigned afterwards through setters.
        ApiClientEntity apiClientEntity = new ApiClientEntity( entityId, name, SYSTEM_ACCOUNT_UUID);
        apiClientEntity.setSecret(key);
        apiClientEntity.setDescription("description");
        // 300L is copied verbatim as the default token TTL. The matching dto assertion below
        // compares the same number.
        apiClientEntity.setDefaultTokenTtl(300L);

        Model.ApiClient dto = AuthEntityToDtoMapper.convert(apiClientEntity);
        Assert.assertNotNull(dto);
        Assert.assertEquals(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID, apiClientEntity.getTypeId());
        Assert.assertEquals(entityId, apiClientEntity.getEntityReference().getId());
        Assert.assertEquals(dto.getName(), apiClientEntity.getName());
        Assert.assertEquals(dto.getSecret(), apiClientEntity.getSecret());
        Assert.assertEquals(dto.getDescription(), apiClientEntity.getDescription());
        Assert.assertEquals(dto.getActive(), apiClientEntity.isActive());
        Assert.assertEquals(dto.getDefaultTokenTtl(), apiClientEntity.getDefaultTokenTtl());
        // The dto cannot hold a null string, so an entity with no temporary token is expected to
        // map to an empty string. The expected value swaps null for "" before comparing.
        Assert.assertEquals( dto.getTemporaryToken(), ((apiClientEntity.getTemporaryToken() == null) ? "" : apiClientEntity.getTemporaryToken()));
        // The timestamp and temporary TTL are never set on this entity, so these two checks
        // compare whatever defaults both sides produce.
        Assert.assertEquals( dto.getTokenCreationTimeStamp(), apiClientEntity.getTokenCreationTimeStamp());
        Assert.assertEquals( dto.getTemporaryTokenTtl(), apiClientEntity.getTemporaryTokenTtl());
    }

    @Test
    public void testApiClientDtoToEntityMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString())
                .build();
        Model.ApiClient.Builder builder = Model.ApiClient
                .newBuilder()
                .setObjectReference(reference);
        builder.setName("name");
        builder.setSecret("key");
        builder.setDescription("description");
        builder.setActive(true);
        // Setting the temporary token fields as well as the default TTL lets the dto-to-entity
        // direction check all three token fields, which the entity-to-dto test above leaves at
        // their defaults.
        builder.setTemporaryToken(UUID.randomUUID().toString());
        builder.setTemporaryTokenTtl(10000L);
        // The creation timestamp is the current time in milliseconds, compared as an exact long
        // after mapping.
        builder.setTokenCreationTimeStamp(System.currentTimeMillis());
        builder.setDefaultTokenTtl(20000L);
        Model.ApiClient dto = builder.build();

        // Overload resolution on Model.ApiClient with a reference picks the API client
        // dto-to-entity conversion.
        ApiClientEntity entity = AuthEntityToDtoMapper.convert(reference, dto);
        Assert.assertNotNull(dto);
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getName(), entity.getName());
        Assert.assertEquals(dto.getSecret(), entity.getSecret());
        Assert.assertEquals(dto.getDescription(), entity.getDescription());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getTokenCreationTimeStamp(), entity.getTokenCreationTimeStamp());
        Assert.assertEquals(dto.getTemporaryToken(), entity.getTemporaryToken());
        Assert.assertEquals(dto.getTemporaryTokenTtl(), entity.getTemporaryTokenTtl());
        Assert.assertEquals(dto.getDefaultTokenTtl(), entity.getDefaultTokenTtl());
    }

    @Test
    public void testApiClientDtoToEntityMappingNoRef() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString())
                .build();
        Model.ApiClient.Builder builder = Model.ApiClient
                .newBuilder()
                .setObjectReference(reference);
        builder.setName("name");
        builder.setSecret("key");
        builder.setDescription("description");
        builder.setActive(true);
        builder.setTemporaryToken(UUID.randomUUID().toString());
        builder.setTemporaryTokenTtl(10000L);
        builder.setTokenCreationTimeStamp(System.currentTimeMillis());
        builder.setDefaultTokenTtl(20000L);
        Model.ApiClient dto = builder.build();

        // As with the API key "NoRef" test, the id can only come from the object reference
        // embedded in the dto.
        ApiClientEntity entity = AuthEntityToDtoMapper.convert(dto);
        Assert.assertNotNull(dto);
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getName(), entity.getName());
        Assert.assertEquals(dto.getSecret(), entity.getSecret());
        Assert.assertEquals(dto.getDescription(), entity.getDescription());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getTokenCreationTimeStamp(), entity.getTokenCreationTimeStamp());
        Assert.assertEquals(dto.getTemporaryToken(), entity.getTemporaryToken());
        Assert.assertEquals(dto.getTemporaryTokenTtl(), entity.getTemporaryTokenTtl());
        Assert.assertEquals(dto.getDefaultTokenTtl(), entity.getDefaultTokenTtl());
    }
}
