/*
 * Holds one cluster for a timeslice: the timeslice value, the cluster's index and the set of
 * entity IDs in it, with Lombok accessors and constructors.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@TSCodeGen(exclude = true)
@UiCodeGen
public class SimTimeSliceClusterDto {

    private long timeslice;
    private int clusterIndex;
    private Set<Long> entityIds;
}
