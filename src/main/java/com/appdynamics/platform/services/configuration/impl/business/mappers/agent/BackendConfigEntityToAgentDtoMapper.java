/*
 * Turns a stored backend configuration into the protobuf message sent to the agent. Enabled naming
 * configs and enabled match conditions are each turned into expression trees by the sibling
 * mappers, keeping their collection order. Those trees and the scalar fields are then copied into
 * one built message.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.agent;

import appdynamics.pb.Instrumentation;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;

import java.util.Collection;
import java.util.stream.Collectors;

public class BackendConfigEntityToAgentDtoMapper {

    public static Instrumentation.BackendConfig map(BackendConfigEntity backendConfigEntity) {
        // Disabled entries are dropped here, so the built message holds only enabled rules.
        Collection<Instrumentation.ExpressionNode> namingConfigs = backendConfigEntity.getNamingConfigEntities()
                .stream()
                .filter(NamingConfigEntity::isEnabled)
                .map(NamingConfigEntityToExpressionTreeMapper::map)
                .collect(Collectors.toList());
        Collection<Instrumentation.ExpressionNode> matchConditions = backendConfigEntity.getMatchConditionEntities()
                .stream()
                .filter(MatchConditionEntity::isEnabled)
                .map(MatchConditionEntityToExpressionTreeMapper::map)
                .collect(Collectors.toList());

        // The id is sent as its string form, and protobuf builder setters reject null, so the name
        // and backend type must be set.
        return Instrumentation.BackendConfig.newBuilder()
                .setId(backendConfigEntity.getId().toString())
                .setBackendType(backendConfigEntity.getBackendType())
                .setIsCorrelationEnabled(backendConfigEntity.isCorrelationEnabled())
                .setPriority(backendConfigEntity.getPriority())
                .setIsEnabled(backendConfigEntity.isEnabled())
                .setName(backendConfigEntity.getName())
                .addAllMatchConditions(matchConditions)
                .addAllNamingConfigs(namingConfigs)
                .build();
    }
}
