package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Kinds of flow groups.
 */
@UiCodeGen
public enum FlowGroupType {
    ;
}
