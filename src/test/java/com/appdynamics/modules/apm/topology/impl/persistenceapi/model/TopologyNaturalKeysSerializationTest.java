/*
 * Supplies sample natural keys for this module to a shared serialization test base. The base
 * drives the tests; this class only names the package to look in and, through getKeyOfType,
 * returns a filled-in instance of each key class it knows.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.impl.persistenceapi.model.EntityNaturalReferenceNaturalKeySerializationTestBase;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.UUID;

import org.testng.annotations.BeforeClass;

public class TopologyNaturalKeysSerializationTest extends EntityNaturalReferenceNaturalKeySerializationTestBase{

    /**
     * Created once per test instance with random UUIDs and shared by every key built in
     * getKeyOfType.
     */
    private UuidEntityId appId = new UuidEntityId(UUID.randomUUID());
    private UuidEntityId id = new UuidEntityId(UUID.randomUUID());

    @BeforeClass
    @Override
    public void setUp() {
        super.setUp();
        this.packageName = "com.appdynamics.modules.apm.topology.impl";
    }

    /**
     * Returns a sample key for each of the five key classes listed and null for any other class;
     * the application-scoped key uses the inherited accountId.
     */
    protected NaturalKey getKeyOfType(Class<?> keyType) {
        NaturalKey key = null;
        if (keyType.equals(AppIdExitTypeIdNaturalKey.class)) {
            key = new AppIdExitTypeIdNaturalKey(appId, "exitPointType", "exitPointSubType", "idProp", "discovered");
        } else if(keyType.equals(ApplicationIdScopedNameNaturalKey.class)) {
            key = new ApplicationIdScopedNameNaturalKey(appId, "name", accountId);
        } else if(keyType.equals(MachineIdScopedNameNaturalKey.class)) {
            key = new MachineIdScopedNameNaturalKey(id, "name");
        } else if(keyType.equals(TierIdScopedNameEntryPointTypeNaturalKey.class)) {
            // Uses the string "entityPointType" as the sample entry point type.
            key = new TierIdScopedNameEntryPointTypeNaturalKey(id, "name", "entityPointType");
        } else if(keyType.equals(TierIdScopedNameNaturalKey.class)) {
            key = new TierIdScopedNameNaturalKey(id, "name");
        }

        return key;
    }
}
