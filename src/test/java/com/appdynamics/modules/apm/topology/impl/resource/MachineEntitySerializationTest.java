/*
 * Round-trip test: builds a MachineEntity with a random UUID as its id and in its name, serializes
 * it to bytes with EntityStoreCacheSerializer, deserializes it, and requires value equality via
 * isValueEqual. The check uses the Java assert statement, which only takes effect when the JVM
 * runs with assertions enabled.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.cache.CacheSerializer;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.annotations.Test;

public class MachineEntitySerializationTest {

    /**
     * Typed by EntityReference keys, but only the value methods are exercised here.
     */
    private final CacheSerializer<EntityReference<UuidEntityId>, MachineEntity> serializer = new EntityStoreCacheSerializer<>(MachineEntity.class);

    @Test
    public void entityShouldBeSameAfterSerialization() throws CacheServiceException {
        MachineEntity entity = createMachineEntity();
        byte [] bytes = serializer.serializeValue(entity);
        MachineEntity deSerializedEntity = serializer.deSerializeValue(bytes);
        assert (entity.isValueEqual(deSerializedEntity));
    }

    private MachineEntity createMachineEntity() {
        String random = UUID.randomUUID().toString();
        String name = "testMachine_" + random;
        // The same random string is used as the entity id and as the name suffix.
        return new MachineEntity(EntityId.createEntityId(random, UuidEntityId.class), true, name, MdsMetadata.SYSTEM_ACCOUNT_ID);
    }
}
