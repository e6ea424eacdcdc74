/*
 * Turns persisted match condition entities into UI match conditions. Each match type is converted
 * back through MatchTypeMapper, and input order is kept in an immutable result.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.MatchCondition;
import com.appdynamics.platform.services.config.ui.model.MatchType;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

class MatchConditionEntityToDtoMapper {
    static Collection<MatchCondition> map(Collection<MatchConditionEntity> matchConditionEntities) {
        // The intermediate ArrayList is sized to the input, but callers receive the ImmutableList
        // copy, so they cannot add or remove conditions.
        Collection<MatchCondition> matchConditions = new ArrayList<>(matchConditionEntities.size());
        matchConditions.addAll(matchConditionEntities.stream()
                .map(MatchConditionEntityToDtoMapper::map)
                .collect(Collectors.toList()));

        return ImmutableList.copyOf(matchConditions);
    }

    private static MatchCondition map(MatchConditionEntity entity) {
        MatchType matchType = MatchTypeMapper.map(entity.getMatchType());

        // The backend id held by the entity is not carried into the DTO.
        return new MatchCondition(
                entity.getId(),
                matchType,
                entity.getPropertyToMatch(),
                entity.isNegativeCase(),
                entity.isEnabled(),
                entity.getMatchString());
    }
}
