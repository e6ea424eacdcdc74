/*
 * Integration tests for the thread resource, run against the ThreadResource instance from the
 * injector. Each test builds a thread DTO with a random id and name whose tier summary points to a
 * tier created under a new application, since the resource rejects threads whose tier is not in
 * the store. validateThread compares a returned DTO field by field with the expected id, name,
 * tier id and version.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ThreadResource;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class ThreadResourceImplTest extends BaseTopologyIntegrationTest {
    private ThreadResource resource;

    @BeforeClass
    @Override
    protected void setupClass() {
        super.setupClass();
        resource = injector.getInstance(ThreadResource.class);
    }

    /**
     * Creates a new application and tier on every call, so no two tests share a tier.
     */
    private Model.Thread.Builder createTopologyThreadBuilder() {
        Model.Application application = createApplication();
        Model.Tier tier = createTier(application.getObjectReference());

        Model.Thread.Builder builder = Model.Thread.newBuilder()
                .setObjectReference(getObjectRef(UUID.randomUUID().toString(), TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString()))
                .setName("Thread_"+UUID.randomUUID().toString())
                .setTier(getOSS(tier.getObjectReference().getId(), TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString()));
        return builder;
    }

    private Model.Thread createTopologyThread() {
        return createTopologyThreadBuilder().build();
    }

    /**
     * The version is compared exactly, which lets testUpdate check the increment.
     */
    private void validateThread(Model.Thread thread,
                                String id, String name, String tierId, long version) {
        Assert.assertNotNull(thread);
        Assert.assertTrue(thread.hasObjectReference());
        validateObjectRef(thread.getObjectReference(), id, TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(thread.hasName());
        Assert.assertEquals(thread.getName(), name);

        Assert.assertTrue(thread.hasTier());
        validateOSS(thread.getTier(), tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        Assert.assertTrue(thread.getVersion() == version);
    }

    @Test
    public void testCreate() {
        Model.Thread threadToCreate = createTopologyThread();
        Model.Thread threadCreated = resource.create(threadToCreate);
        // Create is expected to leave the version as given.
        validateThread(threadCreated, threadToCreate.getObjectReference().getId(), threadToCreate.getName(), threadToCreate.getTier().getId(), threadToCreate.getVersion());
    }

    @Test
    public void testGet() {
        Model.Thread threadToCreate = createTopologyThread();
        // The random id means nothing is stored yet, so get must return null rather than fail.
        Model.Thread threadBeforeCreate = resource.get(threadToCreate.getObjectReference());
        Assert.assertNull(threadBeforeCreate);
        resource.create(threadToCreate);
        Model.Thread threadAfterCreate = resource.get(threadToCreate.getObjectReference());
        validateThread(threadAfterCreate, threadToCreate.getObjectReference().getId(), threadToCreate.getName(), threadToCreate.getTier().getId(), threadToCreate.getVersion());
    }

    @Test
    public void testGetForTag() {
        Model.Thread.Builder builder = createTopologyThreadBuilder();
        // The random tag value keeps the lookup made before create empty.
        CommonModel.Tag tag = CommonModel.Tag.newBuilder().setName("tag_name").setValue(UUID.randomUUID().toString())
                .setTagType(CommonModel.TagType.USER_DEFINED).build();

        Collection<Model.Thread> collectionBeforeCreate = resource.getAllForTag(tag);
        Assert.assertNotNull(collectionBeforeCreate);
        Assert.assertTrue(collectionBeforeCreate.isEmpty());

        builder.addTags(tag);
        resource.create(builder.build());

        Collection<Model.Thread> collectionAfterCreate = resource.getAllForTag(tag);
        Assert.assertNotNull(collectionAfterCreate);
        Assert.assertEquals(collectionAfterCreate.size(), 1);
    }

    @Test
    public void testUpdate() {
        Model.Thread threadToCreate = createTopologyThread();
        Model.Thread threadCreated = resource.create(threadToCreate);
        // Starts from the created DTO, so the object reference and account match the stored
        // entity; only the name changes.
        Model.Thread threadToUpdate = Model.Thread.newBuilder(threadCreated).setName("newName").build();
        Model.Thread threadUpdated = resource.update(threadToUpdate);
        // The expected version is the original plus one, so version 0 becomes 1.
        validateThread(threadUpdated, threadToCreate.getObjectReference().getId(), "newName", threadToCreate.getTier().getId(), threadToCreate.getVersion()+1);
    }

    @Test
    public void testDelete() {
        Model.Thread threadToCreate = createTopologyThread();
        Model.Thread threadCreated = resource.create(threadToCreate);
        resource.delete(threadCreated.getObjectReference());
        // get must return null, not throw, for a deleted thread.
        Assert.assertNull(resource.get(threadCreated.getObjectReference()));
    }
}
