/*
 * Checks that a TierEntity survives a round trip through the entity-store cache serializer. It
 * builds an entity, serializes it to bytes, reads it back, and compares the two with isValueEqual.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.platform.services.cache.CacheSerializer;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.annotations.Test;

public class TierEntitySerializationTest {
    /**
     * A serializer keyed by tier entity references and built for the TierEntity class.
     */
    private final CacheSerializer<EntityReference<UuidEntityId>, TierEntity> serializer =
            new EntityStoreCacheSerializer<>(TierEntity.class);

    @Test
    public void entityShouldBeSameAfterSerialization() throws CacheServiceException {
        final TierEntity entity = createTierEntity();

        final byte[] bytes = serializer.serializeValue(entity);
        final TierEntity deSerializedEntity = serializer.deSerializeValue(bytes);

        // This is a Java assert statement, so the comparison runs only when assertions are enabled
        // in the test JVM.
        assert entity.isValueEqual(deSerializedEntity);

    }

    private TierEntity createTierEntity() {
        // Two fresh random ids are generated each run, and the system account id is used as the
        // account.
        return new TierEntity(new UuidEntityId(UUID.randomUUID()), "test name", new UuidEntityId(UUID.randomUUID()),
                MdsMetadata.SYSTEM_ACCOUNT_ID);
    }
}
