/*
 * Converts a persisted backend configuration entity back into the UI DTO. The nested match
 * condition and naming config entities go through their mappers first, and then the scalar fields
 * are copied into the DTO builder. Unlike the reverse mapper, it takes no account id, and it does
 * not carry the entity's account into the DTO.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.platform.services.config.ui.model.MatchCondition;
import com.appdynamics.platform.services.config.ui.model.NamingConfig;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;

import java.util.Collection;

public class BackendConfigEntityToDtoMapper {
    public static BackendConfig map(BackendConfigEntity entity) {
        Collection<MatchCondition> matchConditions = MatchConditionEntityToDtoMapper.map(entity.getMatchConditionEntities());
        Collection<NamingConfig> namingConfigs = NamingConfigEntityToDtoMapper.map(entity.getNamingConfigEntities());

        // The entity exposes scopeId as an Optional, and an absent scope becomes null in the DTO,
        // the form the reverse mapper accepts.
        return new BackendConfig.Builder()
                .id(entity.getId())
                .matchConditions(matchConditions)
                .namingConfigs(namingConfigs)
                .priority(entity.getPriority())
                .backendType(entity.getBackendType())
                .isEnabled(entity.isEnabled())
                .isCorrelationEnabled(entity.isCorrelationEnabled())
                .name(entity.getName())
                .scopeId(entity.getScopeId().orElse(null))
                .createdBy(entity.getCreatedBy())
                .createdOnMilliSeconds(entity.getCreatedOnMilliSeconds())
                .modifiedBy(entity.getModifiedBy())
                .modifiedOnMilliSeconds(entity.getModifiedOnMilliSeconds())
                .build();
    }
}
