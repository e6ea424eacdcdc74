/*
 * Public-field pair of an entity type and a numeric entity id.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiEntityDefinition {
    public UiEntityType entityType;
    public long entityId;
}
