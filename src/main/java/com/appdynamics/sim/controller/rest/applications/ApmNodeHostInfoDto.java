/*
 * Mutable JSON bean that pairs a node id with the id and hostname of its host machine; Lombok
 * generates accessors, value equality and both constructors.
 */
package com.appdynamics.sim.controller.rest.applications;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@UiCodeGen
@TSCodeGen(exclude = true)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"apmNodeId", "hostMachineId", "hostMachineHostname"})))
@NoArgsConstructor
public class ApmNodeHostInfoDto {
    // The ids are primitive longs, so a no-args instance holds 0 for both, never null.
    private long apmNodeId;
    private long hostMachineId;
    private String hostMachineHostname;
}
