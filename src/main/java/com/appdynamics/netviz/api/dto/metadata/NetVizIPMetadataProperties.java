/*
 * Holds the extra properties of an IP metadata record, which is a single boolean flag at proto
 * position 2.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class NetVizIPMetadataProperties implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    /**
     * A record built with the no-args constructor starts with this set to false.
     */
    @FieldPosition(2)
    private boolean flag;
}
