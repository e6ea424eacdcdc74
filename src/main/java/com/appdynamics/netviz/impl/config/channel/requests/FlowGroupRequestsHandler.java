package com.appdynamics.netviz.impl.config.channel.requests;

import com.appdynamics.netviz.api.dto.metadata.CallChainSegment;
import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationResponse;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Handles the flow group registrations of a network agent's configuration request: stores the
 * call chain segment and the flow groups of each registration and maps the flow groups to the
 * segment through the reporting node, or removes those mappings for an unmapping request. The
 * stored ids are set on the segments and flow groups of the request, and the outcome is kept per
 * node as the registration response for the node's next reply. The controller keeps no network
 * links, so the responses carry only the call chain segment mappings.
 */
@Singleton
public class FlowGroupRequestsHandler {

    private static final Logger log = LoggerFactory.getLogger(FlowGroupRequestsHandler.class);

    private final NetVizMetadataStore store;
    private final Map<Long, FlowGroupsRegistrationResponse> pendingResponseByNodeId = new HashMap<>();

    @Inject
    public FlowGroupRequestsHandler(NetVizMetadataStore store) {
        this.store = store;
    }

    public void handleRegistrationRequest(Collection<FlowGroupsRegistrationRequest> registrationRequests) {
        long now = System.currentTimeMillis();
        for (FlowGroupsRegistrationRequest request : registrationRequests) {
            CallChainSegment segment = request.getCallChainSegment();
            long segmentId = store.saveCallChainSegment(segment, now);
            segment.setId(segmentId);
            for (FlowGroup flowGroup : request.getFlowGroups()) {
                long flowGroupId = store.saveFlowGroup(flowGroup, now);
                flowGroup.setId(flowGroupId);
                if (request.isUnmappingRequest()) {
                    store.unmapFlowGroupFromSegment(flowGroupId, segmentId);
                } else {
                    store.mapFlowGroupToSegment(flowGroupId, segmentId, request.getNodeId(), now);
                }
            }
            addToResponse(request);
            log.debug("NetViz: {} {} flow groups {} segment {} for node {}",
                    request.isUnmappingRequest() ? "unmapped" : "mapped", request.getFlowGroups().size(),
                    request.isUnmappingRequest() ? "from" : "to", segmentId, request.getNodeId());
        }
    }

    /**
     * Takes the registration response collected for the node since its last reply, if any.
     */
    public Optional<FlowGroupsRegistrationResponse> takeRegistrationResponse(long nodeId) {
        synchronized (pendingResponseByNodeId) {
            return Optional.ofNullable(pendingResponseByNodeId.remove(nodeId));
        }
    }

    private void addToResponse(FlowGroupsRegistrationRequest request) {
        CallChainSegment segment = request.getCallChainSegment();
        synchronized (pendingResponseByNodeId) {
            FlowGroupsRegistrationResponse response = pendingResponseByNodeId.computeIfAbsent(request.getNodeId(),
                    nodeId -> new FlowGroupsRegistrationResponse(null, new ArrayList<>(), new HashMap<>(), null,
                            new HashMap<>()));
            Map<FlowGroup, Collection<CallChainSegment>> segmentsByFlowGroup;
            if (request.isUnmappingRequest()) {
                segmentsByFlowGroup = response.getDeletedFlowGroupCallChainSegmentMappings();
            } else {
                segmentsByFlowGroup = response.getCallChainSegmentsByFlowGroup();
                if (!response.getCallChainSegments().contains(segment)) {
                    response.getCallChainSegments().add(segment);
                }
            }
            for (FlowGroup flowGroup : request.getFlowGroups()) {
                segmentsByFlowGroup.computeIfAbsent(flowGroup, key -> new ArrayList<>()).add(segment);
            }
        }
    }
}
