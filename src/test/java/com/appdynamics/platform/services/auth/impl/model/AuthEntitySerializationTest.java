/*
 * Round-trips three auth entity types through EntityStoreCacheSerializer to check that each one
 * survives cache serialization. One serializer per entity class is built once before the tests
 * run, and all three tests share them. Each test fills an entity with scalar fields and a
 * user-defined tag. It serializes the entity to bytes and reads the bytes back with the same
 * serializer. It then requires a non-null result for which isValueEqual against the original is
 * true.
 */
package com.appdynamics.platform.services.auth.impl.model;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceType;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class AuthEntitySerializationTest {

    /**
     * Each serializer is typed by its entity class, so deSerializeValue returns that entity type
     * without a cast.
     */
    private EntityStoreCacheSerializer<UuidEntityId, AccountEntity> accountCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, AccountSourceEntity> accountSourceCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, ApiClientEntity> apiClientCacheSerializer;

    @BeforeClass
    public void setUp() {
        // The Class argument matches the second generic parameter, the value type being
        // serialized.
        this.accountCacheSerializer = new EntityStoreCacheSerializer<UuidEntityId, AccountEntity>(AccountEntity.class);
        this.accountSourceCacheSerializer = new EntityStoreCacheSerializer<UuidEntityId, AccountSourceEntity>(AccountSourceEntity.class);
        this.apiClientCacheSerializer = new EntityStoreCacheSerializer<UuidEntityId, ApiClientEntity>(ApiClientEntity.class);
    }

    @Test
    public void testAccountEntitySerialization() throws CacheServiceException {

        // The second constructor argument is null here, so serialization has to cope with an
        // entity built without that value.
        AccountEntity accountEntity = new AccountEntity("TestAccount", null);
        accountEntity.setVersion(10L);
        accountEntity.setActive(true);
        accountEntity.setDescription("Test account");
        accountEntity.setSecurityProvider(Model.SecurityProviderType.INTERNAL);
        accountEntity.setOauthSecretKey("MyOAuthSecretKey");
        // Adding a tag puts tag data into the round trip as well as the plain fields, as far as
        // isValueEqual compares it.
        accountEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        // serialize and deserialize
        byte[] bytes = accountCacheSerializer.serializeValue(accountEntity);
        // Deserializes with the same serializer instance that wrote the bytes, so the test covers
        // symmetric use only.
        AccountEntity resultEntity = accountCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(resultEntity);
        // The comparison uses isValueEqual rather than assertEquals, so what counts as equal is
        // whatever that method defines.
        Assert.assertTrue(resultEntity.isValueEqual(accountEntity));
    }

    @Test
    public void testAccountSourceEntitySerialization() throws CacheServiceException {

        // Unlike the account case, the second argument is a random UUID entity id rather than
        // null.
        AccountSourceEntity accountSourceEntity = new AccountSourceEntity("Paid100", EntityId.createRandomEntityId(UuidEntityId.class));
        accountSourceEntity.setType(AccountSourceType.CONTROLLER);
        accountSourceEntity.setUrl("http://account-source.example/controller");
        // The same tag as in the other tests, so all three entity types exercise tag
        // serialization.
        accountSourceEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        // serialize and deserialize
        byte[] bytes = accountSourceCacheSerializer.serializeValue(accountSourceEntity);
        AccountSourceEntity resultEntity = accountSourceCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(resultEntity);
        Assert.assertTrue(resultEntity.isValueEqual(accountSourceEntity));
    }

    @Test
    public void testApiClientEntitySerialization() throws CacheServiceException {

        // The id and the second reference id are two independent random UUID ids, so swapping them
        // in serialization would change the result.
        ApiClientEntity apiClientEntity = new ApiClientEntity(EntityId.createRandomEntityId(UuidEntityId.class), "TestApiClient", EntityId.createRandomEntityId(UuidEntityId.class));
        apiClientEntity.setSecret("MySecret");
        // 3600 is a fixed TTL; together with the secret and description, it must come back for
        // isValueEqual to hold if that method compares them.
        apiClientEntity.setDefaultTokenTtl(3600L);
        apiClientEntity.setDescription("Test Api Client");
        apiClientEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        // serialize and deserialize
        byte[] bytes = apiClientCacheSerializer.serializeValue(apiClientEntity);
        ApiClientEntity resultEntity = apiClientCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(resultEntity);
        Assert.assertTrue(resultEntity.isValueEqual(apiClientEntity));
    }
}
