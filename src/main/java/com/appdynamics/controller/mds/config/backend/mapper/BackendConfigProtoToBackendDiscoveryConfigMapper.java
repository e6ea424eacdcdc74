/*
 * Converts a protobuf backend config into the controller's backend discovery config. Naming
 * configs and match conditions are each handed to their own proto mapper, element by element, and
 * the results become arrays. The backend type is passed twice: once through the exit point type
 * mapper and once raw. The enabled and correlation flags are copied from the proto; any exception
 * from a child mapper aborts the whole conversion.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

public class BackendConfigProtoToBackendDiscoveryConfigMapper {

    private BackendConfigProtoToBackendDiscoveryConfigMapper() {
    }

    public static BackendDiscoveryConfig map(Config.BackendConfig backendConfig) {
        // Array order follows list order, and any naming config that the child mapper rejects
        // makes this method throw.
        BackendIdentityOption[] backendIdentityOptions = backendConfig.getNamingConfigsList().stream()
                .map(NamingConfigProtoToBackendIdentityOptionMapper::map)
                .toArray(BackendIdentityOption[]::new);

        BackendDiscoveryCondition[] backendDiscoveryConditions = backendConfig.getMatchConditionsList().stream()
                .map(MatchConditionProtoToBackendDiscoveryConditionMapper::map)
                .toArray(BackendDiscoveryCondition[]::new);

        String backendType = TransactionExitPointTypeMapper.getTransactionExitPointType(backendConfig.getBackendType());
        // The fourth constructor argument is the raw backend type, while the second is the
        // converted exit point type; the last argument is the constant true.
        BackendDiscoveryConfig backendDiscoveryConfig = new BackendDiscoveryConfig(backendConfig.getName(), backendType,
                backendConfig.getBackendType(), backendIdentityOptions, backendConfig.getIsEnabled(),
                backendConfig.getIsCorrelationEnabled(), true);
        backendDiscoveryConfig.setDiscoveryConditions(backendDiscoveryConditions);
        // Priority is set after construction because the constructor does not take it.
        backendDiscoveryConfig.setPriority(backendConfig.getPriority());

        return backendDiscoveryConfig;
    }
}
