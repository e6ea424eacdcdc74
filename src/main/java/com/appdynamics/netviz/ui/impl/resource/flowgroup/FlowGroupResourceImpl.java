package com.appdynamics.netviz.ui.impl.resource.flowgroup;

import com.appdynamics.netviz.api.dto.aci.APICConfiguration;
import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.service.flowgroup.FlowGroupResource;
import com.appdynamics.netviz.impl.metadata.NetVizAciStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The flow groups the network agents of the current account reported, with the network links they
 * are mapped to.
 */
@Singleton
public class FlowGroupResourceImpl implements FlowGroupResource {

    private final NetVizResourceSupport support;
    private final NetVizAciStore aciStore;

    @Inject
    public FlowGroupResourceImpl(NetVizResourceSupport support, NetVizAciStore aciStore) {
        this.support = support;
        this.aciStore = aciStore;
    }

    @Override
    public List<FlowGroupUiDto> getFlowGroups(Long apmEntityId, String apmEntityType, String timeRange, String ids,
                                              String flowgroupType) throws ServerException {
        long accountId = support.currentAccountId();
        EntityDefinition entity = NetVizResourceSupport.optionalEntity(apmEntityId, apmEntityType);
        return support.flowGroupUiDtos(accountId, support.selectFlowGroupIds(accountId, entity, ids, flowgroupType), entity);
    }

    /**
     * 404 when the account has no such flow group.
     */
    @Override
    public FlowGroupUiDto getFlowGroup(Long id) throws ServerException {
        List<FlowGroupUiDto> flowGroups = support.flowGroupUiDtos(support.currentAccountId(),
                Collections.singletonList(id), null);
        if (flowGroups.isEmpty()) {
            throw NetVizResourceSupport.notFound("No flow group " + id);
        }
        return flowGroups.get(0);
    }

    /**
     * Maps the flow group to the network link of the call chain (its source to its destination
     * entity); false when the account has no such flow group or link.
     */
    @Override
    public boolean resolve(long id, CallChain chain) throws ServerException {
        if (chain == null) {
            throw NetVizResourceSupport.badRequest("No call chain");
        }
        return support.mapToLink(support.currentAccountId(), id, chain.getSourceEntity(), chain.getDestEntity());
    }

    /**
     * The address of the account's APIC controller as configured, or empty text when none is
     * configured or it is disabled. The controller keeps no troubleshooting page per address pair.
     */
    @Override
    public String getApicTroubleshootUrl(String srcIp, String destIp) throws ServerException {
        Optional<APICConfiguration> configuration = aciStore.findConfiguration(support.currentAccountId());
        if (!configuration.isPresent() || !configuration.get().isEnabled() || configuration.get().getUrl() == null) {
            return "";
        }
        return configuration.get().getUrl();
    }
}
