/*
 * Maps a Config.Rule that carries only a summary and no tx match rule to an entity with
 * TxMatchRuleMapper.toEntity, then back with toDTO, and checks that the name survives and no tx
 * match rule appears.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.annotations.Test;

public class TxMatchRuleMapperTest {

    @Test
    public void ruleWithoutTxMatchRuleIsReadBack() {
        Config.Rule dto = Config.Rule.newBuilder().setSummary(CommonModel.ObjectSummary.newBuilder()
                .setName("Servlet rule").setAccountId(UUID.randomUUID().toString())).build();
        // The cast assumes toEntity returns a TxMatchRuleEntity for this input; the test does not
        // check what the boolean or the two random ids change.
        TxMatchRuleEntity entity = (TxMatchRuleEntity) TxMatchRuleMapper.toEntity(dto, true,
                UUID.randomUUID().toString(), new UuidEntityId(UUID.randomUUID().toString()));

        Config.Rule read = TxMatchRuleMapper.toDTO(entity, null);
        assertEquals(read.getSummary().getName(), "Servlet rule");
        // hasTxMatchRule is the protobuf presence check, so even an empty message set by toDTO
        // would fail this.
        assertFalse(read.hasTxMatchRule());
    }
}
