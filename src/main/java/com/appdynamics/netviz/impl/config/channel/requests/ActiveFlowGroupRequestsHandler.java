package com.appdynamics.netviz.impl.config.channel.requests;

import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collection;

/**
 * Handles the ids of the flow groups a node reports active: records, per node and flow group, the
 * time they were last reported.
 */
@Singleton
public class ActiveFlowGroupRequestsHandler {

    private static final Logger log = LoggerFactory.getLogger(ActiveFlowGroupRequestsHandler.class);

    private final NetVizMetadataStore store;

    @Inject
    public ActiveFlowGroupRequestsHandler(NetVizMetadataStore store) {
        this.store = store;
    }

    public void handleActiveFlowGroupRequests(Long nodeId, Collection<Long> activeFlowGroupIds) {
        store.saveActiveFlowGroups(nodeId, activeFlowGroupIds, System.currentTimeMillis());
        log.debug("NetViz: node {} reported {} active flow groups", nodeId, activeFlowGroupIds.size());
    }
}
