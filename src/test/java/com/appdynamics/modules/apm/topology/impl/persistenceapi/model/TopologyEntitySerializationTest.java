/*
 * Round-trips each topology entity type through the entity-store cache serializer and checks the
 * copy against the original. Each test builds an entity with random ids, sets some of active,
 * version and a user-defined tag, serializes it to bytes, deserializes it with the same serializer
 * and asserts a non-null result that isValueEqual reports equal to the input. The serializers are
 * built once before any test runs and are only read after that, so the tests do not depend on
 * running in any order.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class TopologyEntitySerializationTest {

    /**
     * One serializer per entity class; each is typed to its class so that deSerializeValue returns
     * that entity type without a cast.
     */
    private EntityStoreCacheSerializer<UuidEntityId, ApplicationEntity> appCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, AppAgentEntity> appAgentCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, TierEntity> tierCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, NodeEntity> nodeCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, MachineEntity> machineCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, BusinessTransactionEntity> btCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, BackendEntity> backendCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, ThreadEntity> threadCacheSerializer;
    private EntityStoreCacheSerializer<UuidEntityId, MemoryPoolEntity> memoryPoolCacheSerializer;

    /**
     * Runs once for the whole class rather than before each test, so all tests share these
     * serializer instances.
     */
    @BeforeClass
    public void setUp() {
        this.appCacheSerializer = new EntityStoreCacheSerializer<>(ApplicationEntity.class);
        this.appAgentCacheSerializer = new EntityStoreCacheSerializer<>(AppAgentEntity.class);
        this.tierCacheSerializer = new EntityStoreCacheSerializer<>(TierEntity.class);
        this.nodeCacheSerializer = new EntityStoreCacheSerializer<>(NodeEntity.class);
        this.machineCacheSerializer = new EntityStoreCacheSerializer<>(MachineEntity.class);
        this.btCacheSerializer = new EntityStoreCacheSerializer<>(BusinessTransactionEntity.class);
        this.backendCacheSerializer = new EntityStoreCacheSerializer<>(BackendEntity.class);
        this.threadCacheSerializer = new EntityStoreCacheSerializer<>(ThreadEntity.class);
        this.memoryPoolCacheSerializer = new EntityStoreCacheSerializer<>(MemoryPoolEntity.class);
    }

    @Test
    public void testApplicationEntitySerialization() throws CacheServiceException {
        // Fresh random UUID ids on each run mean the test does not depend on fixed id values
        // surviving serialization.
        ApplicationEntity applicationEntity = new ApplicationEntity(EntityId.createRandomEntityId(UuidEntityId.class), "TestApplication", EntityId.createRandomEntityId(UuidEntityId.class));
        applicationEntity.setActive(true);
        // A nonzero version gives the version comparison inside isValueEqual a value that would
        // differ from the default if serialization dropped it.
        applicationEntity.setVersion(10L);
        // A user-defined tag goes through the round trip as well, alongside the plain fields.
        applicationEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.appCacheSerializer.serializeValue(applicationEntity);
        ApplicationEntity result = this.appCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        // Compares field by field with isValueEqual rather than the base equals.
        Assert.assertTrue(result.isValueEqual(applicationEntity));
    }

    @Test
    public void testTierEntitySerialization() throws CacheServiceException {
        // Argument order is id, name, application id, account id; the account id reaches the
        // constructor parameter that Jackson reads from the JSON property "accountId".
        TierEntity tierEntity = new TierEntity(EntityId.createRandomEntityId(UuidEntityId.class), "TestTier", EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class));
        tierEntity.setActive(true);
        tierEntity.setVersion(10L);
        tierEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.tierCacheSerializer.serializeValue(tierEntity);
        TierEntity result = this.tierCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        // Passes only if the tier's name, version, application id and the other compared fields
        // all survive the byte round trip.
        Assert.assertTrue(result.isValueEqual(tierEntity));
    }

    @Test
    public void testNodeEntitySerialization() throws CacheServiceException {
        NodeEntity nodeEntity = new NodeEntity(EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class), "TestNode", EntityId.createRandomEntityId(UuidEntityId.class));
        nodeEntity.setActive(true);
        nodeEntity.setVersion(10L);
        nodeEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.nodeCacheSerializer.serializeValue(nodeEntity);
        NodeEntity result = this.nodeCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(nodeEntity));
    }

    @Test
    public void testAppAgentEntitySerialization() throws CacheServiceException {
        // No setVersion call here, so this entity round-trips with its default version.
        AppAgentEntity appAgentEntity = new AppAgentEntity(EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class), "TestAppAgent", EntityId.createRandomEntityId(UuidEntityId.class));
        appAgentEntity.setActive(true);
        appAgentEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.appAgentCacheSerializer.serializeValue(appAgentEntity);
        AppAgentEntity result = this.appAgentCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(appAgentEntity));
    }

    @Test
    public void testMachineEntitySerialization() throws CacheServiceException {
        // No setActive call here, unlike the application, tier and node tests.
        MachineEntity machineEntity = new MachineEntity(EntityId.createRandomEntityId(UuidEntityId.class), true, "TestAppAgent", EntityId.createRandomEntityId(UuidEntityId.class));
        machineEntity.setVersion(10L);
        machineEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.machineCacheSerializer.serializeValue(machineEntity);
        MachineEntity result = this.machineCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(machineEntity));
    }

    @Test
    public void testBusinessTransactionEntitySerialization() throws CacheServiceException {
        BusinessTransactionEntity btEntity = new BusinessTransactionEntity(EntityId.createRandomEntityId(UuidEntityId.class), "TestBT", EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class));
        btEntity.setVersion(10L);
        btEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.btCacheSerializer.serializeValue(btEntity);
        BusinessTransactionEntity result = this.btCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(btEntity));
    }

    @Test
    public void testBackendEntitySerialization() throws CacheServiceException {
        BackendEntity backendEntity = new BackendEntity(EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class));
        backendEntity.setVersion(10L);
        // Name and identifier properties are set through setters because this constructor takes
        // only ids.
        backendEntity.setName("TestBackend");
        backendEntity.setIdentifierProperties("idProperties");
        backendEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.backendCacheSerializer.serializeValue(backendEntity);
        BackendEntity result = this.backendCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(backendEntity));
    }

    @Test
    public void testThreadEntitySerialization() throws CacheServiceException {
        ThreadEntity threadEntity = new ThreadEntity(EntityId.createRandomEntityId(UuidEntityId.class), "TestThread", EntityId.createRandomEntityId(UuidEntityId.class), EntityId.createRandomEntityId(UuidEntityId.class));
        threadEntity.setVersion(10L);
        threadEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.threadCacheSerializer.serializeValue(threadEntity);
        ThreadEntity result = this.threadCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(threadEntity));
    }

    @Test
    public void testMemoryPoolEntitySerialization() throws CacheServiceException {
        // Only two random ids are passed here, unlike the three taken by the thread and BT
        // constructors.
        MemoryPoolEntity memoryPoolEntity = new MemoryPoolEntity(EntityId.createRandomEntityId(UuidEntityId.class), "testMemoryPool", EntityId.createRandomEntityId(UuidEntityId.class));
        memoryPoolEntity.setVersion(10L);
        memoryPoolEntity.addTag("tag1", "value1", TagType.USER_DEFINED);

        byte[] bytes = this.memoryPoolCacheSerializer.serializeValue(memoryPoolEntity);
        MemoryPoolEntity result = this.memoryPoolCacheSerializer.deSerializeValue(bytes);
        Assert.assertNotNull(result);
        Assert.assertTrue(result.isValueEqual(memoryPoolEntity));
    }
}
