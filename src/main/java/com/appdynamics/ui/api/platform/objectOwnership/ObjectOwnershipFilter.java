/*
 * Request body whose two public arrays give the ids and entity types to filter by; callers set
 * them directly.
 */
package com.appdynamics.ui.api.platform.objectOwnership;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ObjectOwnershipFilter {
    public long[] userIds;
    public EntityType[] entityTypes;
}
