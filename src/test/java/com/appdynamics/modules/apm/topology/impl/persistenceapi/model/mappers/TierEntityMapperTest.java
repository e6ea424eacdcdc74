/*
 * TestNG tests for TierEntityMapper: one converts a fixed TierEntity to a DTO, compares it with a
 * hand-built expected DTO, converts it back and compares again; the other checks that merging a
 * DTO into an existing entity matches converting that DTO directly. Both fixtures share fixed ids,
 * the system account and distinctive numbers so that a field copied to the wrong place shows up as
 * a mismatch.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TierEntityMapperTest {

    @Test
    public void testTierDtoToTierEntity() {
        // Convert Entity to DTO and back, making sure things stay the same
        TierEntity tierEntity = createRandomTierEntity();
        // The DTO must equal createExpectedTier exactly, which also checks that the application id
        // becomes a parent application reference.
        Model.Tier tierDto = TierEntityMapper.convert(tierEntity);
        
        // Validate
        Model.Tier expectedDto = createExpectedTier();
        Assert.assertEquals(expectedDto, tierDto);
        
        // Convert back
        TierEntity convertedEntity = TierEntityMapper.convert(tierDto, tierEntity.getApplicationId());
        // Account ids are compared directly because they are asserted separately from
        // isValueEqual.
        Assert.assertEquals(convertedEntity.getAccountId(), tierEntity.getAccountId());
        // The expected DTO carries no match-point timestamp, so the round trip drops it; the
        // original value of 7777 is copied back before the value comparison.
        convertedEntity.setMatchPointConfigChangeTimestamp(tierEntity.getMatchPointConfigChangeTimestamp());
        Assert.assertTrue(tierEntity.isValueEqual(convertedEntity));
        
        // Convert again to DTO, and validate
        Assert.assertEquals(tierDto, TierEntityMapper.convert(convertedEntity));
    }
    
    @Test
    public void testMergeFromTier() {
        TierEntity tierEntity = createRandomTierEntity();
        CommonModel.ObjectReference objectRef = CommonModel.ObjectReference.newBuilder()
                .setId(tierEntity.getId().getIdString())
                .setType(tierEntity.getTypeId().getIdString())
                .setAccountId(tierEntity.getAccountId().getIdString())
                .build();
        // Every field except the reference, version and type differs from the fixture, so the
        // merge must take each one from the DTO; active is left unset here.
        Model.Tier dtoToUpdate = Model.Tier.newBuilder()
                .setObjectReference(objectRef)
                .setName("new name")
                .setType(Model.Tier.TierType.NODE_JS_SERVER)
                .setVersion(7L)
                .setDescription("new description")
                .setIsScalingEnabled(false)
                .setVisualization("new visual")
                .setDiscoveredBtLimit(88)
                .setBtTimestampMs(99L)
                .build();
        // The merged result must match a fresh conversion of the same DTO for the same application
        // id.
        TierEntity actualMerged = TierEntityMapper.mergeFromTier(dtoToUpdate, tierEntity);
        TierEntity expectedMerged = TierEntityMapper.convert(dtoToUpdate, tierEntity.getApplicationId());
        Assert.assertEquals(actualMerged.getAccountId(), expectedMerged.getAccountId());
        // The fresh conversion carries no match-point timestamp, so the existing entity's 7777 is
        // copied onto it before comparing, since the merged entity starts from that entity.
        expectedMerged.setMatchPointConfigChangeTimestamp(tierEntity.getMatchPointConfigChangeTimestamp());
        Assert.assertTrue(expectedMerged.isValueEqual(actualMerged));
    }


    /**
     * Fixed ids keep the expected DTO predictable; every field gets a distinct value, for example
     * a discovered BT limit of 8888 and a BT timestamp of 9999, so that swapped fields fail the
     * assertions.
     */
    private TierEntity createRandomTierEntity() {
        TierEntity tier = new TierEntity(new UuidEntityId("156007b4-df97-11e4-8a00-1681e6b88ec1"),
                "test name", new UuidEntityId("156007b4-df97-11e4-8a00-1681e6b88ec2"),
                MdsMetadata.SYSTEM_ACCOUNT_ID);
        tier.setType(TierType.APPLICATION_SERVER);
        tier.setVersion(7L);
        tier.setActive(true);
        tier.setDescription("test description");
        tier.setScalingEnabled(true);
        tier.setVisualization("test visual");
        tier.setMatchPointConfigChangeTimestamp(7777L);
        tier.setDiscoveredBtLimit(8888);
        tier.setBtTimestampMs(9999L);
        return tier;
    }
    
    /**
     * Mirrors createRandomTierEntity with the same ids, the system account and the same values,
     * with entity and application references typed from TopologyMetadata.
     */
    private Model.Tier createExpectedTier() {
        CommonModel.ObjectReference objectRef = CommonModel.ObjectReference.newBuilder()
                .setId("156007b4-df97-11e4-8a00-1681e6b88ec1")
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();
        CommonModel.ObjectReference applicationRef = CommonModel.ObjectReference.newBuilder()
                .setId("156007b4-df97-11e4-8a00-1681e6b88ec2")
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                .build();

        return Model.Tier.newBuilder()
                .setObjectReference(objectRef)
                .setName("test name")
                .setType(Model.Tier.TierType.APPLICATION_SERVER)
                .setVersion(7L)
                .setActive(true)
                .setDescription("test description")
                .setIsScalingEnabled(true)
                .setVisualization("test visual")
                .setBtTimestampMs(9999L)
                .setDiscoveredBtLimit(8888)
                .setParentApplicationReference(applicationRef)
                .build();
    }

}
