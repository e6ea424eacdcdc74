/*
 * Lists the account's network links whose ends match the given source and destination filters,
 * then hands the matches to the shared support to be wrapped with their flow groups. A null id or
 * type leaves that end unfiltered, so with all four null every link of the account comes back.
 */
package com.appdynamics.netviz.ui.impl.resource.apm;

import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.netviz.api.service.apm.ApmLinkResource;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * The network links of the current account between a source and a destination entity; an end not
 * given matches any.
 */
@Singleton
public class ApmLinkResourceImpl implements ApmLinkResource {

    private final NetVizResourceSupport support;

    @Inject
    public ApmLinkResourceImpl(NetVizResourceSupport support) {
        this.support = support;
    }

    @Override
    public List<NetworkLinkWrapper> getNetworkLinks(Long sourceId, String sourceType, Long destinationId,
                                                    String destinationType) throws ServerException {
        long accountId = support.currentAccountId();
        List<NetworkLink> links = new ArrayList<>();
        for (NetworkLink link : support.linksById(accountId).values()) {
            // Each of the four checks passes when its filter is null, and a given type is parsed
            // again for every link it is checked against. Example: with only sourceType given,
            // every link leaving an entity of that type is kept, whatever its ids and destination
            // type.
            if ((sourceId == null || link.getSourceId() == sourceId)
                    && (sourceType == null || link.getSourceType() == NetVizResourceSupport.parseEntityType(sourceType))
                    && (destinationId == null || link.getDestinationId() == destinationId)
                    && (destinationType == null
                    || link.getDestinationType() == NetVizResourceSupport.parseEntityType(destinationType))) {
                links.add(link);
            }
        }
        return support.linkWrappers(accountId, links);
    }
}
