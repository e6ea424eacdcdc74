/*
 * Checks that AuthEntityToDtoMapper converts API clients between ApiClientEntity and the
 * Model.ApiClient DTO without losing data, in both directions. Two tests start from an entity and
 * go entity to DTO to entity. Two start from a built DTO and go DTO to entity to DTO. Each
 * direction runs once with and once without a description, the only field the paired cases vary.
 * Values come from random UUIDs and a shared Random, so every run uses fresh data. The two helpers
 * compare the final object with the starting one using assertEquals.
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

public class AuthApiClientEntityToDtoMapperTest {

    /**
     * Created once in setup and shared by all tests; since it is unseeded, a failing run's numbers
     * will not repeat on the next run.
     */
    private Random random;

    @BeforeClass
    public void setup(){
        this.random = new Random();
    }

    @Test
    public void test_convert_descriptionIsNull_ApiClientEntityToApiClientToApiClientEntity_shouldReturnSameObject(){

        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        // The name reuses the id string, so the name and id hold the same UUID text.
        String name = id.getIdString();
        // The account id is the fixed system account id, not a random one, in both entity-first
        // tests.
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        // A null description goes through setDescription, so the entity rebuilt from the DTO must
        // also compare equal with no description for assertEquals to pass.
        String description = null;

        String secret = UUID.randomUUID().toString();
        String temporaryToken = UUID.randomUUID().toString();

        // nextLong can yield any long, including negatives, so these are not realistic TTLs or
        // times; only the exact value's survival is tested.
        long defaultTokenTtl = random.nextLong();
        long temporaryTokenCreationTimestamp = random.nextLong();
        long temporaryTokenTtl = random.nextLong();
        boolean active = random.nextBoolean();

        // The constructor takes id, name and account id; the remaining fields are filled through
        // setters below.
        ApiClientEntity apiClientEntity = new ApiClientEntity(id, name, accountId);
        apiClientEntity.setSecret(secret);
        apiClientEntity.setDescription(description);
        apiClientEntity.setDefaultTokenTtl(defaultTokenTtl);
        apiClientEntity.setTemporaryToken(temporaryToken);
        apiClientEntity.setTemporaryTokenTtl(temporaryTokenTtl);
        // The creation timestamp is set through setTokenCreationTimeStamp, the same name the DTO
        // builder uses.
        apiClientEntity.setTokenCreationTimeStamp(temporaryTokenCreationTimestamp);
        apiClientEntity.setActive(active);

        testApiClientEntityConversion(apiClientEntity);
    }

    @Test
    public void test_convert_descriptionIsNotNull_ApiClientEntityToApiClientToApiClientEntity_shouldReturnSameObject(){
        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        String name = id.getIdString();
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        String description = UUID.randomUUID().toString();

        String secret = UUID.randomUUID().toString();
        boolean active = random.nextBoolean();

        String temporaryToken = UUID.randomUUID().toString();

        long defaultTokenTtl = random.nextLong();
        long temporaryTokenCreationTimestamp = random.nextLong();
        long temporaryTokenTtl = random.nextLong();

        ApiClientEntity apiClientEntity = new ApiClientEntity(id, name, accountId);
        apiClientEntity.setSecret(secret);
        apiClientEntity.setDescription(description);
        apiClientEntity.setDefaultTokenTtl(defaultTokenTtl);
        apiClientEntity.setTemporaryToken(temporaryToken);
        apiClientEntity.setTemporaryTokenTtl(temporaryTokenTtl);
        apiClientEntity.setTokenCreationTimeStamp(temporaryTokenCreationTimestamp);
        apiClientEntity.setActive(active);

        testApiClientEntityConversion(apiClientEntity);
    }


    @Test
    public void test_convert_descriptionIsNull_ApiClientToApiClientEntityToApiClient_shouldReturnSameObject(){
        // DTO-first tests use plain UUID strings for ids, matching the String parameters of
        // getObjectReference.
        String id = UUID.randomUUID().toString();
        String accountId = UUID.randomUUID().toString();
        String name = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        String temporaryToken = UUID.randomUUID().toString();
        long defaultTokenTtl = random.nextLong();
        long temporaryTokenCreationTimestamp = random.nextLong();
        long temporaryTokenTtl = random.nextLong();
        boolean active = random.nextBoolean();

        CommonModel.ObjectReference objectReference = getObjectReference(id, accountId);
        // No description is set on the builder, so this case checks that a DTO without one
        // converts back to an equal DTO.
        Model.ApiClient apiClient = Model.ApiClient.newBuilder()
                .setObjectReference(objectReference)
                .setName(name)
                .setSecret(secret)
                .setActive(active)
                .setDefaultTokenTtl(defaultTokenTtl)
                .setTemporaryToken(temporaryToken)
                .setTemporaryTokenTtl(temporaryTokenTtl)
                .setTokenCreationTimeStamp(temporaryTokenCreationTimestamp)
                .build();

        testApiClientDtoConversions(apiClient);
    }


    @Test
    public void test_convert_descriptionIsNotNull_ApiClientToApiClientEntityToApiClient_shouldReturnSameObject(){
        String id = UUID.randomUUID().toString();
        String accountId = UUID.randomUUID().toString();
        String name = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        String temporaryToken = UUID.randomUUID().toString();
        long defaultTokenTtl = random.nextLong();
        long temporaryTokenCreationTimestamp = random.nextLong();
        long temporaryTokenTtl = random.nextLong();
        boolean active = random.nextBoolean();

        String description = UUID.randomUUID().toString();

        CommonModel.ObjectReference objectReference = getObjectReference(id, accountId);
        // Same fields as the previous builder, plus a description, so any difference in outcome
        // comes from description handling.
        Model.ApiClient apiClient = Model.ApiClient.newBuilder()
                .setObjectReference(objectReference)
                .setName(name)
                .setSecret(secret)
                .setActive(active)
                .setDefaultTokenTtl(defaultTokenTtl)
                .setTemporaryToken(temporaryToken)
                .setTemporaryTokenTtl(temporaryTokenTtl)
                .setTokenCreationTimeStamp(temporaryTokenCreationTimestamp)
                .setDescription(description)
                .build();

        testApiClientDtoConversions(apiClient);
    }

    /**
     * Builds the reference carrying id, account id and the API client entity type id as a string.
     * The DTO compared at the end must carry the same type back.
     */
    private CommonModel.ObjectReference getObjectReference(String id, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();
    }


    /**
     * Runs DTO to entity to DTO. assertEquals relies on the DTO's equals, so every field,
     * including the object reference, must survive both conversions.
     */
    private void testApiClientDtoConversions(Model.ApiClient apiClient){

        // Both directions use overloads of convert, chosen by argument type: a DTO yields an
        // entity, and an entity yields a DTO.
        ApiClientEntity apiClientEntity = AuthEntityToDtoMapper.convert(apiClient);

        // convert back to Dto
        Model.ApiClient transformedApiClient = AuthEntityToDtoMapper.convert(apiClientEntity);

        // TestNG takes actual first and expected second, so a failure message shows the original
        // DTO as expected.
        Assert.assertEquals(transformedApiClient, apiClient);

    }


    /**
     * Runs entity to DTO to entity. Passing depends on ApiKeyEntity's counterpart here,
     * ApiClientEntity.equals, covering the fields the callers set.
     */
    private void testApiClientEntityConversion(ApiClientEntity apiClientEntity){

        // convert to DTO
        Model.ApiClient apiClient = AuthEntityToDtoMapper.convert(apiClientEntity);

        // convert back to Entity
        ApiClientEntity transformedEntity = AuthEntityToDtoMapper.convert(apiClient);

        // A field dropped by either convert overload shows up here only if ApiClientEntity.equals
        // compares that field.
        Assert.assertEquals(transformedEntity, apiClientEntity);

    }
}
