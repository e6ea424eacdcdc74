package com.appdynamics.controller.mds.config.scope;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.ConfigResource;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/*
    Description:
    Pass through for scope information held in the mds system.

    The mds config resource is queried for the tiers of a scope, and the mds ids
    are translated back to controller tier ids.
     -> To hide the mds logic, we encapsulate everything in this.
*/
public class  ScopeResourcePassThroughImpl implements ScopeResourcePassThrough {

    private final ConfigResource configResource;
    private final MdsMappingRowManager mdsMappingRowManager;

    @Inject
    public ScopeResourcePassThroughImpl(ConfigResource configResource, MdsMappingRowManager mdsMappingRowManager) {
        this.configResource = configResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    @Override
    @MdsRequestContext
    public Collection<Long> getTierIdsForScope(UUID scopeId, long accountId) {
        // The scope reference is keyed by the mds account, so the controller account id is
        // translated first. A stored guid that is not a UUID makes UUID.fromString throw.
        final UUID mdsAccountId = getMdsAccountId(accountId);
        final CommonModel.ObjectReference scopeRef = createScopeRef(scopeId, mdsAccountId);
        final Config.ScopeTierInfo scopeTierInfo = configResource.getTiersForScope(scopeRef);
        final Collection<CommonModel.ObjectShortSummary> listOfTiersIncluded = scopeTierInfo.getIncludeTiersList();

        // Tiers with no id or no controller mapping are dropped without notice, so the result can
        // be shorter than the include list, or empty.
        final Collection<Long> legacyTierIds = listOfTiersIncluded.stream()
                .filter(CommonModel.ObjectShortSummary::hasId)
                .map(CommonModel.ObjectShortSummary::getId)
                .map(this::getLegacyTierId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        return legacyTierIds;
    }


    /**
     * The type id marks the reference as a config scope for the config resource.
     */
    private CommonModel.ObjectReference createScopeRef(UUID scopeId, UUID mdsAccountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(scopeId.toString())
                .setAccountId(mdsAccountId.toString())
                .setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString())
                .build();
    }

    private Optional<Long> getLegacyTierId(String mdsId) { //maps an mds guid to the controller id, if one is known
        return Optional.ofNullable(mdsMappingRowManager.getControllerIdByMdsGuid(mdsId));
    }


    private UUID getMdsAccountId(long accountId) { //since we are passing through mds data, we need the mdsAccountId
        return UUID.fromString(mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId));
    }

}
