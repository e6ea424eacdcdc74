/*
 * Exercises JdbiApplicationDao against the handle and mocks prepared by BaseJdbiTopologyDaoTest.
 * The tests cover creation, lookup by id and natural key, tag lookup, bulk get and delete, and
 * update. They also cover RBAC filtering of getAll, EUM property round trips, and paging through
 * entities modified in a time window. Each test starts from setUpMethod, which stores three random
 * applications in the system account. Entities come from createRandomApplication, which gives each
 * call a fresh random id and name.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiApplicationDaoTest extends BaseJdbiTopologyDaoTest {
	
	private JdbiApplicationDao dao;
	
	private ApplicationEntity entity;
	private ApplicationEntity entity2;
	private ApplicationEntity entity3;
	
    private Tag tag;
	
	/**
	 * Runs before every test, so each test starts with entity (created alone with tag1) and
	 * entity2 and entity3 (created in one bulk call) already stored.
	 */
	@BeforeMethod
	public void setUpMethod() {
		super.setUpMethod();
		dao = new JdbiApplicationDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
		
		final String randomOwner = UUID.randomUUID().toString();
		
        tag = new Tag("tag1", randomOwner, TagType.USER_DEFINED);

        // Create tag with name 'tag1' on entity.
		entity = createRandomApplication();
        entity.addTag(tag);
		dao.create(entity);
		entity2 = createRandomApplication();
        entity.addTag(new Tag("tag2", randomOwner, TagType.USER_DEFINED));
		entity3 = createRandomApplication();
        entity.addTag(new Tag("tag3", randomOwner, TagType.USER_DEFINED));
        dao.create(ImmutableList.of(entity2, entity3));

		// Reads the bulk-created applications back one at a time to confirm the list form of
		// create stored each of them intact.
		ApplicationEntity found = dao.get(entity2.getEntityReference());
		compareEntities(entity2, found);
		found = dao.get(entity3.getEntityReference());
		compareEntities(entity3, found);
	}
	
	@Test
	public void testApplicationDao() throws Exception {
		ApplicationEntity retrieved = dao.get(entity.getEntityReference());
		compareEntities(entity, retrieved);

        // Only entity was persisted carrying tag1, so exactly one match is expected.
        final Collection<ApplicationEntity> entitiesWithTag = dao.getAllByTag(tag);
        Assert.assertNotNull(entitiesWithTag);
        Assert.assertEquals(entitiesWithTag.size(), 1);
        Assert.assertTrue(entitiesWithTag.contains(entity));

		retrieved = dao.getByNaturalKey(entity.getNaturalReference());
		compareEntities(entity, retrieved);
		
		// The same three references drive the bulk get here and the bulk delete further down.
		Collection<EntityReference<UuidEntityId>> entityReferences = 
				ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference(), entity3.getEntityReference());
		Collection<ApplicationEntity> entities = dao.get(entityReferences);
		Assert.assertNotNull(entities);
		Assert.assertEquals(entities.size(), 3);
		
		Collection<EntityNaturalReference<AccountAndNameNaturalKey>> naturalReferences = ImmutableList.of(
				entity.getNaturalReference(), entity2.getNaturalReference(), entity3.getNaturalReference());
		entities = dao.getByNaturalKey(naturalReferences);
		Assert.assertNotNull(entities);
		Assert.assertEquals(entities.size(), 3);
		
		dao.delete(entity.getEntityReference());
		
		ApplicationEntity found = dao.get(entity.getEntityReference());
		Assert.assertNull(found);
		
		// entity is already gone by now, so this bulk delete includes a reference with no row; the
		// get that follows must return an empty, non-null collection.
		dao.delete(entityReferences);

		entities = dao.get(entityReferences);
		Assert.assertNotNull(entities);
		Assert.assertEquals(entities.size(), 0);
		
		entity = createRandomApplication();
		dao.create(entity);
		// The version is bumped before update. The reloaded entity is then compared with its
		// natural-key lookup, showing that both read paths see the updated row.
		entity.incrementVersion(systemTime);
		entity.setDescription("modified description");
		dao.update(entity);

		entity = dao.get(entity.getEntityReference());
		found = dao.getByNaturalKey(entity.getNaturalReference());
		compareEntities(entity, found);
		
		entities = dao.getAll();
		Assert.assertNotNull(entities);
		Assert.assertTrue(entities.size() > 0);
		
		// Deletes every application getAll can see, one at a time, so the next getAll must return
		// none.
		for (ApplicationEntity ent : entities) {
			dao.delete(ent.getEntityReference());
		}
		
		entities = dao.getAll();
		Assert.assertNotNull(entities);
		Assert.assertEquals(0, entities.size());

	}
	
	@Test
	public void testApplicationRbac() {
		
		// Stubs READ permission for the application RBAC type with allowAll false and only
		// entity's id allowed, so getAll should return entity alone. Mockito matches the null
		// argument exactly, so the stub applies only when the DAO passes null there.
		Mockito.when(mockIdentityAccessClient.getEntityActionPermission(dao.getRbacEntityType(), null, AccessManagement.Permission.Action.READ)).
			thenReturn(AccessManagement.EntityActionPermission.newBuilder()
					.setEntityType(dao.getRbacEntityType().name())
					.setAllowAll(false)
					.addAllowedId(entity.getId().getIdString())
					.build());
		
		Collection<ApplicationEntity> rbacFilteredResults = dao.getAll();
		Assert.assertEquals(rbacFilteredResults.size(), 1);
		Assert.assertEquals(rbacFilteredResults.iterator().next().getId(), entity.getId());
		
		// After the reset, the same permission is stubbed again and checked by id membership,
		// showing that entity2 is filtered out.
		Mockito.reset(mockIdentityAccessClient);
		Mockito.when(mockIdentityAccessClient.getEntityActionPermission(dao.getRbacEntityType(), null, AccessManagement.Permission.Action.READ)).
			thenReturn(AccessManagement.EntityActionPermission.newBuilder()
			.setEntityType(dao.getRbacEntityType().name())
			.setAllowAll(false)
			.addAllowedId(entity.getId().getIdString())
			.build());
		
		rbacFilteredResults = dao.getAll();
		List<UuidEntityId> idList = new ArrayList<>();
		for(final ApplicationEntity applicationEntity: rbacFilteredResults) {
			idList.add(applicationEntity.getId());		
		}
		Assert.assertTrue(idList.contains(entity.getId()));
		Assert.assertFalse(idList.contains(entity2.getId()));
		
	}
	
	@Test
	public void testApplicationEumProperties() throws Exception {
		JdbiApplicationDao dao = new JdbiApplicationDao(mockIdentityAccessClient,
					requestContextService, lifeCycleStateRecorder, handle);
		
		ApplicationEntity entity = createRandomApplication();
		ApplicationEumProperties properties = createRandomApplicationEumProperties(entity.getId(), entity.getAccountId());
		entity.setEumProperties(properties);
		dao.create(entity);
		
		// The properties must survive create and come back through both the id lookup and the
		// natural-key lookup.
		Assert.assertEquals(properties, dao.get(entity.getEntityReference()).getEumProperties());
		Assert.assertEquals(properties, dao.getByNaturalKey(entity.getNaturalReference()).getEumProperties());
		
		entity = dao.get(entity.getEntityReference());
		// Changing one id and updating checks that EUM properties are rewritten on update; setting
		// them to null below checks that update removes them.
		properties.setFakeNodeId(new UuidEntityId(UUID.randomUUID()));
		entity.setEumProperties(properties);
		dao.update(entity);
		
		ApplicationEumProperties result = dao.get(entity.getEntityReference()).getEumProperties();
		Assert.assertEquals(properties, result);
		
		entity = dao.get(entity.getEntityReference());
		entity.setEumProperties(null);
		dao.update(entity);
		
		Assert.assertNull(dao.get(entity.getEntityReference()).getEumProperties());
	}
	
	@Test
	public void testApplicationEumPropertiesWithoutIds() throws Exception {
		// Only the EUM app name is set, so this checks that properties with their id fields left
		// unset still round-trip through create and get.
		ApplicationEntity entity = createRandomApplication();
		ApplicationEumProperties properties = new ApplicationEumProperties(entity.getId(), entity.getAccountId());
		properties.setEumAppName(UUID.randomUUID().toString());
		entity.setEumProperties(properties);
		dao.create(entity);

		Assert.assertEquals(dao.get(entity.getEntityReference()).getEumProperties(), properties);
	}

	/**
	 * Builds an unsaved application in the system account. It gets a random id, name, creator and
	 * modifier, current timestamps, type APM, and fixed description and environment text.
	 */
	public static ApplicationEntity createRandomApplication() {
		ApplicationEntity entity = new ApplicationEntity(
				new UuidEntityId(UUID.randomUUID()),
				UUID.randomUUID().toString(),
                MdsMetadata.SYSTEM_ACCOUNT_ID);
		entity.setModifiedOn(DateTime.now().getMillis());
		entity.setModifiedBy(new UuidEntityId(UUID.randomUUID()));
		entity.setCreatedOn(DateTime.now().getMillis());
		entity.setCreatedBy(new UuidEntityId(UUID.randomUUID()));
		entity.setDescription("some description here");
		entity.setType(Model.Application.ApplicationType.APM.name());
		entity.setEnvironmentProperties("some env properties here");
		return entity;
	}
	
	/**
	 * Fills each EUM id field with a fresh random id and sets a random app name, so the equality
	 * checks cover each of these fields.
	 */
	private ApplicationEumProperties createRandomApplicationEumProperties(final UuidEntityId appId, final UuidEntityId accountId) {
	
		ApplicationEumProperties entity = new ApplicationEumProperties(appId, accountId);
			
		entity.setFakeComponentId(new UuidEntityId(UUID.randomUUID()));
		entity.setFakeNodeId(new UuidEntityId(UUID.randomUUID()));
		entity.setLastSynthEventId(new UuidEntityId(UUID.randomUUID()));
		entity.setEumAppName(UUID.randomUUID().toString());
	
		return entity;
	}

    @Test
    public void testGetModifiedBetween() {
        JdbiApplicationDao dao = new JdbiApplicationDao(mockIdentityAccessClient,
                requestContextService, lifeCycleStateRecorder, handle);

        // Six applications share one modifiedOn, so the window from modifiedOn to Long.MAX_VALUE
        // holds all six. Two pages of limit 3 are read, at offset 0 (i = 0) and offset 3 (i = 1),
        // and each should return three entities.
        final int noOfQueries = 2;
        final int limit = 3;

        final long modifiedOn = DateTime.now().getMillis();

        List<ApplicationEntity> applicationEntities = new ArrayList<>();
        for (int i = 0; i < (noOfQueries * limit); ++i) {
            final ApplicationEntity applicationEntity = createRandomApplication();
            applicationEntity.setModifiedOn(modifiedOn);
            applicationEntity.setName("App" + (i + 1));
            applicationEntities.add(applicationEntity);
        }

        dao.create(applicationEntities);

        // Collected in a HashSet, so an entity returned on both pages counts once and the size
        // check against 6 fails if the pages overlap.
        Collection<ApplicationEntity> retrievedEntities = new HashSet<>();
        for (int i = 0; i < noOfQueries; ++i) {
            final List<ApplicationEntity> entitiesModifiedBetweenItr = dao.getEntitiesModifiedBetween(modifiedOn,
                    Long.MAX_VALUE, MdsMetadata.SYSTEM_ACCOUNT_ID, (long) limit, (i * limit));
            Assert.assertEquals(entitiesModifiedBetweenItr.size(), limit, "Incorrect number of entries returned");
            retrievedEntities.addAll(entitiesModifiedBetweenItr);
        }

        Assert.assertEquals(retrievedEntities.size(), applicationEntities.size(), "Incorrect size of retrieved entities");
        Assert.assertTrue(retrievedEntities.containsAll(applicationEntities),"Incorrect retrieved entities");

        // Delete the entities
        final List<EntityReference<UuidEntityId>> entitiesToDelete = new ArrayList<>();
        // Removes the six created rows once the paging checks are done.
        for (ApplicationEntity appEntity : applicationEntities) {
            entitiesToDelete.add(appEntity.getEntityReference());
        }
        dao.delete(entitiesToDelete);
    }
}
