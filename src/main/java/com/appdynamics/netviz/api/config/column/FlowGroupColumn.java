/*
 * Enumerates the five flow group column identifiers, annotated for UI code generation.
 */
package com.appdynamics.netviz.api.config.column;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum FlowGroupColumn {
    SOURCE_IP,
    DESTINATION_IP,
    DEST_PORT,
    SOURCE_ENTITY,
    DESTINATION_ENTITY
}
