/*
 * Immutable value holding an application, tier and node id together, with getters, equality over
 * all three ids and a constructor whose @ConstructorProperties names allow JSON binding without
 * setters.
 */
package com.appdynamics.sim.controller.rest.applications;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@UiCodeGen
@TSCodeGen(exclude = true)
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appId", "tierId", "nodeId"})))
public class AppTierNodeIdTuple {
    private final long appId;
    private final long tierId;
    private final long nodeId;
}
