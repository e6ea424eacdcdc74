/*
 * Integration tests that take MemoryPoolResource from the base test's injector while logged in as
 * system for the whole class. Each test builds pools with random ids under one fixed account id.
 * The tests check create, lookup by id and by name, the application listing and its name order,
 * and delete. The listing test also shows that deleting an application empties its pool list while
 * the pool itself survives.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.metricmetadata.jvm.dto.MemoryPool;
import com.appdynamics.modules.apm.metricmetadata.jvm.service.MemoryPoolResource;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.NameNaturalReference;
import com.appdynamics.platform.services.common.dto.ObjectReference;

import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class MemoryPoolResourceImplTest extends BaseTopologyIntegrationTest {

  private MemoryPoolResource memoryPoolResource;

  @BeforeClass
  @Override
  protected void setupClass() {
    super.setupClass();
    // Login happens before the resource is fetched and before any test runs; tearDown logs out
    // once every test in the class has finished.
    injector.getInstance(RequestContextLoginService.class).loginAsSystem();
    memoryPoolResource = injector.getInstance(MemoryPoolResource.class);
  }

  @AfterClass
  protected void tearDown(){
    injector.getInstance(RequestContextLoginService.class).logout();
  }

  private MemoryPool createMemoryPoolDto() {
    // The name carries the current millisecond, so pools made in different milliseconds get
    // distinct names for the account-and-name lookup.
    return createMemoryPoolDto("MemoryPool" + System.currentTimeMillis());
  }

  private MemoryPool createMemoryPoolDto(String name) {
    // Random id, memory pool type, the same account id for every pool, and version 0.
    ObjectReference ref = new ObjectReference(UUID.randomUUID().toString(), TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.getIdString(), "00000000-0000-0000-0000-000000000001", 0);
    return new MemoryPool(ref, name);
  }

  @Test
  public void testCreate() throws Exception {
    MemoryPool createdMemoryPool = memoryPoolResource.create(createMemoryPoolDto());
    Assert.assertNotNull(createdMemoryPool);
  }

  @Test
  public void testGet() throws Exception {
    MemoryPool createdMemoryPool = memoryPoolResource.create(createMemoryPoolDto());
    Assert.assertNotNull(createdMemoryPool);

    //test Get by UUID
    ObjectReference objectRef = new ObjectReference(createdMemoryPool.getObjectReference().getId(), TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.getIdString(), createdMemoryPool.getObjectReference().getAccountId(), 0);
    // The reference is rebuilt with version 0 instead of the created pool's version. get still
    // finds the pool because it reads only the id and account.
    MemoryPool existingMemoryPool = memoryPoolResource.get(objectRef);

    Assert.assertNotNull(existingMemoryPool);
    Assert.assertEquals(createdMemoryPool.getName(), existingMemoryPool.getName());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getId(), existingMemoryPool.getObjectReference().getId());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getType(), existingMemoryPool.getObjectReference().getType());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getAccountId(), existingMemoryPool.getObjectReference().getAccountId());

    //test Get by natural reference
    ObjectReference scopedReference = new ObjectReference(existingMemoryPool.getObjectReference().getAccountId(), AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(), existingMemoryPool.getObjectReference().getAccountId(), 0);
    // The scoped reference uses the account id as its own id. Lookup by natural reference reads
    // only that id as the account and pairs it with the name.
    NameNaturalReference naturalRef = new NameNaturalReference(createdMemoryPool.getName(), TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.getIdString(), scopedReference);
    existingMemoryPool = memoryPoolResource.get(naturalRef);

    Assert.assertNotNull(existingMemoryPool);
    Assert.assertEquals(createdMemoryPool.getName(), existingMemoryPool.getName());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getId(), existingMemoryPool.getObjectReference().getId());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getType(), existingMemoryPool.getObjectReference().getType());
    Assert.assertEquals(createdMemoryPool.getObjectReference().getAccountId(), existingMemoryPool.getObjectReference().getAccountId());
  }

  @Test
  public void testGetAllMemoryPoolsForApp() throws Exception {
    // The C, A and B prefixes give a known name order. The sorted listing must put pool2 (A)
    // before pool1 (C), and pool3 (B) is kept for the second application.
    MemoryPool createdMemoryPool1 = memoryPoolResource.create(createMemoryPoolDto("C" +System.currentTimeMillis()));
    Assert.assertNotNull(createdMemoryPool1);
    MemoryPool createdMemoryPool2 = memoryPoolResource.create(createMemoryPoolDto("A" +System.currentTimeMillis()));
    Assert.assertNotNull(createdMemoryPool2);
    MemoryPool createdMemoryPool3 = memoryPoolResource.create(createMemoryPoolDto("B" +System.currentTimeMillis()));
    Assert.assertNotNull(createdMemoryPool3);

    Model.Application application = createApplication();
    ObjectReference appObjectRefJavaDto = convertToJavaDto(application.getObjectReference());

    //Application has no memory pool initially
    List<MemoryPool> memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto);
    // Checking for an empty list before any association means the later size counts come only from
    // associateWithApplication.
    Assert.assertTrue(memoryPoolsForApp.isEmpty());

    //associate
    memoryPoolResource.associateWithApplication(createdMemoryPool1, appObjectRefJavaDto);
    memoryPoolResource.associateWithApplication(createdMemoryPool2, appObjectRefJavaDto);

    //verify application is associated with two memory pools
    memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto);
    Assert.assertEquals(memoryPoolsForApp.size(), 2);
    Assert.assertEquals(memoryPoolsForApp.get(0), createdMemoryPool2);
    Assert.assertEquals(memoryPoolsForApp.get(1), createdMemoryPool1);

    //delete memory pool
    memoryPoolResource.delete(createdMemoryPool1.getObjectReference());
    // Only pool2 remains after delete, which shows that delete also removes the pool from the
    // application's listing.
    memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto);
    Assert.assertEquals(memoryPoolsForApp.size(), 1);
    Assert.assertEquals(memoryPoolsForApp.get(0), createdMemoryPool2);

    //Application has no memory pool initially
    Model.Application application2 = createApplication();
    ObjectReference appObjectRefJavaDto2 = convertToJavaDto(application2.getObjectReference());
    memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto2);
    Assert.assertTrue(memoryPoolsForApp.isEmpty());

    //associate
    memoryPoolResource.associateWithApplication(createdMemoryPool3, appObjectRefJavaDto2);
    memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto2);
    Assert.assertEquals(memoryPoolsForApp.size(), 1);
    Assert.assertEquals(memoryPoolsForApp.get(0), createdMemoryPool3);

    //delete application
    appService.delete(application2.getObjectReference());

    //verify no memory pool is associated with the application
    memoryPoolsForApp = memoryPoolResource.getMemoryPoolsForApplication(appObjectRefJavaDto2);
    // Deleting the application leaves an empty listing for its reference, and the next line shows
    // that the pool itself still exists.
    Assert.assertTrue(memoryPoolsForApp.isEmpty());

    //Also verify memory pool is not deleted
    Assert.assertNotNull(memoryPoolResource.get(createdMemoryPool3.getObjectReference()));
  }

  @Test
  public void testDelete() throws Exception {
    MemoryPool createdMemoryPool = memoryPoolResource.create(createMemoryPoolDto());
    Assert.assertNotNull(createdMemoryPool);

    memoryPoolResource.delete(createdMemoryPool.getObjectReference());

    ObjectReference objectRef = createdMemoryPool.getObjectReference();
    // A get by the deleted pool's own reference must take the null path for a missing entity.
    MemoryPool existingMemoryPool = memoryPoolResource.get(objectRef);
    Assert.assertNull(existingMemoryPool);
  }

  /**
   * Copies the id, type and account from the proto reference and fixes the version at 0.
   */
  private static ObjectReference convertToJavaDto(CommonModel.ObjectReference ref) {
    return new ObjectReference(ref.getId(), ref.getType(), ref.getAccountId(), 0);
  }
}
