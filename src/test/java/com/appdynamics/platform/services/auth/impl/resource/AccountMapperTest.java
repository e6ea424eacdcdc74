/*
 * Checks the conversions in AccountEntityMapper in both directions without touching any store. An
 * AccountEntity built in memory is converted to a Model.Account DTO, a built DTO is converted back
 * to an entity, and a collection of two entities goes through convertAll. Each conversion receives
 * a Mockito mock of IScsDecryptionUtilityManager. Each test then compares the mapped fields
 * pairwise between source and result. The tests share only the fixed SYSTEM_ACCOUNT_UUID constant
 * and keep no other state, so they can run in any order.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.resource.mappers.AccountEntityMapper;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class AccountMapperTest
{

    /**
     * Fixed id used both as the owning account id passed to the AccountEntity constructor and as
     * the account source id; the integration tests in this package expect this same id to be the
     * only account visible when running as system.
     */
    final static UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    @Test
    public void testAccountEntityToDtoMapping()
    {
        String accName = "AccName" + System.currentTimeMillis();
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        AccountEntity entity = new AccountEntity(entityId, accName, SYSTEM_ACCOUNT_UUID);

        entity.setAccessKey("accessKey");
        entity.setDisplayName("DisplayName");
        entity.setDescription("description");
        // Encryption scheme and controller URL are set only on this test's entity, so only this
        // test checks that they pass through convert.
        entity.setEncryptionScheme("scs");
        entity.setAccountSourceId(SYSTEM_ACCOUNT_UUID);
        entity.setActive(true);
        entity.setVersion(3L);
        entity.setSecurityProvider(Model.SecurityProviderType.INTERNAL);
        entity.setControllerUrl("http://localhost:8080/controller");

        // The bare mock answers every call with Mockito defaults (false for booleans, null for
        // objects), so the mapper runs with a decryption manager that reports itself uninitialized
        // and returns nothing stubbed.
        Model.Account dto = AccountEntityMapper.convert(entity,
                                                        Mockito.mock(IScsDecryptionUtilityManager.class));
        Assert.assertNotNull(dto);
        // The DTO carries the entity id as the id string of its nested object reference, not as a
        // separate field.
        Assert.assertEquals(entityId.getIdString(), dto.getObjectReference().getId());

        Assert.assertEquals(dto.getAccessKey(), entity.getAccessKey());
        Assert.assertEquals(dto.getDisplayName(), entity.getDisplayName());
        // The account source id likewise becomes the id of a nested reference, so it is compared
        // by its string form.
        Assert.assertEquals(dto.getAccountSourceReference().getId(), entity.getAccountSourceId().getIdString());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getVersion(), entity.getVersion());
        Assert.assertEquals(dto.getSecurityProviderType(), entity.getSecurityProvider());
        Assert.assertEquals(dto.getControllerUrl(), entity.getControllerUrl());
        Assert.assertEquals(dto.getEncryptionScheme(), entity.getEncryptionScheme());
    }

    @Test
    public void testAccountDtoToEntityMapping()
    {
        String accName = "AccName" + System.currentTimeMillis();
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // One reference serves as both the object reference and, below, the account source
        // reference, so after conversion the entity's id and account source id hold the same UUID
        // string.
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder().setId(entityId.getIdString())
                                                                           .setAccountId(SYSTEM_ACCOUNT_UUID
                                                                                                 .getIdString())
                                                                           .setType(AuthMetadata.Account_ENTITY_TYPE_ID
                                                                                            .getIdString()).build();
        // The version set here is replaced by the later setVersion(3L); the builder keeps the last
        // value set, so the DTO and the resulting entity both carry 3.
        Model.Account.Builder builder = Model.Account.newBuilder().setObjectReference(reference).setName(accName)
                                                     .setVersion(2L);
        builder.setAccessKey("accessKey");
        builder.setDisplayName("DisplayName");
        builder.setAccountSourceReference(reference);
        builder.setActive(true);
        builder.setVersion(3L);
        builder.setSecurityProviderType(Model.SecurityProviderType.LDAP);
        builder.setControllerUrl("localhost:8080/controller");
        builder.setEncryptionScheme("scs");

        Model.Account dto = builder.build();

        IScsDecryptionUtilityManager decryptionUtilityManager = Mockito.mock(IScsDecryptionUtilityManager.class);
        // isValueEquals is not involved here; isInitialized returns false, the same answer a bare
        // mock gives, so convert sees a manager that reports itself uninitialized.
        Mockito.when(decryptionUtilityManager.isInitialized()).thenReturn(false);
        AccountEntity entity = AccountEntityMapper.convert(dto, decryptionUtilityManager);

        Assert.assertNotNull(dto);
        // The entity id is built from the reference id, so the round trip is checked by comparing
        // string forms.
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());

        Assert.assertEquals(entity.getAccessKey(), dto.getAccessKey());
        Assert.assertEquals(entity.getName(), dto.getName());
        Assert.assertEquals(entity.getDisplayName(), dto.getDisplayName());
        Assert.assertEquals(entity.getAccountSourceId().getIdString(), dto.getAccountSourceReference().getId());
        Assert.assertEquals(entity.isActive(), dto.getActive());
        Assert.assertEquals(entity.getVersion(), dto.getVersion());
        Assert.assertEquals(entity.getSecurityProvider(), dto.getSecurityProviderType());
        Assert.assertEquals(entity.getControllerUrl(), dto.getControllerUrl());
        Assert.assertEquals(entity.getEncryptionScheme(), dto.getEncryptionScheme());

    }

    @Test
    public void testAccountEntityListToDtoMapping()
    {
        String accName = "AccName" + System.currentTimeMillis();
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        AccountEntity entity = new AccountEntity(entityId, accName, SYSTEM_ACCOUNT_UUID);

        entity.setAccessKey("accessKey");
        entity.setDisplayName("DisplayName");
        entity.setDescription("description");
        entity.setAccountSourceId(SYSTEM_ACCOUNT_UUID);
        entity.setActive(true);
        entity.setVersion(3L);
        entity.setSecurityProvider(Model.SecurityProviderType.INTERNAL);

        // The second name adds a "2" to the prefix, so the two names differ even when both
        // timestamps fall in the same millisecond.
        String accName2 = "AccName2" + System.currentTimeMillis();
        UuidEntityId entityId2 = new UuidEntityId(UUID.randomUUID());
        AccountEntity entity2 = new AccountEntity(entityId2, accName2, SYSTEM_ACCOUNT_UUID);

        entity2.setAccessKey("accessKey");
        entity2.setDisplayName("DisplayName");
        entity2.setDescription("description");
        entity2.setAccountSourceId(SYSTEM_ACCOUNT_UUID);
        entity2.setActive(true);
        entity2.setVersion(3L);
        entity2.setSecurityProvider(Model.SecurityProviderType.INTERNAL);

        // An ArrayList keeps insertion order, so entity is the first element handed to convertAll;
        // the checks below compare only index 0 against entity and so rely on convertAll keeping
        // that order.
        Collection<AccountEntity> entityList = new ArrayList<AccountEntity>();
        entityList.add(entity);
        entityList.add(entity2);
        List<Model.Account> dtoList = AccountEntityMapper
                .convertAll(entityList, Mockito
                        .mock(IScsDecryptionUtilityManager.class));

        Assert.assertNotNull(dtoList);
        // Two entities in must yield two DTOs out; the second DTO is only counted, not
        // field-checked.
        Assert.assertEquals(dtoList.size(), 2);
        Assert.assertEquals(entityId.getIdString(), dtoList.get(0).getObjectReference().getId());

        Assert.assertEquals(dtoList.get(0).getAccessKey(), entity.getAccessKey());
        Assert.assertEquals(dtoList.get(0).getDisplayName(), entity.getDisplayName());
        Assert.assertEquals(dtoList.get(0).getAccountSourceReference().getId(), entity.getAccountSourceId()
                                                                                      .getIdString());
        Assert.assertEquals(dtoList.get(0).getActive(), entity.isActive());
        Assert.assertEquals(dtoList.get(0).getVersion(), entity.getVersion());
        Assert.assertEquals(dtoList.get(0).getSecurityProviderType(), entity.getSecurityProvider());

    }
}
