/*
 * TestNG round-trip test for the app agent mapper. It builds an agent DTO and a tier reference
 * with random ids, converts them to an entity and checks each field. It then converts the entity
 * back and checks the id, account and name. The tier id is checked only on the entity side.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;

import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Holds one test plus two static builders for its inputs.
 */
public class AppAgentEntityMapperTest {

    /**
     * The name is set to the random id string. Every run therefore uses a fresh, non-empty name
     * whose value can be compared exactly.
     */
    static Model.AppAgent createTestDto() {
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                                                                     .setType(TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID.getIdString())
                                                                     .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                                                                     .build();

        Model.AppAgent result = Model.AppAgent.newBuilder()
                                              .setObjectReference(ref)
                                              .setName(ref.getId())
                                              .build();
        return result;
    }

    /**
     * The tier uses the system account, the same account as the agent DTO.
     */
    static CommonModel.ObjectReference getTierReference() {
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(UUID.randomUUID().toString())
                                                                     .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                                                                     .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                                                                     .build();
        return ref;
    }

    @Test
    public void testConversion() throws Exception {
        Model.AppAgent dto = createTestDto();
        CommonModel.ObjectReference tier = getTierReference();

        // Because the DTO carries an object reference, the mapper reads the account from that
        // reference rather than from this third argument. Both are the system account here.
        AppAgentEntity entity = AppAgentEntityMapper.convert(dto, tier, MdsMetadata.SYSTEM_ACCOUNT_ID);
        Assert.assertNotNull(entity);
        Assert.assertEquals(entity.getId().getIdString(), dto.getObjectReference().getId());
        Assert.assertEquals(entity.getAccountId().getIdString(), dto.getObjectReference().getAccountId());
        Assert.assertEquals(entity.getName(), dto.getName());
        // The tier id can only be checked on the entity, since the reverse conversion writes no
        // tier into the DTO.
        Assert.assertEquals(entity.getTierId().getIdString(), tier.getId());

        // Converts back from the entity that was just produced, so the comparisons test the
        // entity-to-DTO direction against values the forward pass already checked.
        Model.AppAgent newDto = AppAgentEntityMapper.convert(entity);
        Assert.assertNotNull(newDto);
        Assert.assertEquals(newDto.getObjectReference().getId(), entity.getId().getIdString());
        Assert.assertEquals(newDto.getObjectReference().getAccountId(), entity.getAccountId().getIdString());
        Assert.assertEquals(newDto.getName(), entity.getName());
   }

}
