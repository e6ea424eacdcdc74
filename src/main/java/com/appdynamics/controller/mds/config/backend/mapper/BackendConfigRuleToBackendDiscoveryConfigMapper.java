/*
 * Converts an SDK backend config rule into the controller's backend discovery config, or returns
 * empty when the rule is disabled. Naming configs and match conditions go through their own SDK
 * mappers, and any that come back empty are dropped from the arrays. The backend type is passed
 * both converted through the exit point type mapper and raw.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.Optional;

public class BackendConfigRuleToBackendDiscoveryConfigMapper {

    private BackendConfigRuleToBackendDiscoveryConfigMapper() {
    }

    public static Optional<BackendDiscoveryConfig> map(BackendConfig backendConfigRule) {
        // A disabled rule stops here, so none of its naming configs or conditions are mapped.
        if (!backendConfigRule.isEnabled()) return Optional.empty();

        // Entries whose mapper returns empty are filtered out, so the array can be shorter than
        // the source list. For example, three naming configs with one dropped give a two-element
        // array.
        BackendIdentityOption[] backendIdentityOptions = backendConfigRule.getNamingConfigs().stream()
                .map(NamingConfigToBackendIdentityOptionMapper::map)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toArray(BackendIdentityOption[]::new);

        // The same filtering applies to conditions; a condition disabled in the SDK model leaves
        // no entry in the array.
        BackendDiscoveryCondition[] backendDiscoveryConditions = backendConfigRule.getMatchConditions().stream()
                .map(MatchConditionToBackendDiscoveryConditionMapper::map)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toArray(BackendDiscoveryCondition[]::new);

        String backendType = TransactionExitPointTypeMapper.getTransactionExitPointType(backendConfigRule.getBackendType());
        // Enabled is passed as the literal true, because a disabled rule already returned at the
        // first check.
        BackendDiscoveryConfig backendDiscoveryConfig = new BackendDiscoveryConfig(backendConfigRule.getName(),
                backendType, backendConfigRule.getBackendType(), backendIdentityOptions, true,
                backendConfigRule.isCorrelationEnabled(), true);
        backendDiscoveryConfig.setDiscoveryConditions(backendDiscoveryConditions);
        backendDiscoveryConfig.setPriority(backendConfigRule.getPriority());

        return Optional.of(backendDiscoveryConfig);
    }
}
