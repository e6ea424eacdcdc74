/*
 * Returns a tier's auto-discovery backend config rules, when they changed after a given timestamp,
 * starting from a numeric tier id. getRulesIfChanged first has getTierRefFromLegacyId turn that id
 * into UUID strings for the tier and its account. It then parses both and asks the agent backend
 * config resource for the rules. If either mapping is missing, the result is empty and the
 * resource is not called.
 */
package com.appdynamics.controller.mds.config.backend;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.agent.resource.AgentBackendConfigRuleResource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Optional;
import java.util.UUID;

public class AgentBackendConfigRuleResourcePassThroughImpl implements AgentBackendConfigRuleResourcePassThrough {

    private final AgentBackendConfigRuleResource agentBackendConfigRuleResource;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final TierEntityLoader tierEntityLoader;

    @Inject
    public AgentBackendConfigRuleResourcePassThroughImpl(AgentBackendConfigRuleResource agentBackendConfigRuleResource,
                                                         MdsMappingRowManager mdsMappingRowManager,
                                                         TierEntityLoader tierEntityLoader) {
        this.agentBackendConfigRuleResource = agentBackendConfigRuleResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.tierEntityLoader = tierEntityLoader;
    }

    @Override
    @MdsRequestContext(elevateToRootIfSystem = true)
    public Optional<Config.AutoDiscoveryBackendConfigsHolder> getRulesIfChanged(long tierId, long lastModifiedTimestamp) {
        // An empty reference means the tier or its account has no mapping, which is reported the
        // same way as "no change".
        Optional<CommonModel.ObjectReference> tierRef = getTierRefFromLegacyId(tierId);
        if (!tierRef.isPresent()) {
            return Optional.empty();
        }
        // UUID.fromString throws IllegalArgumentException if a stored id string is not in UUID
        // form.
        UUID mdsTierId = UUID.fromString(tierRef.get().getId());
        String accountId = tierRef.get().getAccountId();
        UUID mdsAccountId = UUID.fromString(accountId);
        return agentBackendConfigRuleResource.getRulesByTierIdIfChanged(mdsTierId, mdsAccountId, lastModifiedTimestamp);
    }

    /**
     * The account id comes from the tier entity loader and the tier's UUID from the mapping table;
     * both are needed, and a null from either yields empty.
     */
    private Optional<CommonModel.ObjectReference> getTierRefFromLegacyId(long componentId) {
        String mdsAccountId = tierEntityLoader.getMdsAccountIdForEntity(componentId);
        String mdsUuid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION_COMPONENT, componentId);
        if (mdsAccountId == null || mdsUuid == null) {
            return Optional.empty();
        }
        return Optional.of(CommonModel.ObjectReference.newBuilder()
                .setId(mdsUuid)
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getName())
                .setAccountId(mdsAccountId)
                .build());
    }
}
