package com.appdynamics.platform.services.entitystore.impl.persistenceapi.model;

import com.appdynamics.platform.services.cache.exception.SerializerException;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.EntityStoreCacheSerializer;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.UUID;

import org.reflections.Reflections;
import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Checks that every natural key type of a service's package, held in an EntityNaturalReference,
 * is written to and read back from the entity store cache unchanged. A subclass names the package
 * in setUp() and gives a sample key of each type.
 */
public abstract class EntityNaturalReferenceNaturalKeySerializationTestBase {

    /**
     * Package (with its sub-packages) whose NaturalKey types are checked.
     */
    protected String packageName;

    /**
     * Account of the references; subclasses may also use it in their sample keys.
     */
    protected UuidEntityId accountId;

    private NameEntityId typeId;

    @BeforeClass
    public void setUp() {
        accountId = new UuidEntityId(UUID.randomUUID());
        typeId = new NameEntityId("entity");
    }

    /**
     * A sample key of the given type, or null when the subclass has none for it.
     */
    protected abstract NaturalKey getKeyOfType(Class<?> keyType);

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void testNaturalKeysSerialization() throws SerializerException {
        Set<Class<? extends NaturalKey>> keyTypes = new Reflections(packageName).getSubTypesOf(NaturalKey.class);
        Assert.assertFalse(keyTypes.isEmpty(), "no natural key types in " + packageName);
        EntityStoreCacheSerializer<Object, EntityNaturalReference> serializer =
                new EntityStoreCacheSerializer<>(EntityNaturalReference.class);
        for (Class<? extends NaturalKey> keyType : keyTypes) {
            if (Modifier.isAbstract(keyType.getModifiers())) {
                continue;
            }
            NaturalKey key = getKeyOfType(keyType);
            Assert.assertNotNull(key, "no sample key of " + keyType.getName());
            EntityNaturalReference<NaturalKey> reference = new EntityNaturalReference<>(key, typeId, accountId);

            EntityNaturalReference<?> read = serializer.deSerializeValue(serializer.serializeValue(reference));

            Assert.assertEquals(read.getKey().getClass(), keyType);
            Assert.assertEquals(read, reference);
            Assert.assertEquals(read.getKey().toString(), key.toString());
        }
    }
}
