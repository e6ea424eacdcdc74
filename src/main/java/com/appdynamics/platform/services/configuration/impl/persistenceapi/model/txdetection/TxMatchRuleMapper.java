/*
 * Converts transaction-match rules between the protobuf Config.Rule message and TxMatchRuleEntity
 * through three static methods. Each one delegates the fields common to all rules to
 * ConfigRuleMapper and then handles only the TxMatchRule payload.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleMapper;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.function.Consumer;

public class TxMatchRuleMapper extends ConfigRuleMapper {


    public static ConfigRuleEntity toEntity(final Config.Rule dto, final boolean createId, final String appId, final UuidEntityId userId) {
        // When createId is true, a fresh random id is generated. Otherwise the id is read from the
        // message summary, so the entity keeps the identity the message carries.
        final UuidEntityId entityId = createId ? UuidEntityId.createRandomEntityId(UuidEntityId.class) : new UuidEntityId(dto.getSummary().getId());
        final TxMatchRuleEntity txMatchRuleEntity = new TxMatchRuleEntity(entityId, UuidEntityId.safeGetUUIDEntityId(appId),
                                                                                 new UuidEntityId(dto.getSummary().getAccountId()));
        ConfigRuleMapper.toEntity(dto, txMatchRuleEntity, appId, userId);

        // The payload is copied only when the message carries one, so an entity built from a rule
        // without it keeps a null txMatchRule.
        if (dto.hasTxMatchRule()) {
            txMatchRuleEntity.setTxMatchRule(dto.getTxMatchRule());
        }
        return txMatchRuleEntity;
    }

    public static Config.Rule toDTO(final TxMatchRuleEntity entity, final Consumer<Config.Rule.Builder> interceptor) {
        final Config.Rule.Builder rule = ConfigRuleMapper.toDTO(entity);
        // Protobuf builder setters reject null, so a missing rule is left unset. The interceptor
        // runs last and can overwrite any field; a null interceptor is skipped.
        if (entity.getTxMatchRule() != null) {
            rule.setTxMatchRule(entity.getTxMatchRule());
        }
        if (interceptor != null) {
            interceptor.accept(rule);
        }
        return rule.build();
    }
    public static ConfigRuleEntity mergeEntity(final ConfigRuleEntity currentEntity, final Config.Rule rule, final String appId, final UuidEntityId userId) {
        // The cast assumes the shared merge returns a TxMatchRuleEntity; any other type throws
        // ClassCastException.
        final TxMatchRuleEntity mergedEntity = (TxMatchRuleEntity) ConfigRuleMapper.mergeEntity(currentEntity, rule, appId, userId);
        // Unlike toEntity, there is no presence check here. Protobuf returns the default empty
        // TxMatchRule for an unset field, so the merged payload is always replaced.
        mergedEntity.setTxMatchRule(rule.getTxMatchRule());

        return mergedEntity;
    }
}
