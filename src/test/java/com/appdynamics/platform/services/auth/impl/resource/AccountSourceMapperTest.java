/*
 * Checks AccountSourceEntityMapper in both directions without any database. Each test builds a
 * source object by hand, converts it with the mapper's static convert or convertAll methods, and
 * compares the two sides field by field. Entity-to-DTO and list mapping start from
 * AccountSourceEntity instances owned by the fixed system account. DTO-to-entity starts from a
 * builder whose ObjectReference carries the id. The tests share only the constant account id, so
 * they can run in any order.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceType;
import com.appdynamics.platform.services.auth.impl.resource.mappers.AccountSourceEntityMapper;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class AccountSourceMapperTest {
    /**
     * Fixed owning account passed to every entity constructor and object reference built here; no
     * assertion reads it back.
     */
    static final UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");



    /**
     * Sets every mapped field on an entity, converts it once, and checks that the id, display
     * name, active flag, version, url and type reach the DTO.
     */
    @Test
    public void testAccountSourceEntityToDtoMapping(){

        // Timestamp suffix gives each run its own name; this test never asserts on the name.
        String accName = "AccName" + System.currentTimeMillis();
        // entity
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The constructor takes the id, name and owning account, and the setters below fill the
        // other fields. Active true and version 3 differ from default values, so a field the
        // mapper drops would show up.
        AccountSourceEntity entity = new AccountSourceEntity(entityId,accName,SYSTEM_ACCOUNT_UUID);
        entity.setDisplayName("DisplayName");
        entity.setDescription("description");
        entity.setActive(true);
        entity.setUrl("http://localhost:8080/1");
        entity.setType(AccountSourceType.CONTROLLER);
        entity.setVersion(3L);
        // Static call, so the mapper needs no instance or setup before converting.
        Model.AccountSource dto = AccountSourceEntityMapper.convert(entity);
        Assert.assertNotNull(dto);


        // The DTO holds the id as a string inside its ObjectReference, so the entity id is
        // compared through getIdString rather than as a UuidEntityId.
        Assert.assertEquals(entityId.getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(dto.getDisplayName(), entity.getDisplayName());
        Assert.assertEquals(dto.getActive(), entity.isActive());
        Assert.assertEquals(dto.getVersion(), entity.getVersion());
        Assert.assertEquals(dto.getUrl(), entity.getUrl());
        // Entity and DTO use different enum types, so the types are compared by name; both must
        // name the value CONTROLLER for this to pass.
        Assert.assertEquals(dto.getType().toString(), entity.getType().toString());

    }

    /**
     * Reverse direction: builds a DTO with a builder, converts it to an entity, and checks that
     * the id, name, display name, active flag, version, url and type carry over.
     */
    @Test
    public void testAccountSourceDtoToEntityMapping(){
        String accName = "AccName" + System.currentTimeMillis();
        // entity
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        // The reference carries the entity id, owning account and entity type id as strings; the
        // assertion below expects the entity's id to come back from this reference.
        CommonModel.ObjectReference reference = CommonModel.ObjectReference.newBuilder()
                .setId(entityId.getIdString())
                .setAccountId(SYSTEM_ACCOUNT_UUID.getIdString())
                .setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString()).build();

        Model.AccountSource.Builder builder = Model.AccountSource.newBuilder()
                .setObjectReference(reference)
                .setName(accName)
                .setVersion(2L);
        builder.setDisplayName("DisplayName");
        builder.setActive(true);
        // Replaces the version 2 set in the builder chain above, so the built DTO carries 3.
        builder.setVersion(3L);
        builder.setUrl("http://localhost:8080/1");
        builder.setType(Model.AccountSource.Type.CONTROLLER);


        Model.AccountSource dto = builder.build();
        IScsDecryptionUtilityManager decryptionUtilityManager = Mockito.mock(IScsDecryptionUtilityManager.class);
        Mockito.when(decryptionUtilityManager.isInitialized()).thenReturn(false);


        AccountSourceEntity entity = AccountSourceEntityMapper.convert(dto);
        Assert.assertNotNull(dto);


        // Entity id is compared by its string form against the id from the DTO's object reference.
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(entity.getName(), dto.getName());
        Assert.assertEquals(entity.getDisplayName(), dto.getDisplayName());
        Assert.assertEquals(entity.isActive(), dto.getActive());
        Assert.assertEquals(entity.getVersion(), dto.getVersion());
        Assert.assertEquals(entity.getUrl(), dto.getUrl());
        Assert.assertEquals(entity.getType().toString(), dto.getType().toString());

    }
    /**
     * Converts two entities in one call and checks the count and the first DTO. This relies on
     * convertAll keeping the ArrayList's insertion order, so that index 0 is the first entity
     * added.
     */
    @Test
    public void testAccountSourceEntityListToDtoMapping() {
        String accName = "AccName" + System.currentTimeMillis();
        // entity
        UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        AccountSourceEntity entity = new AccountSourceEntity(entityId,accName,SYSTEM_ACCOUNT_UUID);
        entity.setDisplayName("DisplayName");
        entity.setDescription("description");
        entity.setActive(true);
        entity.setUrl("http://localhost:8080/1");
        entity.setType(AccountSourceType.CONTROLLER);
        entity.setVersion(3L);

        String accName2 = "AccName2"+ System.currentTimeMillis();
        UuidEntityId entityId2 = new UuidEntityId(UUID.randomUUID());
        AccountSourceEntity entity2 = new AccountSourceEntity(entityId2,accName2,SYSTEM_ACCOUNT_UUID);
        entity.setDisplayName("DisplayName");
        entity.setDescription("description");
        entity.setActive(true);
        entity.setUrl("http://localhost:8080/1");
        entity.setType(AccountSourceType.CONTROLLER);
        entity.setVersion(3L);
        Collection<AccountSourceEntity> entityList = new ArrayList<>();
        entityList.add(entity);
        entityList.add(entity2);

        List<Model.AccountSource> dtoList = AccountSourceEntityMapper.convertAll(entityList);
        Assert.assertNotNull(dtoList);
        // A size of 2 shows that convertAll neither dropped nor merged either entity.
        Assert.assertEquals(dtoList.size(), 2);

        Assert.assertEquals(entityId.getIdString(), dtoList.get(0).getObjectReference().getId());
        Assert.assertEquals(dtoList.get(0).getDisplayName(), entity.getDisplayName());
        Assert.assertEquals(dtoList.get(0).getActive(), entity.isActive());
        Assert.assertEquals(dtoList.get(0).getVersion(), entity.getVersion());
        Assert.assertEquals(dtoList.get(0).getUrl(), entity.getUrl());
        Assert.assertEquals(dtoList.get(0).getType().toString(), entity.getType().toString());

    }
}
