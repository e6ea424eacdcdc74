/*
 * Turns UI match conditions into persistence entities tied to one backend configuration. Each
 * match type is translated through MatchTypeMapper, and the result is an immutable list in input
 * order.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.MatchCondition;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

class MatchConditionDtoToEntityMapper {
    /**
     * An empty input gives an empty list, and a null collection fails on stream().
     */
    static Collection<MatchConditionEntity> map(Collection<MatchCondition> matchConditions, UUID backendConfigId) {
        return ImmutableList.copyOf(matchConditions.stream()
                .map(matchCondition -> map(matchCondition, backendConfigId))
                .collect(Collectors.toList()));
    }

    static MatchConditionEntity map(MatchCondition matchCondition, UUID backendConfigId) {
        // The owning backend id comes first here, ahead of the condition's own id, which is the
        // reverse of the naming config entity constructors.
        return new MatchConditionEntity(
                backendConfigId,
                matchCondition.getId(),
                MatchTypeMapper.map(matchCondition.getMatchType()),
                matchCondition.getPropertyToMatch(),
                matchCondition.isNegativeCase(),
                matchCondition.isEnabled(),
                matchCondition.getMatchString()
        );
    }
}
