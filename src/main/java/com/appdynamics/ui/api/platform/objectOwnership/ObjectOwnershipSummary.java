/*
 * Nested map from a Long id to a count per entity type; it is the JSON answer of the
 * objectownership filter endpoint.
 */
package com.appdynamics.ui.api.platform.objectOwnership;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectOwnershipSummary {
    public HashMap<Long, HashMap<EntityType, Integer>> summary;
}
