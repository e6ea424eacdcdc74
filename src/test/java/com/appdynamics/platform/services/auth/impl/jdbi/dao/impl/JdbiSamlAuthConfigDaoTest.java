/*
 * Exercises the SAML authentication configuration DAO against a database by writing entities
 * through it and reading them back. Every test builds its entities with a random UUID under the
 * same system account, so runs never reuse an id. setUpMethod builds a fresh DAO after the base
 * setup, from the handle and collaborators the base class holds. The tests check a field-by-field
 * round trip, an update of the login URL, lookup by account, the version count across updates,
 * listing with getAll, and deletion. getSchema tells the base class to work in the "mds_auth"
 * schema.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.SamlAuthenticationConfigurationEntity;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiSamlAuthConfigDaoTest extends BaseJdbiDaoTest {
	/**
	 * Rebuilt before each test method, so no test sees a DAO left over from another.
	 */
	private JdbiSamlAuthConfigDao dao;

	/**
	 * Owner account of every entity these tests create; testCRUD looks up configs by the same
	 * literal string, so the two values must stay identical.
	 */
	private static final UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

	@BeforeMethod
	@Override
	public void setUpMethod() {
		// The base setup runs before the DAO is built, so the constructor receives what the base
		// class prepared for this test method.
		super.setUpMethod();
		dao = new JdbiSamlAuthConfigDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
	}

	/**
	 * Full lifecycle: create with every field set, compare each field on read-back, change the
	 * login URL, list by account, then delete and confirm the row is gone.
	 */
	@Test
	public void testCRUD() {

		// A random id keeps this row apart from rows written by other tests or earlier runs in the
		// same schema.
		UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());

		SamlAuthenticationConfigurationEntity samlAuthConfigEntity = new SamlAuthenticationConfigurationEntity(entityId,
				SYSTEM_ACCOUNT_UUID);

		samlAuthConfigEntity.setLoginUrl("http://localhost:8080/1");
		samlAuthConfigEntity.setLogOutUrl("http://localhost:8080/2");
		samlAuthConfigEntity.setIdpCertificate("authnCertificate");
		samlAuthConfigEntity.setSamlEncryptionCertificate("encryptCertificate");
		samlAuthConfigEntity.setSamlEncryptionKey("encryptKey");
		samlAuthConfigEntity.setUserNameAttribute("userNameAttr");
		samlAuthConfigEntity.setDisplayNameAttribute("dispNameAttr");
		samlAuthConfigEntity.setEmailAddressAttribute("emailAddAttr");
		samlAuthConfigEntity.setGroupAttributeName("groupNameAttr");
		samlAuthConfigEntity.setGroupAttributeType("groupAttrType");
		samlAuthConfigEntity.setSingularGroupValueDelimiter("groupValueDelimiter");
		samlAuthConfigEntity.setSingularGroupValueRegEx("groupValueRegex");
		samlAuthConfigEntity.setGroupValueInLdapFormat(false);
		samlAuthConfigEntity.setEnableAttributeBasedAccessControl(false);
		samlAuthConfigEntity.setAccessControlAttribute("accessControlAttr");
		samlAuthConfigEntity.setAccessControlComparisonType("accessControlComparisonType");
		samlAuthConfigEntity.setAccessControlComparisonValue("accessControlComparisonValue");

		// Everything below reads through the DAO, so each assertion shows what was stored, not the
		// in-memory object.
		dao.create(samlAuthConfigEntity);

		// Check that we can retrieve and entity we just put in the DB

		SamlAuthenticationConfigurationEntity retrieved = dao
				.get(samlAuthConfigEntity.getEntityReference());
		Assert.assertNotNull(retrieved);
		// The test never sets the type id, so this shows the entity type fixes it from the
		// metadata constant.
		Assert.assertEquals(AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID, retrieved.getTypeId());
		Assert.assertEquals(entityId, retrieved.getEntityReference().getId());
		Assert.assertEquals(retrieved.getLoginUrl(), samlAuthConfigEntity.getLoginUrl());
		Assert.assertEquals(retrieved.getLogOutUrl(), samlAuthConfigEntity.getLogOutUrl());
		Assert.assertEquals(retrieved.getIdpCertificate(), samlAuthConfigEntity.getIdpCertificate());
		Assert.assertEquals(retrieved.getSamlEncryptionCertificate(),
				samlAuthConfigEntity.getSamlEncryptionCertificate());
		Assert.assertEquals(retrieved.getSamlEncryptionKey(), samlAuthConfigEntity.getSamlEncryptionKey());
		Assert.assertEquals(retrieved.getUserNameAttribute(), samlAuthConfigEntity.getUserNameAttribute());
		Assert.assertEquals(retrieved.getDisplayNameAttribute(), samlAuthConfigEntity.getDisplayNameAttribute());
		Assert.assertEquals(retrieved.getEmailAddressAttribute(), samlAuthConfigEntity.getEmailAddressAttribute());
		Assert.assertEquals(retrieved.getGroupAttributeName(), samlAuthConfigEntity.getGroupAttributeName());
		Assert.assertEquals(retrieved.getGroupAttributeType(), samlAuthConfigEntity.getGroupAttributeType());
		Assert.assertEquals(retrieved.getSingularGroupValueDelimiter(),
				samlAuthConfigEntity.getSingularGroupValueDelimiter());
		Assert.assertEquals(retrieved.getSingularGroupValueRegEx(), samlAuthConfigEntity.getSingularGroupValueRegEx());
		Assert.assertEquals(retrieved.isGroupValueInLdapFormat(), samlAuthConfigEntity.isGroupValueInLdapFormat());
		Assert.assertEquals(retrieved.isEnableAttributeBasedAccessControl(),
				samlAuthConfigEntity.isEnableAttributeBasedAccessControl());
		Assert.assertEquals(retrieved.getAccessControlAttribute(), samlAuthConfigEntity.getAccessControlAttribute());
		Assert.assertEquals(retrieved.getAccessControlComparisonType(),
				samlAuthConfigEntity.getAccessControlComparisonType());
		Assert.assertEquals(retrieved.getAccessControlComparisonValue(),
				samlAuthConfigEntity.getAccessControlComparisonValue());

		String updatedLoginUrl = "Updated URL" + System.currentTimeMillis();
		samlAuthConfigEntity.setLoginUrl(updatedLoginUrl);
		dao.update(samlAuthConfigEntity);

		// Check that the entity we just put in is now updated
		retrieved = dao.get(samlAuthConfigEntity.getEntityReference());
		Assert.assertNotNull(retrieved);
		Assert.assertEquals(retrieved.getLoginUrl(), updatedLoginUrl);

		// Only non-emptiness is asserted, because other rows may belong to the same system
		// account; this row alone guarantees size >= 1.
		Collection<SamlAuthenticationConfigurationEntity> retrievedList = dao
				.getConfigsForAccount("00000000-0000-0000-0000-000000000001");
		Assert.assertNotNull(retrievedList);
		Assert.assertTrue(retrievedList.size() > 0);

		// Now, delete it.
		dao.delete(retrieved.getEntityReference());

		// Check it's gone
		retrieved = dao.get(samlAuthConfigEntity.getEntityReference());
		// A missing entity comes back from get as null, not as an exception.
		Assert.assertNull(retrieved);
	}

	/**
	 * Checks that a newly created entity reads back with version 0 and that each update raises the
	 * stored version by exactly one: 0, then 1, then 2.
	 */
	@Test
	public void testEntityVersioning() {

		UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());

		SamlAuthenticationConfigurationEntity samlAuthConfigEntity = new SamlAuthenticationConfigurationEntity(entityId,
				SYSTEM_ACCOUNT_UUID);

		samlAuthConfigEntity.setLoginUrl("http://localhost:8080/1");
		samlAuthConfigEntity.setLogOutUrl("http://localhost:8080/2");
		samlAuthConfigEntity.setIdpCertificate("certificate");
		samlAuthConfigEntity.setUserNameAttribute("userNameAttr");
		samlAuthConfigEntity.setDisplayNameAttribute("dispNameAttr");
		samlAuthConfigEntity.setEmailAddressAttribute("emailAddAttr");
		samlAuthConfigEntity.setGroupAttributeName("groupNameAttr");
		samlAuthConfigEntity.setGroupAttributeType("groupAttrType");
		samlAuthConfigEntity.setSingularGroupValueDelimiter("groupValueDelimiter");
		samlAuthConfigEntity.setSingularGroupValueRegEx("groupValueRegex");
		samlAuthConfigEntity.setGroupValueInLdapFormat(false);
		samlAuthConfigEntity.setEnableAttributeBasedAccessControl(false);
		samlAuthConfigEntity.setAccessControlAttribute("accessControlAttr");
		samlAuthConfigEntity.setAccessControlComparisonType("accessControlComparisonType");
		samlAuthConfigEntity.setAccessControlComparisonValue("accessControlComparisonValue");

		// Only the fields set above are stored; the SAML encryption certificate and key are left
		// unset here, unlike in testCRUD.
		dao.create(samlAuthConfigEntity);

		// Check that we can retrieve and entity we just put in the DB and it's
		// version is correct
		SamlAuthenticationConfigurationEntity retrieved = dao
				.get(samlAuthConfigEntity.getEntityReference());
		// Version after create is 0 even though the test never sets a version.
		Assert.assertEquals(retrieved.getVersion(), 0L);

		// Update it. Check it's version updates
		String updatedLoginUrl = "Updated URL" + System.currentTimeMillis();
		samlAuthConfigEntity.setLoginUrl(updatedLoginUrl);
		// The update is given the copy just read back, and the assertion below checks only the
		// version, not the login URL.
		dao.update(retrieved);
		retrieved = dao.get(samlAuthConfigEntity.getEntityReference());
		Assert.assertNotNull(retrieved);
		// One update: 0 + 1 = 1.
		Assert.assertEquals(retrieved.getVersion(), 1L);

		// Update it again. Check it's version updates
		updatedLoginUrl = "Updated URL" + System.currentTimeMillis();
		samlAuthConfigEntity.setLoginUrl(updatedLoginUrl);
		dao.update(retrieved);
		retrieved = dao.get(samlAuthConfigEntity.getEntityReference());
		Assert.assertNotNull(retrieved);
		// Second update: 1 + 1 = 2, so the count is kept per update rather than being fixed at 1.
		Assert.assertEquals(retrieved.getVersion(), 2L);

		dao.delete(retrieved.getEntityReference());

		// Check it's gone
		retrieved = dao.get(samlAuthConfigEntity.getEntityReference());
		Assert.assertNull(retrieved);
	}

	/**
	 * Creates two entities and checks that getAll returns both among whatever other rows exist.
	 */
	@Test
	public void testGetAll() {
		// This first call only shows that getAll returns a non-null collection before the new rows
		// exist.
		Collection<SamlAuthenticationConfigurationEntity> retrieved = dao.getAll();
		Assert.assertNotNull(retrieved);

		UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
		SamlAuthenticationConfigurationEntity entity = new SamlAuthenticationConfigurationEntity(entityId,
				SYSTEM_ACCOUNT_UUID);

		entity.setLoginUrl("http://localhost:8080/1");
		entity.setLogOutUrl("http://localhost:8080/2");
		entity.setIdpCertificate("certificate");
		entity.setUserNameAttribute("userNameAttr");
		entity.setDisplayNameAttribute("dispNameAttr");
		entity.setEmailAddressAttribute("emailAddAttr");
		entity.setGroupAttributeName("groupNameAttr");
		entity.setGroupAttributeType("groupAttrType");
		entity.setSingularGroupValueDelimiter("groupValueDelimiter");
		entity.setSingularGroupValueRegEx("groupValueRegex");
		entity.setGroupValueInLdapFormat(false);
		entity.setEnableAttributeBasedAccessControl(false);
		entity.setAccessControlAttribute("accessControlAttr");
		entity.setAccessControlComparisonType("accessControlComparisonType");
		entity.setAccessControlComparisonValue("accessControlComparisonValue");
		dao.create(entity);

		UuidEntityId entityId2 = new UuidEntityId(UUID.randomUUID());
		SamlAuthenticationConfigurationEntity entity2 = new SamlAuthenticationConfigurationEntity(entityId2,
				SYSTEM_ACCOUNT_UUID);

		entity2.setLoginUrl("http://localhost:8080/1");
		entity2.setLogOutUrl("http://localhost:8080/2");
		entity2.setIdpCertificate("certificate");
		entity2.setUserNameAttribute("userNameAttr");
		entity2.setDisplayNameAttribute("dispNameAttr");
		entity2.setEmailAddressAttribute("emailAddAttr");
		entity2.setGroupAttributeName("groupNameAttr");
		entity2.setGroupAttributeType("groupAttrType");
		entity2.setSingularGroupValueDelimiter("groupValueDelimiter");
		entity2.setSingularGroupValueRegEx("groupValueRegex");
		entity2.setGroupValueInLdapFormat(false);
		entity2.setEnableAttributeBasedAccessControl(false);
		entity2.setAccessControlAttribute("accessControlAttr");
		entity2.setAccessControlComparisonType("accessControlComparisonType");
		entity2.setAccessControlComparisonValue("accessControlComparisonValue");
		dao.create(entity2);

		retrieved = dao.getAll();
		Assert.assertNotNull(retrieved);
		// At least 2 rather than exactly 2, because rows from other tests may share the table.
		Assert.assertTrue(retrieved.size() >= 2);
		// Counts rows whose id string matches either new id; a count of 2 means both rows came
		// back, because the two random ids differ.
		Long foundCount = retrieved.stream()
				.filter(s -> s.getId().getIdString().equals(entityId.getIdString())
						|| s.getId().getIdString().equals(entityId2.getIdString()))
				.count();

		Assert.assertTrue(foundCount == 2);
	}

	@Override
	protected String getSchema() {
		return "mds_auth";
	}

}
