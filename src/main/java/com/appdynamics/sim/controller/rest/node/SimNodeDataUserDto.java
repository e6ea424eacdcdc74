/*
 * Wraps a map from node id to that node's host and container details, which the endpoint for a
 * node's Docker info returns as its response body.
 */
package com.appdynamics.sim.controller.rest.node;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("nodeIdToSimNode")))
@NoArgsConstructor
public class SimNodeDataUserDto {
    private Map<Long, SimNodeUserDto> nodeIdToSimNode;
}
