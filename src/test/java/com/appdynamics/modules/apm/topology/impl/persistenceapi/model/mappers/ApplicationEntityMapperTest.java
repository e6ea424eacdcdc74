/*
 * TestNG tests for the application mapper. Two tests run entity to DTO to entity to DTO, without
 * and then with EUM properties, and require both value-equal entities and equal DTOs. A third test
 * checks that merge discards audit values sent in the DTO. A shared builder supplies an entity
 * with every scalar field set.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.joda.time.DateTime;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Test entities come from createApplicationEntity, and EUM data from the helper in
 * ApplicationEumPropertiesMapperTest.
 */
public class ApplicationEntityMapperTest {

    /**
     * The built entity has no EUM properties and no tags, so this test covers the null-EUM path in
     * both directions.
     */
    @Test
    public void testDtoToEntity() {
        ApplicationEntity entity = createApplicationEntity();
        Model.Application dto = ApplicationEntityMapper.convert(entity);
        ApplicationEntity actualEntity = ApplicationEntityMapper.convert(EntityMapper.convert(entity.getEntityReference()), dto);
        Model.Application actualDto = ApplicationEntityMapper.convert(actualEntity);

        // isValueEqual compares field values. A separate entity instance would not match by
        // identity.
        Assert.assertTrue(entity.isValueEqual(actualEntity));
        Assert.assertEquals(dto, actualDto);
    }

    /**
     * Adds random EUM ids keyed by the application's own id and account. These match what the
     * mapper supplies when rebuilding the properties, so value equality can hold.
     */
    @Test
    public void testDtoToEntityWithEumProperties() {
        ApplicationEntity appEntity = createApplicationEntity();
        ApplicationEumProperties properties = ApplicationEumPropertiesMapperTest.createRandomEumProperties(appEntity.getId(), appEntity.getAccountId());
        appEntity.setEumProperties(properties);

        Model.Application appDto = ApplicationEntityMapper.convert(appEntity);
        ApplicationEntity actualEntity = ApplicationEntityMapper.convert(EntityMapper.convert(appEntity.getEntityReference()), appDto);
        Model.Application actualAppDto = ApplicationEntityMapper.convert(actualEntity);

        Assert.assertTrue(appEntity.isValueEqual(actualEntity));
        Assert.assertEquals(appDto, actualAppDto);
    }

    /**
     * Changes all four audit fields in the DTO. Because merge restores them from the stored
     * entity, the result must still be value-equal to the original.
     */
    @Test
    public void testMergeFromDto() {
        ApplicationEntity entity = createApplicationEntity();

        Model.Application dto = ApplicationEntityMapper.convert(entity);
        dto = Model.Application.newBuilder(dto)
                .setCreatedOn(1234L)
                .setModifiedOn(5678L)
                .setCreatedBy(UUID.randomUUID().toString())
                .setModifiedBy(UUID.randomUUID().toString())
                .build();

        ApplicationEntity actualEntity = ApplicationEntityMapper.merge(dto, entity);

        Assert.assertTrue(entity.isValueEqual(actualEntity));
    }

    /**
     * Sets every field the mappers convert, so null-to-empty mappings are not what the round trips
     * exercise. The type is stored as the enum name so that valueOf can parse it back.
     */
    protected static ApplicationEntity createApplicationEntity() {
        ApplicationEntity entity = new ApplicationEntity(
            new UuidEntityId(UUID.randomUUID().toString()),
            "test app",
            new UuidEntityId(UUID.randomUUID().toString()));
        entity.setVersion(7L);
        entity.setType(Model.Application.ApplicationType.APM.name());
        entity.setModifiedOn(DateTime.now().getMillis());
        entity.setModifiedBy(new UuidEntityId(UUID.randomUUID()));
        entity.setCreatedOn(DateTime.now().getMillis());
        entity.setCreatedBy(new UuidEntityId(UUID.randomUUID()));
        entity.setDescription("some description here");
        entity.setEnvironmentProperties("some env properties here");

        return entity;
    }
}
