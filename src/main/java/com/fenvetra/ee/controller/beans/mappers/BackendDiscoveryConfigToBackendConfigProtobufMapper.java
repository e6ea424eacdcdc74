/*
 * Converts a backend discovery config into a backend config protobuf. Enabled identity options
 * become naming-config expression nodes, every discovery condition becomes a match-condition node,
 * and the scalar fields are copied across. Both lists keep the order of their source arrays.
 */
package com.fenvetra.ee.controller.beans.mappers;

import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class BackendDiscoveryConfigToBackendConfigProtobufMapper {

    public static Config.BackendConfig map(BackendDiscoveryConfig backendDiscoveryConfig) {

        // Disabled options are dropped here because the identity-option mapper throws
        // IllegalArgumentException on any disabled option. Without this filter, one disabled
        // option would fail the whole conversion.
        Collection<Instrumentation.ExpressionNode> namingConfigs = Arrays.asList(backendDiscoveryConfig.getIdentityOptions()).stream()
                .filter(BackendIdentityOption::isEnabled)
                .map(BackendIdentityOptionToNamingConfigExpressionNodeMapper::map)
                .collect(Collectors.toList());

        Collection<Instrumentation.ExpressionNode> matchConditions = Arrays.asList(backendDiscoveryConfig.getDiscoveryConditions()).stream()
                .map(BackendDiscoveryConditionToMatchConditionExpressionNodeMapper::map)
                .collect(Collectors.toList());

        return Config.BackendConfig.newBuilder()
                .setId(Long.toString(backendDiscoveryConfig.getId()))
                .setBackendType(backendDiscoveryConfig.getExitPointSubType())
                .setIsCorrelationEnabled(backendDiscoveryConfig.isCorrelationEnabled())
                .setPriority(backendDiscoveryConfig.getPriority())
                .setIsEnabled(backendDiscoveryConfig.isDiscoveryEnabled())
                .setName(backendDiscoveryConfig.getName())
                .addAllMatchConditions(matchConditions)
                .addAllNamingConfigs(namingConfigs)
                .build();

    }
}
