package com.appdynamics.netviz.ui.impl.resource.networkelement;

import com.appdynamics.netviz.api.config.column.FlowGroupColumn;
import com.appdynamics.netviz.api.dto.metadata.NetworkElement;
import com.appdynamics.netviz.api.dto.ui.NetworkElementConfigUiDto;
import com.appdynamics.netviz.api.service.networkelement.NetworkElementResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The network elements (the proxies and terminations between the ends of a network link) of the
 * current account. The network agents' configuration channel reports none and the controller keeps
 * none, so there are no elements to answer: the lists are empty and an element id is not found.
 */
@Singleton
public class NetworkElementResourceImpl implements NetworkElementResource {

    private final NetVizResourceSupport support;

    @Inject
    public NetworkElementResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public List<NetworkElement> getNetworkElements(String ids) throws ServerException {
        NetVizResourceSupport.parseIds(ids);
        support.currentAccountId();
        return new ArrayList<>();
    }

    @Override
    public NetworkElement getNetworkElement(Long id) throws ServerException {
        support.currentAccountId();
        throw NetVizResourceSupport.notFound("No network element " + id);
    }

    @Override
    public NetworkElementConfigUiDto getNetworkElementConfig(Long id) throws ServerException {
        support.currentAccountId();
        throw NetVizResourceSupport.notFound("No network element " + id);
    }

    @Override
    public List<String> getFlowGroupIdsByNetworkElementId(Long id, String timeRange, Long entityId, String entityType,
                                                          String limit, FlowGroupColumn sortFieldName,
                                                          SortDirection sortDirection, String query)
            throws ServerException {
        support.currentAccountId();
        return new ArrayList<>();
    }
}
