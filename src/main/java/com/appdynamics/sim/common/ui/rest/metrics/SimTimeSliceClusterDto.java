/*
 * Records which cluster a set of entity ids fell into for one time slice.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"timeslice", "clusterIndex", "entityIds"}))
@NoArgsConstructor
@Data
public class SimTimeSliceClusterDto {

    private long timeslice;
    private int clusterIndex;
    // Has no @NonNull check, and the no-arg constructor leaves it null, so check it before
    // iterating.
    private Set<Long> entityIds;

}
