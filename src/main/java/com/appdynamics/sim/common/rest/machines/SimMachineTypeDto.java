/*
 * Enumerates four machine kinds and parses a comma-separated list of their names, in any letter
 * case, into an immutable set.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum SimMachineTypeDto {
    PHYSICAL,
    CONTAINER_AWARE,
    CONTAINER,
    CLUSTER
    ;

    /**
     * Trims each piece and drops empty ones, so " physical, ,container " yields PHYSICAL and
     * CONTAINER.
     */
    private static final Splitter COMMA_SEPARATED_SPLITTER = Splitter.on(",").trimResults().omitEmptyStrings();

    public static Set<SimMachineTypeDto> convertToSet(String typesString) throws IllegalArgumentException {
        // Null, empty or all-blank input gives an empty set rather than an error.
        if (typesString == null || typesString.trim().isEmpty()) {
            return ImmutableSet.of();
        }

        ImmutableSet.Builder<SimMachineTypeDto> builder = ImmutableSet.builder();
        for (String type : COMMA_SEPARATED_SPLITTER.split(typesString)) {
            // An unknown name makes valueOf throw IllegalArgumentException; a repeated name adds
            // only one set element.
            SimMachineTypeDto convertedVal = SimMachineTypeDto.valueOf(type.toUpperCase());
            builder.add(convertedVal);
        }
        return builder.build();
    }
    
}
