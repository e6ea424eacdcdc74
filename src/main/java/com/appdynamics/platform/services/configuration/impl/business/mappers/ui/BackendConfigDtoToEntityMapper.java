/*
 * Converts a UI backend configuration into its persistence entity for one account. Scalar fields
 * are copied through the entity builder, and the nested match conditions and naming configs are
 * handed to their own mappers. The DTO's id is passed down as the owning backend id, so every
 * child entity points at the same backend as its parent.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;

import java.util.Collection;
import java.util.UUID;

public class BackendConfigDtoToEntityMapper {
    /**
     * accountId comes from the caller, not from the DTO, and scopeId is passed on as given, with
     * no default applied here.
     */
    public static BackendConfigEntity map(BackendConfig dto, UUID accountId) {
        // Both child mappers return immutable lists in input order, so the builder receives
        // finished collections that later code cannot change.
        Collection<MatchConditionEntity> matchConditionEntities = MatchConditionDtoToEntityMapper.map(dto.getMatchConditions(), dto.getId());
        Collection<NamingConfigEntity> namingConfigEntities = NamingConfigDtoToEntityMapper.map(dto.getNamingConfigs(), dto.getId());

        return new BackendConfigEntity.Builder()
                .accountId(accountId)
                .id(dto.getId())
                .priority(dto.getPriority())
                .backendType(dto.getBackendType())
                .isEnabled(dto.isEnabled())
                .isCorrelationEnabled(dto.isCorrelationEnabled())
                .name(dto.getName())
                .createdOnMilliSeconds(dto.getCreatedOnTimeInMilliSeconds())
                .modifiedOnMilliSeconds(dto.getModifiedOnTimeInMilliSeconds())
                .createdBy(dto.getCreatedBy())
                .modifiedBy(dto.getModifiedBy())
                .matchConditionEntities(matchConditionEntities)
                .namingConfigEntities(namingConfigEntities)
                .scopeId(dto.getScopeId())
                .build();
    }
}
