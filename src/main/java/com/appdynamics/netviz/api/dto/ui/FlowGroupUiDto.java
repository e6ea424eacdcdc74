/*
 * Pairs a required FlowGroup with the UI details that get filled in around it: source and
 * destination entities, a rollup entity, a network link id and the two FQDNs. Only flowGroup is
 * set at construction; the other fields start empty and are set later through setters.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import lombok.Data;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import java.beans.ConstructorProperties;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"flowGroup"})))
public class FlowGroupUiDto {
    @Getter
    private final FlowGroup flowGroup;

    @Getter
    @Setter
    private NetVizEntityUiDto source;
    @Getter
    @Setter
    private NetVizEntityUiDto destination;
    @Getter
    @Setter
    private EntityDefinition rollupEntity;
    // Stays -1 until a setter assigns a real link id.
    @Getter
    @Setter
    private long networkLinkId = -1;
    @Getter
    @Setter
    private String sourceFqdn;
    @Getter
    @Setter
    private String destinationFqdn;
}
