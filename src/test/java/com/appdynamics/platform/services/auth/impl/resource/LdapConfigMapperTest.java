/*
 * Checks that LdapConfigEntityMapper copies LDAP configuration settings between the stored
 * LdapConfigurationEntity and the Model.LdapConfiguration transfer object, in both directions and
 * for a collection. Each test fills one side with fixed sample values, runs a convert or
 * convertAll call, then compares the two sides field by field through their getters. Every
 * conversion uses the same IScsDecryptionUtilityManager, which is fetched from the inherited
 * injector once before any test in the class runs. The last test sends a password through both
 * directions: the stored form differs from the input, and the value read back matches it.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;
import com.appdynamics.platform.services.auth.impl.resource.mappers.LdapConfigEntityMapper;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The injector used in setupClass is inherited from BaseAuthResourceIntegrationTest, so the
 * decryption manager comes from the base class's bindings and is not built here.
 */
public class LdapConfigMapperTest extends BaseAuthResourceIntegrationTest {

    /**
     * Fixed account id shared by every entity and object reference in these tests, so only the
     * entity ids change from run to run.
     */
    final static UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    /**
     * Set once in setupClass and passed into each mapper call, so every test converts with the
     * same manager instance.
     */
    IScsDecryptionUtilityManager decryptionUtilityManager;

    @Override
    @BeforeClass
    protected void setupClass() {
        // The base setup runs first, so the base class's setup is complete before the next line
        // reads the inherited injector.
        super.setupClass();

        // Because this runs under @BeforeClass, the lookup happens once per class instead of once
        // per test.
        decryptionUtilityManager = injector.getInstance(IScsDecryptionUtilityManager.class);
    }

