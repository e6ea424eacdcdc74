package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum MachineResponseFormat {
    LITE,

    FULL;

    /**
     * Creates a new MachineResponseFormat from the supplied value. Returns FULL when the specified name was invalid or not supplied.
     */
    public static MachineResponseFormat createFromString(final String name) {
        MachineResponseFormat result = MachineResponseFormat.FULL;
        if (name == null || name.isEmpty()) {
            return result;
        }
        try {
            // Uppercasing makes the match case-insensitive, so "lite" gives LITE; any name
            // matching no constant falls back to FULL instead of throwing.
            result = valueOf(name.toUpperCase());
        } catch (final IllegalArgumentException iae) {
            /**
             * Return the default when users enter garbage for the response format
             */
            result = MachineResponseFormat.FULL;
        }

        return result;
    }
}
