package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Converts match type ids to POJO match types.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class POJOMatchTypeHelper {
    /**
     * The match type named by the id, ignoring case; throws IllegalArgumentException for an
     * unknown id.
     */
    public static POJOMatchType getEnumValue(String id) {
        for (POJOMatchType value : POJOMatchType.values()) {
            if (value.name().equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException(id);
    }
}
