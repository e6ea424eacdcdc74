/*
 * Checks that AuthEntityToDtoMapper converts API keys between ApiKeyEntity and the Model.ApiKey
 * DTO without losing data, in both directions. Entity-first tests go entity to DTO to entity, and
 * DTO-first tests go DTO to entity to DTO. Each direction runs with and without a description.
 * Random UUIDs and a class-wide Random supply the values, and the helpers compare the result with
 * the original via assertEquals.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Random;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class AuthEntityToDtoMapperTest {

    /**
     * Built once in setup and unseeded, so the booleans and expiry dates differ on every run.
     */
    private Random random;

    @BeforeClass
    public void setup(){
        this.random = new Random();
    }

    @Test
    public void test_convert_descriptionIsNull_ApiKeyEntityToApiKeyToApiKeyEntity_shouldReturnSameObject(){

        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        String name = id.getIdString();
        // The fixed system account id is used for the entity's account in the entity-first tests.
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        // A null description is passed straight to the constructor, so both convert overloads have
        // to handle a missing description for equality to hold.
        String description = null;

        String key = UUID.randomUUID().toString();
        // Any long, including negatives, can appear as the expiry date; only its exact round trip
        // is checked.
        long expiryDate = random.nextLong();
        boolean  isEnabled = random.nextBoolean();
        boolean canExpire = random.nextBoolean();
        boolean active = random.nextBoolean();

        // Argument order is id, name, key, account id, expiry date, canExpire, isEnabled,
        // description. canExpire precedes isEnabled, the reverse of the local declarations, and a
        // swap would still compile.
        ApiKeyEntity apiKeyEntity = new ApiKeyEntity(id, name, key, accountId, expiryDate, canExpire, isEnabled, description);
        // active is not a constructor argument, so it is set separately and must survive the round
        // trip too.
        apiKeyEntity.setActive(active);

        testApiKeyEntityConversion(apiKeyEntity);
    }

    @Test
    public void test_convert_descriptionIsNotNull_ApiKeyEntityToApiKeyToApiKeyEntity_shouldReturnSameObject(){

        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        String name = id.getIdString();
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        String description = UUID.randomUUID().toString();

        String key = UUID.randomUUID().toString();
        long expiryDate = random.nextLong();
        boolean  isEnabled = random.nextBoolean();
        boolean canExpire = random.nextBoolean();
        boolean active = random.nextBoolean();

        ApiKeyEntity apiKeyEntity = new ApiKeyEntity(id, name, key, accountId, expiryDate, canExpire, isEnabled, description);
        apiKeyEntity.setActive(active);

        testApiKeyEntityConversion(apiKeyEntity);
    }

    @Test
    public void test_convert_descriptionIsNull_ApiKeyToApiKeyEntityToApiKey_shouldReturnSameObject(){
        String id = UUID.randomUUID().toString();
        String accountId = UUID.randomUUID().toString();
        String name = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString();
        boolean canExpire = random.nextBoolean();
        boolean isEnabled = random.nextBoolean();
        long expiryDate = random.nextLong();
        boolean active = random.nextBoolean();

        CommonModel.ObjectReference objectReference = getObjectReference(id, accountId);
        // Description is left unset, so this case checks that a DTO without one converts back to
        // an equal DTO.
        Model.ApiKey apiKey = Model.ApiKey.newBuilder()
                .setObjectReference(objectReference)
                .setName(name)
                .setKey(key)
                .setCanExpire(canExpire)
                .setIsEnabled(isEnabled)
                .setExpiryDate(expiryDate)
                .setActive(active)
                .build();

        testApiKeyDtoConversions(apiKey);
    }

    @Test
    public void test_convert_descriptionIsNotNull_ApiKeyToApiKeyEntityToApiKey_shouldReturnSameObject(){
        String id = UUID.randomUUID().toString();
        String accountId = UUID.randomUUID().toString();
        String name = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString();
        boolean canExpire = random.nextBoolean();
        boolean isEnabled = random.nextBoolean();
        boolean active = random.nextBoolean();

        long expiryDate = random.nextLong();

        String description = UUID.randomUUID().toString();

        CommonModel.ObjectReference objectReference = getObjectReference(id, accountId);
        Model.ApiKey apiKey = Model.ApiKey.newBuilder()
                .setObjectReference(objectReference)
                .setName(name)
                .setKey(key)
                .setCanExpire(canExpire)
                .setIsEnabled(isEnabled)
                .setExpiryDate(expiryDate)
                .setActive(active)
                .setDescription(description)
                .build();

        testApiKeyDtoConversions(apiKey);
    }

    /**
     * Same shape as the API client helper, but the type is the API key entity type id.
     */
    private CommonModel.ObjectReference getObjectReference(String id, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();
    }


    /**
     * Runs DTO to entity to DTO; assertEquals relies on the DTO's equals, so the object reference
     * and every set field must come back unchanged.
     */
    private void testApiKeyDtoConversions(Model.ApiKey apiKey){

        ApiKeyEntity apiKeyEntity = AuthEntityToDtoMapper.convert(apiKey);

        // convert back to Dto
        Model.ApiKey transformedApiKey = AuthEntityToDtoMapper.convert(apiKeyEntity);

        Assert.assertEquals(transformedApiKey, apiKey);
    }


    /**
     * Runs entity to DTO to entity; the result depends on ApiKeyEntity.equals covering the
     * constructor fields and active.
     */
    private void testApiKeyEntityConversion(ApiKeyEntity apiKeyEntity){

        // convert to DTO
        Model.ApiKey apiKey = AuthEntityToDtoMapper.convert(apiKeyEntity);

        // convert back to Entity
        ApiKeyEntity transformedEntity = AuthEntityToDtoMapper.convert(apiKey);

        // TestNG order is actual then expected, so the original entity is reported as expected on
        // failure.
        Assert.assertEquals(transformedEntity, apiKeyEntity);
    }
}
