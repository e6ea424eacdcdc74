package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;
import java.util.Map;

/**
 * Flow groups registration response object containing the necessary mappings from the Flow groups to:
 * <ul>
 *     <li>The network links - for existing flow groups to new network links mapping or for invalid flow groups</li>
 *     <li>The call chain segments - for existing flow groups to new call chain segments mapping or for invalid flow groups</li>
 * </ul>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@TSCodeGen(exclude = true)
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class FlowGroupsRegistrationResponse implements SingularitySerializable  {
    /**
     * Fixed at 1 so Java serialization of this class stays compatible; change it only when the
     * serialized form changes incompatibly.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    /**
     * Every map here is keyed by FlowGroup, so FlowGroup's equals and hashCode decide whether two
     * flow groups share one entry.
     */
    @FieldPosition(value = 2, isMap = true)
    private Map<FlowGroup, Collection<Long>> networkLinksByFlowGroup; // contains all passed in flow groups to network links mappings (existing + newly mapped ones) - also contains the mapping for the invalidated flow groups
    @FieldPosition(3)
    private Collection<CallChainSegment> callChainSegments;            // contains the newly mapped call chain segments
    @FieldPosition(value = 4, isMap = true)
    private Map<FlowGroup, Collection<CallChainSegment>> callChainSegmentsByFlowGroup; // contains all passed in flow groups to call chain segments mappings (existing + newly mapped ones) - also contains the mapping for the invalidated flow groups
    /**
     * The no-args constructor leaves every collection null, so readers must handle a null map as
     * well as an empty one.
     */
    @FieldPosition(value = 5, isMap = true)
    private Map<FlowGroup, Collection<Long>> deletedFlowGroupNetworkLinkMappings;
    @FieldPosition(value = 6, isMap = true)
    private Map<FlowGroup, Collection<CallChainSegment>> deletedFlowGroupCallChainSegmentMappings;
}
