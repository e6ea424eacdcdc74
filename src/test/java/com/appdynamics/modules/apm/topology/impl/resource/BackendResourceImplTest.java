/*
 * Integration tests for the backend resource, run against the database set up by the base topology
 * test. Each test builds a fresh application, tier and node through the base helpers, then a
 * backend that points at them, so tests share no entities. Each test then drives create, get, tag
 * lookup, update or delete, and checks the returned backend field by field with validateBackend.
 * Random names and ids keep repeated runs from colliding.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.BackendResource;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class BackendResourceImplTest extends BaseTopologyIntegrationTest {

    private BackendResource backendResource;

    @Override
    @BeforeClass
    protected void setupClass() {
        super.setupClass();
        // Needs the injector that super.setupClass builds, so the super call must come first.
        backendResource = injector.getInstance(BackendResource.class);
    }


    /**
     * Asserts that every field is present and equal to the expected value. The application, tier
     * and node links are checked as short summaries and the object reference as a full reference,
     * all with the system account id. Version has no presence check, only an equality check.
     */
    private void validateBackend(Model.Backend backend, String id, String name, String appId, String tierId,
            String nodeId, String exitPointType, String exitPointSubtype, String identifierProperties,
            String discovered, long version) {
        Assert.assertNotNull(backend);

        // OR
        Assert.assertTrue(backend.hasObjectReference());
        validateObjectRef(backend.getObjectReference(), id, TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString());

        // name
        Assert.assertTrue(backend.hasName());
        Assert.assertEquals(backend.getName(), name);

        // application
        Assert.assertTrue(backend.hasApplication());
        validateOSS(backend.getApplication(), appId,
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString());

        // Tier
        Assert.assertTrue(backend.hasTier());
        validateOSS(backend.getTier(), tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());

        // Node
        Assert.assertTrue(backend.hasNode());
        validateOSS(backend.getNode(), nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString());

        // Exit point type
        Assert.assertTrue(backend.hasExitPointType());
        Assert.assertEquals(backend.getExitPointType(), exitPointType);

        // exit point sub type
        Assert.assertTrue(backend.hasExitPointSubType());
        Assert.assertEquals(backend.getExitPointSubType(), exitPointSubtype);

        // identifier properties
        Assert.assertTrue(backend.hasIdentifierProperties());
        Assert.assertEquals(backend.getIdentifierProperties(), identifierProperties);

        // discovered
        Assert.assertTrue(backend.hasDiscovered());
        Assert.assertEquals(backend.getDiscovered(), discovered);

        // Version
        Assert.assertEquals(backend.getVersion(), version);
    }

    @Test
    public void testCreate() {
        // The unsaved input doubles as the expected value, so create must hand back the same id,
        // links and strings and leave the version unchanged.
        Model.Backend backend = createTopologyAndBackend();
        Model.Backend backendCreated = backendResource.create(backend);
        validateBackend(backendCreated, backend.getObjectReference().getId(),
                backend.getName(), backend.getApplication().getId(),
                backend.getTier().getId(), backend.getNode().getId(),
                backend.getExitPointType(), backend.getExitPointSubType(),
                backend.getIdentifierProperties(), backend.getDiscovered(),
                backend.getVersion());
    }

    @Test
    public void testGet() {
        Model.Backend backend = createTopologyAndBackend();
        // The backend has a fresh random id and is not yet stored, so get is expected to return
        // null rather than throw.
        Model.Backend backendBeforeCreate = backendResource.get(backend.getObjectReference());
        Assert.assertNull(backendBeforeCreate);

        backendResource.create(backend);

        Model.Backend backendAfterCreate = backendResource.get(backend.getObjectReference());
        validateBackend(backendAfterCreate, backend.getObjectReference().getId(),
                backend.getName(), backend.getApplication().getId(),
                backend.getTier().getId(), backend.getNode().getId(),
                backend.getExitPointType(), backend.getExitPointSubType(),
                backend.getIdentifierProperties(), backend.getDiscovered(),
                backend.getVersion());
    }

    @Test
    public void testGetForTag() {
        // A builder is used here so the tag can be added before the backend is built.
        Model.Backend.Builder builder = createTopologyAndBackendBuilder();

        // The value is a random UUID, so no backend from another test or run carries this tag;
        // that is what lets the before and after counts be exactly zero and one.
        CommonModel.Tag tag = CommonModel.Tag.newBuilder()
                .setName("tag_name")
                .setValue(UUID.randomUUID().toString())
                .setTagType(CommonModel.TagType.USER_DEFINED)
                .build();

        Collection<Model.Backend> backendsBeforeCreate = backendResource.getAllForTag(tag);
        Assert.assertNotNull(backendsBeforeCreate);
        Assert.assertTrue(backendsBeforeCreate.isEmpty());

        builder.addTags(tag);
        Model.Backend backend = builder.build();
        backendResource.create(backend);

        Collection<Model.Backend> backendsAfterCreate = backendResource.getAllForTag(tag);
        Assert.assertNotNull(backendsAfterCreate);
        Assert.assertEquals(backendsAfterCreate.size(), 1);
    }

    @Test
    public void testUpdate() {
        Model.Backend backend = createTopologyAndBackend();
        Model.Backend backendCreated = backendResource.create(backend);

        // now update backend.
        Model.Backend backendToUpdate = Model.Backend.newBuilder(backendCreated).setName("newName").build();
        Model.Backend backendUpdated = backendResource.update(backendToUpdate);

        // Only the name changes, and the expected version is one more than the input's: if create
        // kept version v, update must return v + 1.
        validateBackend(backendUpdated, backend.getObjectReference().getId(),
                "newName", backend.getApplication().getId(),
                backend.getTier().getId(), backend.getNode().getId(),
                backend.getExitPointType(), backend.getExitPointSubType(),
                backend.getIdentifierProperties(), backend.getDiscovered(),
                backend.getVersion() + 1);
    }

    @Test
    public void testDelete() {
        Model.Backend backend = createTopologyAndBackend();
        Model.Backend backendCreated = backendResource.create(backend);

        // Deletes by the input's reference; the lookup below uses the created backend's reference,
        // which holds the same id.
        backendResource.delete(backend.getObjectReference());

        Assert.assertNull(backendResource.get(backendCreated.getObjectReference()));
    }
}
