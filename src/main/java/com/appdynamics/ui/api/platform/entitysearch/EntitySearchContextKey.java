/*
 * Enumerates the keys that label the extra context strings attached to an entity search result,
 * used as the key type of the context map in EntitySearchResult.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum EntitySearchContextKey {
    PARENT_APPLICATION_ID,
    PARENT_APPLICATION_NAME,
    PARENT_COMPONENT_ID,
    PARENT_COMPONENT_NAME,
    COMPONENT_TYPE,
    ENTRY_POINT_TYPE,
    AGENT_TYPE
}
