/*
 * Tests the user DAO in two ways: by round trips through the database, and by checking the exact
 * SQL text and bound values it builds. createRandomEntity makes each user under the system
 * account, with the random id's string as its name, display name and provider name, so names never
 * collide. The pinned SQL shows the scoping rules: insert is plain, update and delete need
 * account_id to match and not to be the root account, and single reads accept a matching account
 * or the root account and filter on active. setUpMethod builds a new DAO after the base setup for
 * each test method.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.NameAndSecurityProviderNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Map;

import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiUserDaoTest extends BaseAuthJdbiDaoTest {

	/**
	 * Rebuilt before each test method from the handle and collaborators of the base class.
	 */
	JdbiUserDao dao;

	@BeforeMethod
	@Override
	public void setUpMethod() {
		super.setUpMethod();
		dao = new JdbiUserDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
	}

	/**
	 * Round trip: create, read by id and by natural key (single and batch), change name and
	 * provider type, confirm the old natural key no longer matches, list all, then delete.
	 */
	@Test
	public void testBasicPersistence() {
		UserEntity entity = createRandomEntity();

		dao.create(entity);

		UserEntity createdEntity = dao.get(entity.getEntityReference());
		Assert.assertNotNull(createdEntity);
		compareEntities(createdEntity, entity);

		createdEntity = dao.getByNaturalKey(entity.getNaturalReference());
		Assert.assertNotNull(createdEntity);
		compareEntities(createdEntity, entity);

		// The batch read returns a collection; exactly one element is expected for one reference.
		Collection<UserEntity> entities = dao.get(ImmutableList.of(entity.getEntityReference()));
		Assert.assertNotNull(entities);
		Assert.assertEquals(entities.size(), 1);
		Assert.assertTrue(entity.isValueEqual(entities.iterator().next()));

		entities = dao.getByNaturalKey(ImmutableList.of(entity.getNaturalReference()));
		Assert.assertNotNull(entities);
		Assert.assertEquals(entities.size(), 1);
		Assert.assertTrue(entity.isValueEqual(entities.iterator().next()));

		// The natural key is built from account, name and security provider type, so changing name
		// and provider (LDAP to SAML) gives the row a new key while its id stays the same.
		createdEntity = UserEntity.newBuilder(createdEntity).setName("modifiedName")
				.setSecurityProviderType(Model.SecurityProviderType.SAML).build();
		dao.update(createdEntity);

		UserEntity entityAfterUpdate = dao.getByNaturalKey(createdEntity.getNaturalReference());
		Assert.assertNotNull(entityAfterUpdate);
		compareEntities(entityAfterUpdate, createdEntity);
		// The old key (original name with LDAP) now finds nothing, because the stored row carries
		// the new name and provider.
		entityAfterUpdate = dao.getByNaturalKey(entity.getNaturalReference());
		Assert.assertNull(entityAfterUpdate);

		Collection<UserEntity> all = dao.getAll();
		Assert.assertNotNull(all);
		Assert.assertTrue(all.size() > 0);
		Assert.assertTrue(all.contains(entity));

		// Deletes by the original reference, which still works because the update did not change
		// the id.
		dao.delete(entity.getEntityReference());

		createdEntity = dao.get(entity.getEntityReference());
		Assert.assertNull(createdEntity);
	}

	/**
	 * After an update sets active to false, get returns null, consistent with the "active =
	 * :active" filter in the select-by-id SQL.
	 */
	@Test
	public void testUpdateDeactivates() {
		UserEntity entity = createRandomEntity();
		dao.create(entity);
		dao.update(UserEntity.newBuilder(entity).setActive(false).build());
		Assert.assertNull(dao.get(entity.getEntityReference()));
	}

	/**
	 * Batch create and batch delete. The opening null checks show that neither random id exists
	 * beforehand.
	 */
	@Test
	public void testBatchCreateDelete() {
		UserEntity entity = createRandomEntity();
		UserEntity entity2 = createRandomEntity();

		Assert.assertNull(dao.get(entity.getEntityReference()));
		Assert.assertNull(dao.get(entity2.getEntityReference()));

		dao.create(ImmutableList.of(entity, entity2));

		UserEntity found = dao.get(entity.getEntityReference());
		// This uses equals, not isValueEqual, so the stored row must equal the built entity under
		// equals.
		Assert.assertEquals(found, entity);

		found = dao.get(entity2.getEntityReference());
		Assert.assertEquals(found, entity2);

		dao.delete(ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference()));

		found = dao.get(entity.getEntityReference());
		Assert.assertNull(found);

		found = dao.get(entity2.getEntityReference());
		Assert.assertNull(found);
	}

	/**
	 * Builds the natural reference by hand from account, name, provider type and the user entity
	 * type id, and checks that it finds the same user as the entity's own reference would.
	 */
	@Test
	public void testGetUserByName() {
		UserEntity entity = createRandomEntity();
		dao.create(entity);

		NameAndSecurityProviderNaturalKey key = new NameAndSecurityProviderNaturalKey(entity.getAccountId(),
				entity.getName(), entity.getSecurityProvider().getType());
		EntityNaturalReference<NameAndSecurityProviderNaturalKey> entityRef = new EntityNaturalReference<>(key,
				AuthMetadata.USER_ENTITY_TYPE_ID, entity.getAccountId());
		UserEntity actual = dao.getByNaturalKey(entityRef);
		Assert.assertTrue(entity.isValueEqual(actual));
	}

	/**
	 * Both allow-list and deny-list select builders must throw IllegalStateException; Assert.fail
	 * runs only if a call returns normally.
	 */
	@Test
	public void testNotImplemented() {
		try {
			dao.getSelectAllSqlWithAllowedList();
			Assert.fail("Expected IllegalStateException");
		} catch (IllegalStateException e) {
			// expected.
		}

		try {
			dao.getSelectAllSqlWithDeniedList();
			Assert.fail("Expected IllegalStateException");
		} catch (IllegalStateException e) {
			// expected.
		}
	}

	/**
	 * Pins the exact INSERT text: 17 columns, each bound as a named parameter with the same name.
	 */
	@Test
	public void testGetCreateAndDeleteSql() {
		// given
		UserEntity userEntity = createRandomEntity();

		// when
		Update update = dao.getCreateSql(userEntity);

		// then
		Assert.assertEquals(update.getContext().getRawSql(),
				"INSERT INTO user (id, account_id, version, name, display_name, email, hashed_password, security_provider_type, provider_unique_name, provider_unique_name_hash, preferences, hidden, active, created_by, created_on, modified_by, modified_on) VALUES (:id, :account_id, :version, :name, :display_name, :email, :hashed_password, :security_provider_type, :provider_unique_name, :provider_unique_name_hash, :preferences, :hidden, :active, :created_by, :created_on, :modified_by, :modified_on)");
		// The bound "name" value's string form must contain the random name; a UUID string makes
		// an accidental match unlikely.
		Assert.assertTrue(update.getContext().getBinding().forName("name").toString().contains(userEntity.getName()));

		// when
		Update deleteSql = dao.getDeleteSql(userEntity.getEntityReference());

		// then
		Assert.assertEquals(deleteSql.getContext().getRawSql(),
				"DELETE FROM user WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)");
	}

	/**
	 * Pins the UPDATE text: id, account_id, created_by and created_on are not in the SET list, so
	 * an update cannot change them.
	 */
	@Test
	public void testGetUpdateSql() {
		// given
		UserEntity userEntity = createRandomEntity();

		// when
		Update update = dao.getUpdateSql(userEntity);

		// then
		Assert.assertEquals(update.getContext().getRawSql(),
				"UPDATE user SET version = :version, name = :name, display_name = :display_name, email = :email, hashed_password = :hashed_password, security_provider_type = :security_provider_type, provider_unique_name = :provider_unique_name, provider_unique_name_hash = :provider_unique_name_hash, preferences = :preferences, hidden = :hidden, active = :active, modified_by = :modified_by, modified_on = :modified_on WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)");
		Assert.assertTrue(update.getContext().getBinding().forName("name").toString().contains(userEntity.getName()));
		// The provider type is bound by its enum name, for example "LDAP" for entities from
		// createRandomEntity.
		Assert.assertTrue(update.getContext().getBinding().forName("security_provider_type").toString()
				.contains(userEntity.getSecurityProvider().getType().name()));
	}

	/**
	 * Select by id or by natural key matches a caller in the row's account, or any row when the
	 * caller is root, and always filters on active. Select-all applies only the account condition,
	 * with no active filter.
	 */
	@Test
	public void testGetSelectSql() {
		// given
		UserEntity userEntity = createRandomEntity();

		// when
		Query<Map<String, Object>> selectIdSql = dao.getSelectByIdSql(userEntity.getEntityReference());

		// then
		Assert.assertEquals(selectIdSql.getContext().getRawSql(),
				"SELECT * FROM user WHERE id = :id AND (account_id = :account_id OR :account_id = :root_account_id) AND (active = :active)");

		// when
		Query<Map<String, Object>> selectKeySql = dao.getSelectByKeySql(userEntity.getNaturalReference());

		// then
		Assert.assertEquals(selectKeySql.getContext().getRawSql(),
				"SELECT * FROM user WHERE name = :name AND security_provider_type = :security_provider_type AND (account_id = :account_id OR :account_id = :root_account_id) AND (active = :active)");
		// The natural-key query binds the user's name, the same random UUID string.
		Assert.assertTrue(selectKeySql.getContext().getBinding().forName("name").toString().contains(userEntity.getName()));

		// when
		Query<Map<String, Object>> selectAllSql = dao.getSelectAllSql();

		// then
		Assert.assertEquals(selectAllSql.getContext().getRawSql(),
				"SELECT * FROM user WHERE (account_id = :account_id OR :account_id = :root_account_id)");
	}

	@Test
	public void testGetResultSetMapper() {
		// when
		ResultSetMapper<UserEntity> object = dao.getResultSetMapper();

		// then
		Assert.assertTrue(object != null);
	}

	@Test
	public void testGetRbacEntityType() {
		// when
		Assert.assertTrue(dao.getRbacEntityType().equals(AccessibleEntityType.USER));
	}

	/**
	 * Each call makes a new random id and uses its string as name, display name and provider name,
	 * with LDAP as provider type and the system account as owner.
	 */
	private UserEntity createRandomEntity() {
		UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
		String name = id.getIdString();
		UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
		return UserEntity.newBuilder(id, accountId)
				.setName(name)
				.setDisplayName(name)
				.setSecurityProviderType(Model.SecurityProviderType.LDAP)
				.setProviderName(name)
				.build();
	}

	/**
	 * Value comparison through expected.isValueEqual(actual).
	 */
	private void compareEntities(UserEntity actual, UserEntity expected) {
		Assert.assertTrue(expected.isValueEqual(actual));
	}
}