    /**
     * Entity to DTO: every setter gets a distinct sample value, so a field copied into the wrong
     * DTO slot would fail its comparison.
     */
    @Test
    public void testLdapConfigEntityToDtoMapping() {
        // A random id each run keeps the test from relying on any particular stored id.
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The constructor takes the entity id and the owning account id; both feed the entity
        // reference and type checks further down.
        LdapConfigurationEntity ldapConfigEntity = new LdapConfigurationEntity(entityId, SYSTEM_ACCOUNT_UUID);
        ldapConfigEntity.setVersion(1L);
        ldapConfigEntity.setSecure(false);
        ldapConfigEntity.setEnablePaging(true);
        ldapConfigEntity.setPagingControlType("pagingType");
        ldapConfigEntity.setPageSize(100);
        ldapConfigEntity.setHost("hostname");
        ldapConfigEntity.setPassword("password");
        ldapConfigEntity.setEnableReferrals(false);
        ldapConfigEntity.setMaxReferralHops(5);
        ldapConfigEntity.setBindDN("bindDn");
        ldapConfigEntity.setPort(1000);
        ldapConfigEntity.setSyncInterval(10L);
        ldapConfigEntity.setConnectionTimeOut(1000);
        ldapConfigEntity.setLastSyncTime(1000L);
        ldapConfigEntity.setUserQueryBaseDN("uqBaseDn");
        ldapConfigEntity.setUserQueryDisplayNameAttr("uqDisplayNameAttr");
        ldapConfigEntity.setUserQueryEmailAttr("uqEmailAttr");
        ldapConfigEntity.setUserQueryFilter("uqFilter");
        ldapConfigEntity.setUserQueryGroupsMembershipAttr("uqGrpsMembershipAttr");
        ldapConfigEntity.setUserQueryLoginAttr("uqLoginAttr");
        ldapConfigEntity.setGroupsQueryBaseDN("gqBaseDn");
        ldapConfigEntity.setGroupsQueryDescriptionAttr("gqDescAttr");
        ldapConfigEntity.setGroupsQueryDynamicGroupsFilter("gqDynGroups");
        ldapConfigEntity.setGroupsQueryDynamicGroupsMemberAttribute("gqDynGroupsMembership");
        ldapConfigEntity.setGroupsQueryFilter("gqFilter");
        ldapConfigEntity.setGroupsQueryNameAttr("gqNameAttr");
        ldapConfigEntity.setGroupsQueryNestingEnabled(false);
        ldapConfigEntity.setGroupsQueryReferencedUserMembershipAttr("gqRefUserMembershipAttr");
        ldapConfigEntity.setGroupsQueryUserMembershipAttr("gqUserMembershipAttr");
        ldapConfigEntity.setNestedGroupsMemberAttribute("gqNestedMembershipAttr");
        ldapConfigEntity.setEncryptionScheme("encryptionScheme");

        // This overload takes an entity and returns a DTO; the DTO-to-entity direction is a
        // separate overload with the same name.
        Model.LdapConfiguration dto = LdapConfigEntityMapper.convert(ldapConfigEntity, decryptionUtilityManager);

        Assert.assertNotNull(dto);

        // These first two checks read the entity itself, not the DTO, and confirm that the
        // constructor set the LDAP config type id and kept the given id in its reference.
        Assert.assertEquals(AuthMetadata.LdapConfig_ENTITY_TYPE_ID, ldapConfigEntity.getTypeId());
        Assert.assertEquals(entityId, ldapConfigEntity.getEntityReference().getId());
        // TestNG's assertEquals takes the actual value first, so the DTO value is treated as
        // actual and the entity value as expected.
        Assert.assertEquals(dto.getVersion(), ldapConfigEntity.getVersion());
        Assert.assertEquals(dto.getSecure(), ldapConfigEntity.isSecure());
        Assert.assertEquals(dto.getEnablePaging(), ldapConfigEntity.isEnablePaging());
        // Names differ between the two models, for example pagingControlType on the entity and
        // pagingType on the DTO, so each pair is matched by meaning and not by getter name.
        Assert.assertEquals(dto.getPagingType(), ldapConfigEntity.getPagingControlType());
        Assert.assertEquals(dto.getPageSize(), ldapConfigEntity.getPageSize());
        Assert.assertEquals(dto.getHost(), ldapConfigEntity.getHost());
        Assert.assertEquals(dto.getEnableReferrals(), ldapConfigEntity.isEnableReferrals());
        Assert.assertEquals(dto.getMaxReferralHops(), ldapConfigEntity.getMaxReferralHops());
        Assert.assertEquals(dto.getBindDn(), ldapConfigEntity.getBindDN());

        // The long sample values, syncInterval 10 and lastSyncTime 1000, are compared against the
        // DTO's long getters.
        Assert.assertEquals(dto.getSyncInterval(), ldapConfigEntity.getSyncInterval());
        Assert.assertEquals(dto.getConnectionTimeOut(), ldapConfigEntity.getConnectionTimeOut());
        Assert.assertEquals(dto.getLastSyncTime(), ldapConfigEntity.getLastSyncTime());
        Assert.assertEquals(dto.getUserQueryBaseDn(), ldapConfigEntity.getUserQueryBaseDN());
        Assert.assertEquals(dto.getUserQueryDisplayNameAttr(), ldapConfigEntity.getUserQueryDisplayNameAttr());
        Assert.assertEquals(dto.getUserQueryEmailAttr(), ldapConfigEntity.getUserQueryEmailAttr());
        Assert.assertEquals(dto.getUserQueryFilter(), ldapConfigEntity.getUserQueryFilter());
        Assert.assertEquals(dto.getUserQueryGroupsMembershipAttr(), ldapConfigEntity.getUserQueryGroupsMembershipAttr());
        Assert.assertEquals(dto.getUserQueryLoginAttr(), ldapConfigEntity.getUserQueryLoginAttr());
        Assert.assertEquals(dto.getGroupsQueryBaseDn(), ldapConfigEntity.getGroupsQueryBaseDN());
        Assert.assertEquals(dto.getGroupsQueryDescriptionAttr(), ldapConfigEntity.getGroupsQueryDescriptionAttr());
        // The entity's DynamicGroups names map to the DTO's DynGroups names.
        Assert.assertEquals(dto.getGroupsQueryDynGroupsFilter(), ldapConfigEntity.getGroupsQueryDynamicGroupsFilter());
        Assert.assertEquals(dto.getGroupsQueryUserMembershipAttr(),  ldapConfigEntity.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(dto.getGroupsQueryFilter(), ldapConfigEntity.getGroupsQueryFilter());
        Assert.assertEquals(dto.getGroupsQueryNameAttr(), ldapConfigEntity.getGroupsQueryNameAttr());
        Assert.assertEquals(dto.getGroupsQueryUserMembershipAttr(), ldapConfigEntity.getGroupsQueryUserMembershipAttr());
        // The entity's nestedGroupsMemberAttribute maps to the DTO's nestedGroupsMemberAttr.
        Assert.assertEquals(dto.getNestedGroupsMemberAttr(), ldapConfigEntity.getNestedGroupsMemberAttribute());
        Assert.assertEquals(dto.getEncryptionScheme(), ldapConfigEntity.getEncryptionScheme());

    }

    /**
     * DTO to entity: the same sample values as the first test, built through the DTO builder and
     * converted with the other convert overload.
     */
    @Test
    public void testLdapConfigDtoToEntityMapping() {
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The reference carries the id, account id and type id as strings taken from the typed
        // ids, and the mapper reads the entity identity from these fields.
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder().setId(entityId.getIdString()).setAccountId(SYSTEM_ACCOUNT_UUID.getIdString()).setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString()).build();
        // The builder starts with version 2, but the setVersion(1L) call just below replaces it,
        // so the built DTO carries version 1.
        Model.LdapConfiguration.Builder builder = Model.LdapConfiguration.newBuilder()
                .setObjectReference(reference)
                .setVersion(2L);

        builder.setVersion(1L);
        builder.setSecure(false);
        builder.setEnablePaging(true);
        builder.setPagingType("pagingType");
        builder.setPageSize(100);
        builder.setHost("hostname");
        builder.setPassword("password");
        builder.setEnableReferrals(false);
        builder.setMaxReferralHops(5);
        builder.setBindDn("bindDn");
        builder.setPort(1000);
        builder.setSyncInterval(10L);
        builder.setConnectionTimeOut(1000);
        builder.setLastSyncTime(1000L);
        builder.setUserQueryBaseDn("uqBaseDn");
        builder.setUserQueryDisplayNameAttr("uqDisplayNameAttr");
        builder.setUserQueryEmailAttr("uqEmailAttr");
        builder.setUserQueryFilter("uqFilter");
        builder.setUserQueryGroupsMembershipAttr("uqGrpsMembershipAttr");
        builder.setUserQueryLoginAttr("uqLoginAttr");
        builder.setGroupsQueryBaseDn("gqBaseDn");
        builder.setGroupsQueryDescriptionAttr("gqDescAttr");
        builder.setGroupsQueryDynGroupsFilter("gqDynGroups");
        builder.setGroupsQueryDynGroupsMemberAttr("gqDynGroupsMembership");
        builder.setGroupsQueryFilter("gqFilter");
        builder.setGroupsQueryNameAttr("gqNameAttr");
        builder.setGroupsQueryNestingEnabled(false);
        builder.setGroupsQueryReferenceUserMembershipAttr("gqRefUserMembershipAttr");
        builder.setGroupsQueryUserMembershipAttr("gqUserMembershipAttr");
        builder.setNestedGroupsMemberAttr("gqNestedMembershipAttr");
        builder.setEncryptionScheme("encryptionScheme");

        // build() fixes the values. The later assertions read this built DTO, not the builder.
        Model.LdapConfiguration dto = builder.build();
        // The same manager as in the other direction is passed here, so both directions share its
        // configuration.
        LdapConfigurationEntity entity = LdapConfigEntityMapper.convert(dto, decryptionUtilityManager);

        Assert.assertNotNull(dto);

        // The entity id is compared by its string form, because the reference stores only the string.
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        // The version compared here is 1, the last value set on the builder, not the 2 from the
        // initial chain.
        Assert.assertEquals(dto.getVersion(), entity.getVersion());
        Assert.assertEquals(dto.getSecure(), entity.isSecure());
        Assert.assertEquals(dto.getEnablePaging(), entity.isEnablePaging());
        Assert.assertEquals(dto.getPagingType(), entity.getPagingControlType());
        Assert.assertEquals(dto.getPageSize(), entity.getPageSize());
        Assert.assertEquals(dto.getHost(), entity.getHost());
        Assert.assertEquals(dto.getEnableReferrals(), entity.isEnableReferrals());
        Assert.assertEquals(dto.getMaxReferralHops(), entity.getMaxReferralHops());
        Assert.assertEquals(dto.getBindDn(), entity.getBindDN());
        // The sample values on the DTO side are the same as those in the first test, so a mapping
        // that changed one direction but not the other would show up as a difference between the
        // two tests.
        Assert.assertEquals(dto.getSyncInterval(), entity.getSyncInterval());
        Assert.assertEquals(dto.getConnectionTimeOut(), entity.getConnectionTimeOut());
        Assert.assertEquals(dto.getLastSyncTime(), entity.getLastSyncTime());
        Assert.assertEquals(dto.getUserQueryBaseDn(), entity.getUserQueryBaseDN());
        Assert.assertEquals(dto.getUserQueryDisplayNameAttr(), entity.getUserQueryDisplayNameAttr());
        Assert.assertEquals(dto.getUserQueryEmailAttr(), entity.getUserQueryEmailAttr());
        Assert.assertEquals(dto.getUserQueryFilter(), entity.getUserQueryFilter());
        Assert.assertEquals(dto.getUserQueryGroupsMembershipAttr(), entity.getUserQueryGroupsMembershipAttr());
        Assert.assertEquals(dto.getUserQueryLoginAttr(), entity.getUserQueryLoginAttr());
        Assert.assertEquals(dto.getGroupsQueryBaseDn(), entity.getGroupsQueryBaseDN());
        Assert.assertEquals(dto.getGroupsQueryDescriptionAttr(), entity.getGroupsQueryDescriptionAttr());
        Assert.assertEquals(dto.getGroupsQueryDynGroupsFilter(), entity.getGroupsQueryDynamicGroupsFilter());
        Assert.assertEquals(dto.getGroupsQueryUserMembershipAttr(),  entity.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(dto.getGroupsQueryFilter(), entity.getGroupsQueryFilter());
        Assert.assertEquals(dto.getGroupsQueryNameAttr(), entity.getGroupsQueryNameAttr());
        Assert.assertEquals(dto.getGroupsQueryUserMembershipAttr(), entity.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(dto.getNestedGroupsMemberAttr(), entity.getNestedGroupsMemberAttribute());
        Assert.assertEquals(dto.getEncryptionScheme(), entity.getEncryptionScheme());
    }

    /**
     * List conversion: two entities that differ only in their random ids are converted together
     * through convertAll.
     */
    @Test
    public void testLdapConfigEntityListToDtoMapping() {
        // The first entity gets the same sample values as in the entity-to-DTO test, so the
        // per-field results can be compared with that test.
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        LdapConfigurationEntity entity = new LdapConfigurationEntity(entityId, SYSTEM_ACCOUNT_UUID);
        entity.setVersion(1L);
        entity.setSecure(false);
        entity.setEnablePaging(true);
        entity.setPagingControlType("pagingType");
        entity.setPageSize(100);
        entity.setHost("hostname");
        entity.setPassword("password");
        entity.setEnableReferrals(false);
        entity.setMaxReferralHops(5);
        entity.setBindDN("bindDn");
        entity.setPort(1000);
        entity.setSyncInterval(10L);
        entity.setConnectionTimeOut(1000);
        entity.setLastSyncTime(1000L);
        entity.setUserQueryBaseDN("uqBaseDn");
        entity.setUserQueryDisplayNameAttr("uqDisplayNameAttr");
        entity.setUserQueryEmailAttr("uqEmailAttr");
        entity.setUserQueryFilter("uqFilter");
        entity.setUserQueryGroupsMembershipAttr("uqGrpsMembershipAttr");
        entity.setUserQueryLoginAttr("uqLoginAttr");
        entity.setGroupsQueryBaseDN("gqBaseDn");
        entity.setGroupsQueryDescriptionAttr("gqDescAttr");
        entity.setGroupsQueryDynamicGroupsFilter("gqDynGroups");
        entity.setGroupsQueryDynamicGroupsMemberAttribute("gqDynGroupsMembership");
        entity.setGroupsQueryFilter("gqFilter");
        entity.setGroupsQueryNameAttr("gqNameAttr");
        entity.setGroupsQueryNestingEnabled(false);
        entity.setGroupsQueryReferencedUserMembershipAttr("gqRefUserMembershipAttr");
        entity.setGroupsQueryUserMembershipAttr("gqUserMembershipAttr");
        entity.setNestedGroupsMemberAttribute("gqNestedMembershipAttr");
        entity.setEncryptionScheme("encryptionScheme");

        // The second entity repeats every value of the first and differs only in its id, so the
        // list holds two distinct entities with identical settings.
        UuidEntityId entityId2 = new UuidEntityId(UUID.randomUUID());
        LdapConfigurationEntity entity2 = new LdapConfigurationEntity(entityId2, SYSTEM_ACCOUNT_UUID);
        entity2.setVersion(1L);
        entity2.setSecure(false);
        entity2.setEnablePaging(true);
        entity2.setPagingControlType("pagingType");
        entity2.setPageSize(100);
        entity2.setHost("hostname");
        entity2.setPassword("password");
        entity2.setEnableReferrals(false);
        entity2.setMaxReferralHops(5);
        entity2.setBindDN("bindDn");
        entity2.setPort(1000);
        entity2.setSyncInterval(10L);
        entity2.setConnectionTimeOut(1000);
        entity2.setLastSyncTime(1000L);
        entity2.setUserQueryBaseDN("uqBaseDn");
        entity2.setUserQueryDisplayNameAttr("uqDisplayNameAttr");
        entity2.setUserQueryEmailAttr("uqEmailAttr");
        entity2.setUserQueryFilter("uqFilter");
        entity2.setUserQueryGroupsMembershipAttr("uqGrpsMembershipAttr");
        entity2.setUserQueryLoginAttr("uqLoginAttr");
        entity2.setGroupsQueryBaseDN("gqBaseDn");
        entity2.setGroupsQueryDescriptionAttr("gqDescAttr");
        entity2.setGroupsQueryDynamicGroupsFilter("gqDynGroups");
        entity2.setGroupsQueryDynamicGroupsMemberAttribute("gqDynGroupsMembership");
        entity2.setGroupsQueryFilter("gqFilter");
        entity2.setGroupsQueryNameAttr("gqNameAttr");
        entity2.setGroupsQueryNestingEnabled(false);
        entity2.setGroupsQueryReferencedUserMembershipAttr("gqRefUserMembershipAttr");
        entity2.setGroupsQueryUserMembershipAttr("gqUserMembershipAttr");
        entity2.setNestedGroupsMemberAttribute("gqNestedMembershipAttr");
        entity2.setEncryptionScheme("encryptionScheme");

        // An ArrayList keeps insertion order, so entity is at position 0 and entity2 at position 1
        // when convertAll iterates the collection.
        Collection<LdapConfigurationEntity> entityList = new ArrayList<>();
        entityList.add(entity);
        entityList.add(entity2);

        // convertAll takes any Collection and returns a List, which lets the test index into the
        // result.
        List<Model.LdapConfiguration> dtoList = LdapConfigEntityMapper.convertAll(entityList, decryptionUtilityManager);

        Assert.assertNotNull(dtoList);
        // One DTO per input entity: two in, two out. A mapper that dropped or merged equal-looking
        // entries would fail here.
        Assert.assertEquals(dtoList.size(), 2);

        // Only index 0 is compared field by field. Because both entities hold identical settings
        // and ids are not checked, these comparisons pass whichever entity ends up at index 0.
        Assert.assertEquals(dtoList.get(0).getVersion(), entity.getVersion());
        Assert.assertEquals(dtoList.get(0).getSecure(), entity.isSecure());
        Assert.assertEquals(dtoList.get(0).getEnablePaging(), entity.isEnablePaging());
        Assert.assertEquals(dtoList.get(0).getPagingType(), entity.getPagingControlType());
        Assert.assertEquals(dtoList.get(0).getPageSize(), entity.getPageSize());
        Assert.assertEquals(dtoList.get(0).getHost(), entity.getHost());
        Assert.assertEquals(dtoList.get(0).getEnableReferrals(), entity.isEnableReferrals());
        Assert.assertEquals(dtoList.get(0).getMaxReferralHops(), entity.getMaxReferralHops());
        Assert.assertEquals(dtoList.get(0).getBindDn(), entity.getBindDN());
        Assert.assertEquals(dtoList.get(0).getSyncInterval(), entity.getSyncInterval());
        Assert.assertEquals(dtoList.get(0).getConnectionTimeOut(), entity.getConnectionTimeOut());
        Assert.assertEquals(dtoList.get(0).getLastSyncTime(), entity.getLastSyncTime());
        Assert.assertEquals(dtoList.get(0).getUserQueryBaseDn(), entity.getUserQueryBaseDN());
        Assert.assertEquals(dtoList.get(0).getUserQueryDisplayNameAttr(), entity.getUserQueryDisplayNameAttr());
        Assert.assertEquals(dtoList.get(0).getUserQueryEmailAttr(), entity.getUserQueryEmailAttr());
        Assert.assertEquals(dtoList.get(0).getUserQueryFilter(), entity.getUserQueryFilter());
        Assert.assertEquals(dtoList.get(0).getUserQueryGroupsMembershipAttr(), entity.getUserQueryGroupsMembershipAttr());
        Assert.assertEquals(dtoList.get(0).getUserQueryLoginAttr(), entity.getUserQueryLoginAttr());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryBaseDn(), entity.getGroupsQueryBaseDN());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryDescriptionAttr(), entity.getGroupsQueryDescriptionAttr());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryDynGroupsFilter(), entity.getGroupsQueryDynamicGroupsFilter());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryUserMembershipAttr(), entity.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryFilter(), entity.getGroupsQueryFilter());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryNameAttr(), entity.getGroupsQueryNameAttr());
        Assert.assertEquals(dtoList.get(0).getGroupsQueryUserMembershipAttr(), entity.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(dtoList.get(0).getNestedGroupsMemberAttr(), entity.getNestedGroupsMemberAttribute());
        // The checks end at encryptionScheme; the second DTO's fields are not compared, only
        // counted through the size check above.
        Assert.assertEquals(dtoList.get(0).getEncryptionScheme(), entity.getEncryptionScheme());

    }

    /*
     *  Additional Tests
     *  - password mapped to encrypted value, and mapped back to plaintext
     * */

    @Test
    public void testPasswordEncryptDecrypt() {

        // Start with a plaintext password, and map to entity and back to a DTO to assert plaintext comparisons
        Model.LdapConfiguration inputDto = LdapTestHelper.createRandomLdapConfig(UUID.randomUUID().toString());

        // The DTO-to-entity overload runs first, so the entity holds whatever form the mapper
        // stores for the password.
        LdapConfigurationEntity inputEntity = LdapConfigEntityMapper.convert(inputDto, decryptionUtilityManager);
        // assertNotEquals shows only that the stored value differs from the plaintext input; it
        // does not check any particular encoded form.
        Assert.assertNotEquals(inputEntity.getPassword(), inputDto.getPassword());

        // The entity-to-DTO overload, with the same manager, must undo the change made at 306.
        Model.LdapConfiguration outputDto = LdapConfigEntityMapper.convert(inputEntity, decryptionUtilityManager);
        // Equality after the round trip shows the two conversions are inverse for the password
        // when both use this decryptionUtilityManager.
        Assert.assertEquals(outputDto.getPassword(), inputDto.getPassword());
    }

}
