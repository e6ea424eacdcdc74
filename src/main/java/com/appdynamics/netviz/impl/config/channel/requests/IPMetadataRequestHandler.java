package com.appdynamics.netviz.impl.config.channel.requests;

import com.appdynamics.netviz.api.dto.metadata.NetVizIPMetadata;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collection;

/**
 * Handles the IP metadata a network agent reports (which entity an IP address belongs to): stores
 * each entry, or refreshes the stored one, and sets the stored id on it.
 */
@Singleton
public class IPMetadataRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(IPMetadataRequestHandler.class);

    private final NetVizMetadataStore store;

    @Inject
    public IPMetadataRequestHandler(NetVizMetadataStore store) {
        this.store = store;
    }

    public void handleIpMetadataRegistration(Collection<NetVizIPMetadata> ipMetadataList) {
        long now = System.currentTimeMillis();
        for (NetVizIPMetadata ipMetadata : ipMetadataList) {
            ipMetadata.setId(store.saveIpMetadata(ipMetadata, now));
        }
        log.debug("NetViz: stored {} IP metadata entries", ipMetadataList.size());
    }
}
