package com.appdynamics.platform.configuration.translation.backend;

import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.model.MatchCondition;
import com.appdynamics.platform.services.config.sdk.model.NamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Mapper class for converting 'BackendDiscoveryConfig' to 'BackendConfig'.
 */
public class BackendDiscoveryConfigToBackendConfigRuleMapper {

    /**
     * Maps a BackendDiscoveryConfig object to a BackendConfig instance, considering additional contextual information.
     *
     * @param backendDiscoveryConfig The source backend config object to be mapped.
     * @param createdBy The user who created this backend
     * @return A new {@link BackendConfig} instance with converted values.
     */
    public static BackendConfig map(BackendDiscoveryConfig backendDiscoveryConfig, String createdBy) {
        // Every call creates a rule with a new random id. Naming configs and match conditions keep
        // their array order, and one element that fails to map aborts the whole rule.
        return new BackendConfig.Builder()
                .namingConfigs(map(backendDiscoveryConfig.getIdentityOptions()))
                .matchConditions(map(backendDiscoveryConfig.getDiscoveryConditions()))
                .priority(backendDiscoveryConfig.getPriority())
                .backendType(backendDiscoveryConfig.getExitPointSubType())
                .name(backendDiscoveryConfig.getName())
                .isEnabled(backendDiscoveryConfig.isDiscoveryEnabled())
                .isCorrelationEnabled(backendDiscoveryConfig.isCorrelationEnabled())
                .createdBy(createdBy)
                .id(UUID.randomUUID())
                .build();
    }

    /**
     * An empty array gives an empty list. Any IllegalArgumentException from a single option
     * propagates and fails the whole config.
     */
    private static Collection<NamingConfig> map(BackendIdentityOption[] identityOptions) {
        return Arrays.stream(identityOptions)
                .map(BackendIdentityOptionToNamingConfigMapper::map)
                .collect(Collectors.toList());
    }

    /**
     * An empty array gives an empty list of conditions. The order of the source array is kept.
     */
    private static Collection<MatchCondition> map(BackendDiscoveryCondition[] discoveryConditions) {
        return Arrays.stream(discoveryConditions)
                .map(BackendDiscoveryConditionToMatchConditionMapper::map)
                .collect(Collectors.toList());
    }
}
