/*
 * Pairs flow group ids with one resolution to apply; with no required fields, Lombok gives a
 * no-argument constructor.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import lombok.Data;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class UnmappedFlowGroupResolutionRequest {

    private List<Long> flowGroupIds;
    private UnmappedFlowGroupResolution resolution;

}
